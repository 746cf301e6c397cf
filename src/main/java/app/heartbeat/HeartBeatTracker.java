/*
 * Adapts the heartbeat interval per carrier. computeHeartBeatTime reads the carrier retry time,
 * lifts it to the configured minimum and a 240000 ms floor, and remembers both the interval and
 * the carrier. A failure on the same carrier shrinks the interval by the configured step. The
 * tenth success in a row on the same carrier grows it by the success step in active power mode,
 * capped at the carrier maximum. Either way the result goes to CarrierConnectConfig.
 * computeHeartBeatTime should run first: until then the carrier is empty and the interval 0.
 */
package app.heartbeat;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;

import app.config7.ConfigManager;
import app.log.McsLog;
import app.util.PowerUtil;

import connect.CarrierConnectConfig;

import app.network2.CarrierUtil;

public class HeartBeatTracker {

    private static final String TAG = "Connect_" + HeartBeatTracker.class.getSimpleName();

    /**
     * Carrier seen at the last computeHeartBeatTime call; while it is empty, the change check
     * there is skipped.
     */
    private String mCarrier = "";

    /**
     * Last interval in milliseconds, set by computeHeartBeatTime or setHeartBeatTime; failure and
     * success adjustments start from it.
     */
    private long heartBeatTime = 0;
    private static final int MAX_BEAT_COUNT = 8;
    private int status;
    private final Context context;
    /**
     * Successes in a row since the last reset; cleared by any failure, by a carrier change, or on
     * reaching the threshold.
     */
    private int mBeatCount = 0;


    public HeartBeatTracker(Context context) {
        this.context = context;
    }

    public int getStatus() {
        return status;
    }

    public long computeHeartBeatTime() {
        String carrier = CarrierUtil.getCarrierStatus();
        // A carrier change since the last computation restarts the success streak; the first call,
        // with mCarrier empty, does not.
        if (!TextUtils.isEmpty(mCarrier)) {
            if (!mCarrier.equals(carrier)) {
                resetBeatCount();
            }
        }

        long time = CarrierConnectConfig.getCarrierRetryTime();

        long min = ConfigManager.getInstance().getMcsConfig().getBeatTimeMin();

        // The configured minimum applies first and the hard floor last. Example: retry 180000 with
        // min 200000 gives 200000, which the floor raises to 240000. Retry 300000 with min 200000
        // stays 300000.
        if (time < min) {
            time = min;
        }
        if (time < 240000L) {
            time = 240000L;
        }

        heartBeatTime = time;
        mCarrier = carrier;
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "getHeartBeatTime--time:" + time + ",min:" + min + ",carrier:" + carrier);
        }

        return time;
    }

    public long getHeartBeatTime() {
        return heartBeatTime;
    }


    public void onHeartBeatFail() {
        // Any failure ends the success streak, whatever the carrier.
        resetBeatCount();
        String carrier = CarrierUtil.getCarrierStatus();
        // Same carrier: shrink from the last interval. Example: 300000 minus step 60000 gives
        // 240000; with step 120000 it gives 180000, lifted to min or 240000. Only
        // CarrierConnectConfig receives the value; heartBeatTime is not changed here.
        if (mCarrier.equals(carrier)) {
            long time = heartBeatTime;

            time = time - ConfigManager.getInstance().getMcsConfig().getBeatTimeStep();

            long min = ConfigManager.getInstance().getMcsConfig().getBeatTimeMin();
            if (time < min) {
                time = min;
            }
            if (time < 240000L) {
                time = 240000L;
            }
            CarrierConnectConfig.setCarrierConnectTime(time);

            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "onHeartBeatFail--time:" + time + ",min:" + min + ",carrier:" + carrier);
            }
        } else {
            // Carrier differs: a failure statistic is recorded with the old interval and no
            // interval is adjusted.
            StatisticUtil.statisticHeartBeat(context, carrier, false, heartBeatTime, mBeatCount);
            resetBeatCount();
        }

        // Every failure adds one to the persisted counter under heart_failed_count.
        int hearFailedCount = OplusConfigStore.InstanceHolder.INSTANCE.getInt("heart_failed_count", 0);
        OplusConfigStore.getInstance().putInt("heart_failed_count", hearFailedCount + 1);
    }

    public void onHeartBeatSuccess() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onHeartBeatSuccess--mBeatCount:" + mBeatCount + ",MAX_BEAT_COUNT:" + MAX_BEAT_COUNT);
        }
        String carrier = CarrierUtil.getCarrierStatus();
        // compares the count before it is incremented
        if (mBeatCount++ > MAX_BEAT_COUNT) {
            if (mCarrier.equals(carrier)) {
                StatisticUtil.statisticHeartBeat(context, carrier, true, heartBeatTime, mBeatCount);
                resetBeatCount();
                long time = heartBeatTime;
                // The step is added only in active power mode; otherwise the interval is just
                // re-clamped and stored again.
                if (PowerUtil.isActiveMode(context)) {
                    time += ConfigManager.getInstance().getMcsConfig().getBeatTimeStepSuccess();
                }

                // Example: 300000 plus a success step of 60000 is 360000; with a carrier max of
                // 330000 it becomes 330000. The 240000 floor is applied after the cap, so it wins
                // when the max is lower.
                long max = CarrierConnectConfig.getCarrierMaxTime();
                if (time > max) {
                    time = max;
                }

                if (time < 240000L) {
                    time = 240000L;
                }

                CarrierConnectConfig.setCarrierConnectTime(time);

                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "onHeartBeatSuccess--time:" + time + ",max:" + max + ",carrier:" + carrier);
                }
            } else {
                // Different carrier at the threshold: the streak is dropped without any
                // adjustment.
                resetBeatCount();
            }
        }
    }

    private void resetBeatCount() {
        mBeatCount = 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHeartBeatTime(long time) {
        heartBeatTime = time;
    }
}
