/*
 * Singleton factory that builds the three task kinds, each from a context and a
 * LiquidTaskInfoModel. The download task is always built with the flag true and the caller's
 * package name.
 */
package com.heytap.mcs.liquid.service.base.taskFactory;

import android.content.Context;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;
import com.heytap.mcs.liquid.service.download.GroupLiquidTask;

import countdown.GameLiquidTask;

import java.io.Serializable;

public class TaskFactoryManager  implements Serializable {


    /**
     * The instance is created once, when this holder class is first initialized, normally through
     * getInstance; the JVM's class-initialization rules guarantee one creation.
     */
    public static class InstanceHolder {
        public static TaskFactoryManager instance = new TaskFactoryManager();
    }


    public static TaskFactoryManager getInstance() {
        return InstanceHolder.instance;
    }


    public DownloadLiquidTask produceLiquidDownloadTask(Context context, LiquidTaskInfoModel liquidModel,String pkgName) {
        return new DownloadLiquidTask(context, liquidModel,true,pkgName);
    }

    public GroupLiquidTask produceGroupDownloadTask(Context context, LiquidTaskInfoModel liquidModel) {
        return new GroupLiquidTask(context, liquidModel);
    }

    public GameLiquidTask produceGameTask(Context context, LiquidTaskInfoModel liquidModel) {
        return new GameLiquidTask(context, liquidModel);
    }

}
