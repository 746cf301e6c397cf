package com.heytap.nearx.tangramconfig.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method; nonull asks for a @Default parameter to answer when nothing is stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Key {
    String configId() default "";

    boolean nonull() default false;
}
