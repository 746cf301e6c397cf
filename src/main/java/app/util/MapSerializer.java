/*
 * Converts a String-to-String map to bytes with Java object serialization and back again. Both
 * methods return null when given null and also when any exception occurs while writing or reading.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MapSerializer {
    public static byte[] serializeMap(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        byte[] bArray = null;
        // Copying into a HashMap means the serialized object is always a HashMap, whatever class
        // the caller's map has.
        HashMap<String, String> mapCopy = new HashMap<>(map);
        try (ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
             ObjectOutputStream objOutputStream = new ObjectOutputStream(byteOutputStream);) {
            objOutputStream.writeObject(mapCopy);
            bArray = byteOutputStream.toByteArray();
        } catch (Exception ignored) {
        }
        return bArray;
    }

    public static Map<String, String> deserializeMap(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        Map<String, String> map = null;
        try (ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteArray);
             ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream);) {
            // The cast checks only that the object is a Map. Key and value types are not checked
            // here.
            map = (Map<String, String>) objInputStream.readObject();
        } catch (Exception ignored) {
        }
        return map;
    }
}
