/*
 * A Gson adapter that converts one JSON object into an IPItem and back. Each item read gets the
 * IPSourceType passed to the constructor, not a value from the JSON, and write leaves the source
 * type out.
 */
package com.heytap.welsaria.ip.datasource;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import java.io.IOException;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class IPItemTypeAdapter extends TypeAdapter<IPItem> {

    public final IPSourceType sourceType;

    public IPItemTypeAdapter(IPSourceType sourceType) {
        this.sourceType = sourceType;
    }

    // Reads one IP entry object; unknown fields are skipped.
    @Override
    public IPItem read(JsonReader in) throws IOException {
        // Defaults for absent fields: the object {"port":443} gives empty host and ip strings and
        // port 443.
        String host = "";
        String origin = "";
        int port = 0;

        in.beginObject();
        while (in.hasNext()) {
            String fieldName = in.nextName();
            switch (fieldName) {
                case "originHost":
                    if (in.peek() == JsonToken.NULL) {
                        // An explicit null is rejected, while a missing field keeps the empty
                        // default.
                        throw new IllegalArgumentException("originHost cannot be null");
                    }
                    host = in.nextString();
                    break;
                case "ip":
                    if (in.peek() == JsonToken.NULL) {
                        throw new IllegalArgumentException("ip cannot be null");
                    }
                    // The ip value is held in origin and passed as the second IPItem argument.
                    origin = in.nextString();
                    break;
                case "port":
                    // nextInt also accepts a quoted number such as "443" and throws if the value
                    // is null or not an int.
                    port = in.nextInt();
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return new IPItem(host, origin, port, sourceType);
    }

    // Writes the entry as an object with originHost, ip and port.
    @Override
    public void write(JsonWriter out, IPItem value) throws IOException {
        out.beginObject();
        out.name("originHost").value(value.getHost());
        out.name("ip").value(value.getIp());
        out.name("port").value(value.getPort());
        out.endObject();
    }
}
