package csc.impl;

import android.content.Context;

import com.opos.csc.api.ReorderListener;
import com.opos.csc.api.params.InitConfig;
import com.opos.csc.api.params.ReorderReq;

import androidx.annotation.NonNull;

/**
 * Entry points of the reorder SDK; reorder results arrive through the listener, not as a return
 * value.
 */
public interface CscSdk {
    /**
     * 初始化SDK
     *
     * @param context    上下文
     * @param initConfig 初始化参数
     */
    void init(@NonNull Context context, InitConfig initConfig);

    /**
     * 重排
     *
     * @param context    上下文
     * @param reorderReq 重排接口参数
     * @param listener   重排响应监听
     */
    void reorder(@NonNull Context context, @NonNull ReorderReq reorderReq, @NonNull ReorderListener listener);

    /**
     * 获取SDK版本号
     *
     * @return 版本号，例如：1001002
     */
    int getSDKVerCode();

    /**
     * 获取SDK版本名
     *
     * @return 版本名， 例如：1.1.2
     * 版本号为 X.Y.Z 格式
     */
    String getSDKVerName();

    /**
     * 开启日志打印
     */
    void enableLog();
}
