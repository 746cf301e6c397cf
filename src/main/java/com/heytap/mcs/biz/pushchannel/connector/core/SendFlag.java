package com.heytap.mcs.biz.pushchannel.connector.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the int that tells a connector which kind of write it is asked for.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SendFlag {
}
