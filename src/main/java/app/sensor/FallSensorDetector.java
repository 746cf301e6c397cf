/*
 * Listens to sensors of FALL_SENSOR_TYPE and turns their events into two outputs. The first is a
 * local message sent to one app package when an event's first value is exactly 1. The second is a
 * map of selected values passed to OplusManager.onStamp when those values pass fixed thresholds.
 * registerSensor first checks the OS level in isSensorSupported, then scans all sensors and
 * registers this listener with the first one of that type. Both outputs are decided in the sensor
 * callback but handed to ThreadUtils.executeFixed, so notifyUser and reportStamp run off that
 * callback.
 */
package app.sensor;

import app.intent.SafeIntentSender;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notification.StringLogHelper;
import app.util.TimeUtil;
import app.voice.MessageDispatchUtil;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.OplusManager;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.utils.ThreadUtils;

import device.DeviceInfo2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import packageutil.PackageHelper;

@SuppressWarnings("ALL")
public class FallSensorDetector implements SensorEventListener {

  public static final String TAG = "b";
  //摔落传感器
  public static final int FALL_SENSOR_TYPE = 33171009;
  /**
   * This id is passed as the first argument to every OplusManager.onStamp call made by
   * reportStamp.
   */
  public final String appId = "221301";

  public FallSensorDetector() {
  }

  public static String getTag() {
    return TAG;
  }

  /**
   * InstanceHolder is initialized by the JVM once, on first access, so INSTANCE is created lazily
   * without explicit locking.
   */
  public static FallSensorDetector getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * This is the static bridge the anonymous Runnable in onSensorChanged uses to call notifyUser on
   * the outer instance.
   */
  public static void notifyUserSafely(FallSensorDetector paramb, String paramString,
      int paramInt) {
    paramb.notifyUser(paramString, paramInt);
  }

  /**
   * Catches Throwable, so any failure of onStamp, including an Error, is dropped without logging.
   */
  public final void reportStamp(Map<String, String> paramMap) {
    try {
      OplusManager.onStamp(appId, paramMap);
    } catch (Throwable localThrowable) {
    }
  }

  /**
   * Decides by API level: below 33 gives false, above 33 gives true, and exactly 33 gives true
   * only when the ROM version string is non-empty and contains the substring "14"; for example,
   * level 33 with "13.0" gives false.
   */
  public final boolean isSensorSupported() {
    int i = DeviceInfo2.getSdkInt();
    if (McsLog.isLogEnabled()) {
      IntLogHelper.logWithInt("registerSensor androidVersion:", i, TAG);
    }
    if (i < 33) {
      return false;
    }
    if (i > 33) {
      return true;
    }
    String romVersion = DeviceInfo2.getOplusRomVersion();
    if (McsLog.logEnabled) {
      StringLogHelper.logConcatenated("ColorOS Version :", romVersion, TAG);
    }
    if (TextUtils.isEmpty(romVersion)) {
      return false;
    }
    if (romVersion.contains("14")) {
      return true;
    }
    return false;
  }

