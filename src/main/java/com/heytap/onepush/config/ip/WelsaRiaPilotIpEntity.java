/*
 * Holds one configuration record whose single string field, ip_list, is bound to field index 1 and
 * is echoed by toString for logging.
 */
package com.heytap.onepush.config.ip;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

import androidx.annotation.NonNull;

public class WelsaRiaPilotIpEntity {

    @FieldIndex(index = 1)
    public String ip_list;

    @NonNull
    @Override
    public String toString() {
        return "WelsaRiaPilotIpEntity{" +
                "ip_list='" + ip_list + '\'' +
                '}';
    }
}
