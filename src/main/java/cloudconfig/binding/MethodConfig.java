/*
 * Runtime method annotation giving a configuration id and a nonull flag that defaults to false;
 * the Kotlin marker also admits property getters and setters, while the Java target stays METHOD.
 */
package cloudconfig.binding;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;

@AllowedTargets(allowedTargets = {AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER})
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodConfig {
    String configId() default "";

    boolean nonull() default false;
}
