package com.heytap.nearx.tangramconfig.business;

import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo;

import java.util.List;

/**
 * Receives a JSON config: its text, the object or list parsed from it, or the error.
 */
public abstract class AbsJSonCallBack<T> {
    public abstract void onOriginData(String data, ConfigVersionInfo versionInfo);

    public abstract void onConfigData(T data, ConfigVersionInfo versionInfo);

    public abstract void onConfigDataList(List<T> list, ConfigVersionInfo versionInfo);

    public abstract void onError(int errorCode, Throwable throwable);
}
