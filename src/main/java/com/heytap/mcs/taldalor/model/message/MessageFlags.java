/*
 * Two single-bit state flags, 1 and 2, combinable with bitwise OR.
 */
package com.heytap.mcs.taldalor.model.message;

/**
 * 消息标志位
 *
 */
public class MessageFlags {

  public static final int STATE_ENABLED = 1 << 0;

  public static final int STATE_DISABLED = 1 << 1;

  public MessageFlags() {
  }
}
