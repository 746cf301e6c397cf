package com.heytap.welsaria.ip.datasource;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import java.io.IOException;

import o7.a_2;
import o7.c_2;

public class IPItemTypeAdapter extends TypeAdapter<IPItem> {

    public final IPSourceType sourceType;

    public IPItemTypeAdapter(IPSourceType sourceType) {
        super(0);
        this.sourceType = sourceType;
    }

    // Reads one IP entry object; unknown fields are skipped.
    @Override
    public IPItem e(a_2 in) throws IOException {
        // Absent fields keep these defaults: empty strings and port 0.
        String host = "";
        String origin = "";
        int port = 0;

        in.b();
        while (in.q()) {
            String fieldName = in.O();
            switch (fieldName) {
                case "originHost":
                    // An explicit JSON null is rejected, whereas an absent field keeps its empty
                    // default.
                    if (in.a0() == JsonToken.NULL) {
                        throw new IllegalArgumentException("originHost cannot be null");
                    }
                    host = in.T();
                    break;
                case "ip":
                    if (in.a0() == JsonToken.NULL) {
                        throw new IllegalArgumentException("ip cannot be null");
                    }
                    // origin holds the "ip" field; IPItem receives host, ip, port in that order.
                    origin = in.T();
                    break;
                case "port":
                    port = in.L();
                    break;
                default:
                    in.D0();
            }
        }
        in.g();
        return new IPItem(host, origin, port, sourceType);
    }

    // Writes the entry as an object with originHost, ip and port.
    @Override
    public void i(c_2 out, IPItem value) throws IOException {
        out.d();
        // These field names must match those read above so a written entry reads back unchanged.
        out.t("originHost").q0(value.getHost());
        out.t("ip").q0(value.getIp());
        out.t("port").e0(value.getPort());
        out.g();
    }
}
