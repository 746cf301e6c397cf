/*
 * Only timestamp can change after construction; it starts at 0 and is read and written through the
 * accessors below.
 */
package com.heytap.mcs.config.ola;

import com.heytap.nearx.tangramconfig.business.IJSonCallBack;

/**
 * <p>描述: 配置请求对象</p >
 *
 * <p>包含配置的名字，版本号，JavaBean类型，回调</p >
 */
public class ConfigRequest<T> {
    public final String name;
    public final long version;
    public final Class<T> type;
    public final IJSonCallBack<T> callback;
    /**
     * Public and non-final, so callers may also write it directly and bypass setTimestamp.
     */
    public long timestamp;

    public ConfigRequest(String name, long version, Class<T> type, IJSonCallBack<T> callback) {
        this.name = name;
        this.version = version;
        this.type = type;
        this.callback = callback;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
