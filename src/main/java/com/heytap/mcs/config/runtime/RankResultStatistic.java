/*
 * Decides when to send a rank-result statistic event, and sends it. Result codes reach
 * RankResultMMKVManager through saveRankStatus and clearRankStatus. uploadRankResult sends only if
 * no upload time is stored, or if at least 24 hours separate the stored time from now. In that
 * case it exports the status list and sends it as event msp_call_runtime_status with log tag
 * 10001, along with device, client, user and package identifiers.
 */
package com.heytap.mcs.config.runtime;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.utils.MultiUserUtils;

import app.device2.DeviceIdUtil;
import app.log.McsLog;

public class RankResultStatistic {

    public static final String TAG = "RankResultStatisticManager";
    public static final int DEFAULT_VALUE = 0;

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization runs that creation once.
     */
    public static class InstanceHolder {
        public static RankResultStatistic INSTANCE = new RankResultStatistic();
    }

    public static RankResultStatistic getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public RankResultStatistic() {
    }

    public final String getStatusList() {
        return RankResultMMKVManager.getInstance().exportAndClear();
    }

    /**
     * Uses Math.abs on the gap, so a stored time 25 hours in the future passes just as one 25
     * hours in the past does.
     */
    public final boolean isStatisticNeeded() {
        long lastPostDataTime = RankResultMMKVManager.getInstance().getUploadTime();
        if (McsLog.isLogEnabled()) {
            McsLog.d(TAG, "isNeedStatic() begin -- ");
        }
        long currentTime = System.currentTimeMillis();
        // Zero or a negative value counts as never uploaded, so the first call after install sends
        // at once.
        if (lastPostDataTime <= DEFAULT_VALUE) {
            if (McsLog.logEnabled) {
                McsLog.d(TAG, "isNeedStatic() lastPostDataTime -- :" + lastPostDataTime);
            }
            return true;
        }

        // upload at most once every 24 hours
        long daysDiff = Math.abs(currentTime - lastPostDataTime);
        // 86400000 ms is 24 × 60 × 60 × 1000. With a last upload at 1,000,000 and now at
        // 86,999,999, the gap of 85,999,999 is under the limit, so this returns false.
        if (daysDiff < 86400000L) {
            return false;
        }
        return true;
    }

    public void saveRankStatus(int resultCode){
        RankResultMMKVManager.getInstance().recordResultCode(resultCode);
    }

    public void clearRankStatus(){
        RankResultMMKVManager.getInstance().recordTimeout();
    }

    public void uploadRankResult(Context context) {
        if (!isStatisticNeeded()) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "recordRankResult  -- but mmkv cached last static action " +
                        "is less than 24 hours .");
            }
            return;
        } else {
            McsLog.d(TAG, "recordRankResult  -- uploadRecord .");

            // This class calls the export only after the gate passes, so nothing is exported while
            // uploads are held back.
            String statusList = getStatusList();
            if (statusList == null) {
                return;
            }

            EventModel.Builder builder = new EventModel.Builder(context);
            builder.deviceID(DeviceIdManager.getInstance().getDeviceId())
                    .clientID(DeviceIdUtil.getImei(context))
                    .userId(String.valueOf(MultiUserUtils.getContextUserId(context)))
                    .packageName(context.getPackageName());

            builder.logTag("10001")
                    .eventName("msp_call_runtime_status");

            McsLog.d(TAG, "recordRankResult, record: " + statusList);

            // A null list already returned above. An empty one reaches here with the builder
            // filled in, but no event is sent.
            if (!TextUtils.isEmpty(statusList)) {
                builder.appendKey("status_list",
                        statusList);
                OplusStatistics.onCommon(context, builder.create());
            }
        }
    }
}
