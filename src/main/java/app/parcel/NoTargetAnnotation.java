/*
 * Source-only annotation with an empty Java target list, so it cannot be applied directly to any
 * Java declaration; the Kotlin marker names properties as its target.
 */
package app.parcel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;
import app.markers.RetentionMarker;

@RetentionMarker(AnnotationRetention.SOURCE)
@AllowedTargets(allowedTargets = {AnnotationTarget.PROPERTY})
@Target(value = {})
@Retention(RetentionPolicy.SOURCE)
public @interface NoTargetAnnotation {
}
