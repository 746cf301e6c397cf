/*
 * Voice engine contract that VoiceManager initializes, plays PushConfig items through, and resets.
 */
package app.voice2;

import android.content.Context;

import app.push.config.PushConfig;

public abstract interface VoiceEngine {

  public abstract void init(Context context);

  public abstract void play(PushConfig pushConfig, VoiceListener listener);

  public abstract void reset();
}
