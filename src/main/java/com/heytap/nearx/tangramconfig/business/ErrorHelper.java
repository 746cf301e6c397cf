/*
 * Turns the outcome of a config fetch into a ConfigResult. A stored config version above zero
 * counts as success; otherwise the controller's trace step for that config is mapped to an error
 * code. The constructor reads the logger from the controller, so it needs a non-null controller.
 */
package com.heytap.nearx.tangramconfig.business;

import cache.Logger2;

import android.text.TextUtils;

import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.bean.ConfigTrace;
import com.heytap.nearx.tangramconfig.datasource.DirConfig;

import java.io.File;

/**
 * 配置下载失败的错误帮助类，根据本地配置版本和事件追踪得出错误码
 * */

public class ErrorHelper {

    private static final String TAG = "CloudConfig-ErrorMr";

    /**
     * 本地存储的数据目录
     * */
    private DirConfig dirConfig;

    /**
     * 核心控制器
     * */
    private TangramConfigCtrl tangramConfigCtrl;

    /**
     * 日志
     * */
    private Logger2 logger;

    public ErrorHelper(TangramConfigCtrl controller, DirConfig dirConfig) {
        this.tangramConfigCtrl = controller;
        this.dirConfig = dirConfig;
        logger = controller.getLogger();
    }

    private void print(String tag, String text) {
        if(logger != null) {
            logger.log(tag, text, null, "");
        }
    }

    public ConfigResult errorCode(String configId, File file) {
        // Returns null instead of a result when configId is empty or a dependency is missing, so
        // callers must handle null.
        if(TextUtils.isEmpty(configId) || dirConfig == null || tangramConfigCtrl == null) {
            return null;
        }

        int code = 0;
        //查看配置实体里面的版本号，判断是下载成功
        int configVersion = dirConfig.configVersion(configId, 0);
        print(TAG, "---------------configVersion : " + configVersion);
        // Any positive version returns code 0 at once, so the trace is never read once a version
        // is stored.
        if(configVersion > 0) {
            return new ConfigResult(file, 0);
        }

        //查看事件日志
        ConfigTrace trace = tangramConfigCtrl.trace(configId);
        // Without a trace, curStep keeps the version, which is zero or negative here. For example,
        // version 0 with no trace reaches the default branch and yields -1.
        int curStep = configVersion;
        if(trace != null) {
            print(TAG, "---------------trace : " + trace);
            curStep = trace.getCurrStep();
            print(TAG, "---------------curStep : " + curStep);
        }

        //将追踪步骤映射为错误码
        switch (curStep){
            case -101:
                code = -100;
                break;
            case -8:
            case -3:
            case -2:
                code = -200;
                break;
            case -7:
            case -6:
            case -4:
                code = -100;
                break;
            case -5:
                break;
            default:
                // Step -5 leaves code at 0, and any unlisted step gives -1, because configVersion
                // is never above 0 at this point.
                if(configVersion <= 0){
                    code = -1;
                }
                break;
        }
        print(TAG, "---------------retCode : " + code);
        return new ConfigResult(file, code);
    }

}
