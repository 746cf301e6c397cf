/*
 * Runtime-retained marker for Java parameters and Kotlin value parameters; its one attribute holds
 * a field name and defaults to "countryCode".
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

@kotlin.annotation.Target(
        allowedTargets = {AnnotationTarget.VALUE_PARAMETER}
)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CountryCode2 {
    String fieldName() default "countryCode";
}
