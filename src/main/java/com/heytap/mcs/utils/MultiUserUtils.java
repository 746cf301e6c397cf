/*
 * Multi-user helpers that reach hidden Context methods by reflection and fall back when they are
 * missing: a failed lookup yields null, user 0, a plain startActivity or false. Failures other
 * than the user handle lookup are reported as string event codes through reportError.
 */
package com.heytap.mcs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.OplusBaseIntent;
import android.os.Bundle;
import android.os.UserHandle;

import com.oplus.util.OplusTypeCastingHelper;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import app.log.McsLog;
import service.api.ServiceAccessor;
import service.api.StringEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MultiUserUtils {

  /**
   * Any failure returns null without a report.
   */
  public static UserHandle getContextUser(Context context) {
    try {
      Method method = Context.class.getMethod("getUser");
      return (UserHandle) method.invoke(context);
    } catch (Exception e) {

    }
    return null;
  }

  public static int getContextUserId(Context context) {
    // Stays 0 when reflection fails, after the failure is reported.
    int userId = 0;
    try {
      Method method = Context.class.getMethod("getUserId");
      userId = (int) method.invoke(context);
    } catch (Exception e) {
      reportError("get_context_user_id_failed");
    }
    return userId;
  }

  public static void ignoreMultiChoose(Intent intent) {
    try {
      // Loading both classes first makes a missing vendor class throw here, inside the catch,
      // instead of later.
      Class.forName("android.content.OplusBaseIntent");
      Class.forName("com.oplus.util.OplusTypeCastingHelper");
      OplusBaseIntent oplusBaseIntent = OplusTypeCastingHelper.typeCasting(OplusBaseIntent.class, intent);
      oplusBaseIntent.addOplusFlags(2048);
    } catch (Throwable th) {
      McsLog.debugTagged("com.heytap.mcs---", "ignoreMultiChose error: " + th);
      reportError("ignore_multi_chose_failed");
    }
  }

  public static void startActivityAsUser(Context context, Intent intent, UserHandle userHandle) {
    // The flag is added before either start path, so the fallback start carries it too.
    ignoreMultiChoose(intent);
    try {
      Method method = context.getClass().getMethod("startActivityAsUser", Intent.class, UserHandle.class);
      method.invoke(context, intent, userHandle);
    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      // Starts as the context's own user; an exception from the target method itself arrives
      // wrapped in InvocationTargetException and also lands here.
      context.startActivity(intent);
      reportError("start_activity_as_user_failed");
    }
  }

  /**
   * 在 ZoomWindow 中启动
   */
  public static boolean startActivityInZoomWindow(Context context, Intent intent, int landscape) {
    boolean startSuccess = false;
    try {
      Bundle bundle = new Bundle();
      bundle.putInt("extra_window_mode", 100);

      int result = OplusZoomWindowManager.getInstance().startZoomWindow(intent,
          bundle,
          landscape,
          intent.getPackage());
      McsLog.debug("startActivityInZoomWindow--result: " + result);
      // Only a result of 0 counts as success; any throwable, including a missing class, leaves
      // false.
      startSuccess = (result == 0);
    } catch (Throwable e) {
      McsLog.errorWithLineTag("startActivityInZoomWindow--e:" + e);
    }
    return startSuccess;
  }

  /**
   * 收集问题
   */
  public static void reportError(String eventCode) {
    // With no registered listener the event is dropped.
    StringEventListener listener = ServiceAccessor.getStringEventListener();
    if (listener != null) {
      listener.onEvent(eventCode);
    }
  }
}
