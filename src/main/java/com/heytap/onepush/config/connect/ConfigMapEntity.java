/*
 * One key-value pair of a config payload. Both fields start empty, and ConfigUploader skips any
 * entry whose key or value is still empty.
 */
package com.heytap.onepush.config.connect;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

import androidx.annotation.NonNull;

/**
 * 云控配置中的一条键值对
 */
public class ConfigMapEntity {

    @FieldIndex(index = 1)
    public String key = "";

    @FieldIndex(index = 2)
    public String value = "";

    @NonNull
    @Override
    public String toString() {
        return '(' + key + '=' + value + ")";
    }
}
