/*
 * Runtime field annotation holding one integer index, zero unless set, kept at run time so
 * reflection can read it; the Kotlin marker names the same field target.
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
@AllowedTargets(allowedTargets = AnnotationTarget.FIELD)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldIndex2 {
    int index() default 0;
}
