/*
 * Holds one VoiceEngine chosen by mode name in initEngine and forwards play and reset calls to it.
 * Until initEngine has run, playVoice and resetEngine do nothing, and playVoice also ignores a
 * null PushConfig. getInstance returns the instance held in InstanceHolder.
 */
package app.voice2;

import android.content.Context;

import app.log.McsLog;
import app.push.config.PushConfig;

import modes.ModeSelector;

public class VoiceManager {

  public final String TAG = "VoiceManager";
  public VoiceEngine engine;

  public VoiceManager() {
  }

  public static VoiceManager getInstance() {
    return InstanceHolder.getInstance();
  }

  public void initEngine(Context context, String modeName) {
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG, "init");
    }
    // A later initEngine call replaces the engine without resetting the previous one.
    engine = ModeSelector.select(modeName);
    engine.init(context);
  }

  public void playVoice(PushConfig pushConfig, VoiceListener listener) {
    if (engine != null && pushConfig != null) {
      if (McsLog.isLogEnabled()) {
        McsLog.debugTagged(TAG, "playVoice");
      }
      engine.play(pushConfig, listener);
    }
  }

  public void resetEngine() {
    if (engine == null) {
      return;
    }
    engine.reset();
  }

  public static class InstanceHolder {

    public static final VoiceManager INSTANCE = new VoiceManager();

    public static VoiceManager getInstance() {
      return INSTANCE;
    }
  }
}
