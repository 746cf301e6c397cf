package com.heytap.log.config;

/**
 * A log configuration handed in at run time.
 */
public interface IDynConfig {
}