  /**
   * Builds an SptDataMessage addressed to paramString whose content is JSON such as
   * {"sensorType":"fall_sensor","accuracyValue":1,"msgType":"msg_local"}, then wraps it in an
   * intent and sends it with the RECEIVE_MCS_MESSAGE action.
   */
  public final void notifyUser(String paramString, int paramInt) {
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG, "notifyUser -- paramString :" + paramString + " paramInt:" + paramInt);
    }
    Context localContext = BaseApplication.getAppContext();
    // This check runs against the target package before the intent is built, and its result is
    // handed to buildEncryptedIntentForApp.
    boolean bool = PackageHelper.isSdkVersionMetaSupported(localContext, paramString);
    LocalMessageParams localLocalMessageParams = new LocalMessageParams();
    localLocalMessageParams.sensorType = "fall_sensor";
    localLocalMessageParams.accuracyValue = paramInt;
    localLocalMessageParams.msgType = "msg_local";
    JSONObject localJSONObject = new JSONObject();
    SptDataMessage localSptDataMessage = new SptDataMessage();
    localSptDataMessage.appId = paramString;
    try {
      localJSONObject.put("sensorType", "fall_sensor");
      localJSONObject.put("accuracyValue", paramInt);
      localJSONObject.put("msgType", "msg_local");
      localSptDataMessage.content = localJSONObject.toString();
    } catch (JSONException e) {
      if (McsLog.logEnabled) {
        McsLog.debugTagged(TAG, "error in notifyUser ");
      }
    }
    localSptDataMessage.createTime = System.currentTimeMillis();
    localSptDataMessage.messageType = 4103;
    localSptDataMessage.packageName = "LOCAL_MESSAGE";
    if (McsLog.logEnabled) {
      McsLog.debugTagged(TAG, "notifyUser -- sptDataMessage -- " + localSptDataMessage.toString());
    }
    Intent localIntent = MessageDispatchUtil.buildEncryptedIntentForApp(localSptDataMessage, bool);
    // Delivery goes to the paramString package on the message's own notify channel.
    SafeIntentSender.sendSafely(localContext, paramString, localIntent,
        "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE", localSptDataMessage.getNotifyChannel());
  }

  /**
   * Returns without registering when the OS check fails, the context or SensorManager is null, or
   * the sensor list is null or empty.
   */
  public void registerSensor(Context paramContext) {
    if (!isSensorSupported()) {
      return;
    }
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG,
          "registerSensor start." + TimeUtil.formatDateTime(System.currentTimeMillis()));
    }
    if (paramContext == null) {
      if (McsLog.logEnabled) {
        McsLog.debugTagged(TAG, "registerSensor but context is null will return .");
      }
      return;
    }
    SensorManager localSensorManager = (SensorManager) paramContext.getSystemService("sensor");
    if (localSensorManager == null) {
      if (McsLog.logEnabled) {
        McsLog.debugTagged(TAG, "registerSensor but sensorManager is null will return .");
      }
      return;
    }
    // Every sensor is listed and filtered by type below.
    List localList = localSensorManager.getSensorList(Sensor.TYPE_ALL);
    // j only holds the start index; after the size check, i changes from the list size to the loop
    // index.
    int j = 0;
    int i;
    if (localList == null) {
      i = 0;
    } else {
      i = localList.size();
    }
    if (McsLog.logEnabled) {
      IntLogHelper.logWithInt("registerSensor -- size :", i, TAG);
    }
    if (i > 0) {
      i = j;
    } else {
      if (McsLog.logEnabled) {
        McsLog.debugTagged(TAG, "registerSensor but fallSensor is null will return .");
      }
      return;
    }
    while (i < localList.size()) {
      Sensor localSensor = (Sensor) localList.get(i);
      if (localSensor != null) {
        if (McsLog.logEnabled) {
          McsLog.debugTagged(TAG, "registerSensor -- index:[" + i + "] sensor id is :" + localSensor
              .getId() + " sensorType:" + localSensor.getType() + " sensorInfo:" + localSensor
              .toString());
        }
        // The early return stops the scan after the first match.
        if (localSensor.getType() == FALL_SENSOR_TYPE) {
          if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "Register SensorType is :33171009");
          }
          // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
          localSensorManager.registerListener(this, localSensor, 3);
          return;
        }
      }
      i++;
    }
  }

  /**
   * Required by SensorEventListener; accuracy changes are ignored.
   */
  public void onAccuracyChanged(Sensor paramSensor, int paramInt) {
  }

  /**
   * Each event gets two independent checks, a notify check on values[0] and a stamp check on
   * values[3] and values[6], so one event can trigger both, one or neither.
   */
  public void onSensorChanged(SensorEvent paramSensorEvent) {
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG, "onSensorChanged -- happened .");
    }
    if (paramSensorEvent == null) {
      return;
    }
    float[] data = paramSensorEvent.values;
    if (data != null && data.length > 0) {
      float temp = data[0];
      if (McsLog.logEnabled) {
        McsLog.debugTagged(TAG,
            "onSensorChanged -- happened target -- " + temp + " type -- " + paramSensorEvent.sensor
                .getType());
      }
      // This is an exact float comparison, so only 1.0 notifies and values such as 0.99 or 2.0 do
      // nothing here; the accuracy sent is a fixed 1, not the event value.
      if (temp == 1.0F) {
        ThreadUtils.executeFixed(new Runnable() {
          public void run() {
            if (McsLog.isLogEnabled()) {
              McsLog.debugTagged(FallSensorDetector.getTag(),
                  "onSensorChanged -- type  :" + paramSensorEvent.sensor.getType());
            }
            FallSensorDetector.notifyUserSafely(FallSensorDetector.this, "com.oplus.member", 1);
          }
        });
      }
    }
    if (McsLog.logEnabled) {
      McsLog.debugTagged(TAG, "onSensorChanged -- paramSensorEvent.values" + Arrays.toString(data));
    }
    // A stamp needs at least seven values, values[6] above zero and values[3] of at least 1000.
    // For [1, 0, 0, 1200, 2, 0, 30] this passes and gives high "1200.0", angle "30.0" and material
    // "2.0", while values[3] of 999 returns here.
    if (data == null || data.length < 7 || data[6] <= 0.0F || data[3] < 1000.0F) {
      return;
    }
    // The map is final so the Runnable below can capture it and report it on a worker thread.
    final HashMap<String, String> stamp = new HashMap();
    stamp.put("high", String.valueOf(data[3]));
    stamp.put("angle", String.valueOf(data[6]));
    stamp.put("material", String.valueOf(data[4]));
    stamp.put("time", TimeUtil.formatDateTime(System.currentTimeMillis()));
    ThreadUtils.executeFixed(new Runnable() {
      public void run() {
        reportStamp(stamp);
      }
    });
  }

  public static class InstanceHolder {

    public static FallSensorDetector INSTANCE = new FallSensorDetector();
  }

  /**
   * notifyUser fills this with the same three values that go into the JSON content.
   */
  public static class LocalMessageParams {

    public String msgType;
    public String sensorType;
    public int accuracyValue;

  }
}
