package app.storage;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.download.ipc.Serializer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStorageTest {

    /** Storing a key again, singly or in a batch, replaces its value rather than adding a row. */
    @Test
    public void putAgainReplacesTheStoredValue() {
        DatabaseStorage<String> storage = new DatabaseStorage<>(RuntimeEnvironment.getApplication(), "storage_test.db", "items",
                new Serializer<String>() {
                    public String serialize(String value) { return value; }
                    public String deserialize(String data) { return data; }
                });
        storage.put("k", "first");
        storage.put("k", "second");
        assertEquals("second", storage.get("k"));
        storage.putAll(Collections.singletonMap("k", "third"));
        assertEquals("third", storage.get("k"));
        assertEquals(1, DatabaseUtils.queryNumEntries(storage.dbHelper.getReadableDatabase(), "items"));
    }
}
