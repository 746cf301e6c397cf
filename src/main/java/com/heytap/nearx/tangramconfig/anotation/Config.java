package com.heytap.nearx.tangramconfig.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the config code of a service interface and its type (1 entities, 2 a folder, 3 a file).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface Config {
    String configCode();

    int type() default 1;
}
