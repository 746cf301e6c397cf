package com.heytap.mcs.config.ola.bean;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.ola.RecordStore;
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo;
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack;

import java.util.List;

import app.log.McsLog;

public abstract class OlaConfigCallback<T extends BaseConfigBean> extends AbsJSonCallBack<T> {
    public RecordStore configManager;
    public String configName;

    public OlaConfigCallback(String name, RecordStore mgr) {
        configName = name;
        this.configManager = mgr;
    }

    /**
     * The category is fixed to "push" for every config reported.
     */
    public final void reportStatistics(String configName, int version, String bid) {
        StatisticUtil.eulerConfigStatistics(BaseApplication.getAppContext(), "push", configName,
                version, bid);
    }

    @Override
    public void onOriginData(String s, ConfigVersionInfo configVersionInfo) {
        if (McsLog.isLogEnabled()) {
            McsLog.d("com.heytap.mcs---", "OlaConfig onOriginData =" + s);
        }
    }

    @Override
    public void onConfigData(T t, ConfigVersionInfo cfgUpdateState) {
        if (McsLog.isLogEnabled()) {
            McsLog.d("com.heytap.mcs---", "ola succ:" + t);
        }
        // A null payload skips statistics, the hit-id save and callback. It is still logged
        // above.
        if (t == null) {
            return;
        }
        // Statistics need version info. Saving the hit id and the callback happen even
        // without it.
        if (cfgUpdateState != null) {
            reportStatistics(configName, cfgUpdateState.getConfigVersion(), t.getBid());
            if (McsLog.logEnabled) {
                McsLog.d("com.heytap.mcs---", "OlaConfig Update CfgUpdateState:" + cfgUpdateState);
            }
        } else if (McsLog.logEnabled) {
            McsLog.d("com.heytap.mcs---", "OlaConfig Update cfgUpdateState is null");
        }

        // The hit id is stored before callback runs, so it is recorded even if applying fails.
        configManager.saveExpHitId(configName, t);
        callback(t);
    }

    /**
     * This is only ever called with a non-null config.
     */
    public abstract void callback(T t);

    @Override
    public void onConfigDataList(List<T> list, ConfigVersionInfo configVersionInfo) {
    }

    @Override
    public void onError(int errorCode, Throwable throwable) {
    }
}
