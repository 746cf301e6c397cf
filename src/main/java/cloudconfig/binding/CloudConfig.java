/*
 * Runtime-retained annotation for classes that carries an integer type and a configuration code
 * string, both read through reflection; the Kotlin markers repeat the same runtime retention and
 * class targets.
 */
package cloudconfig.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;
import app.markers.RetentionMarker;

@RetentionMarker(AnnotationRetention.RUNTIME)
@AllowedTargets(allowedTargets = {AnnotationTarget.CLASS, AnnotationTarget.FILE})
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CloudConfig {

    int type() default 0;

    String configCode() default "";
}
