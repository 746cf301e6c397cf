/*
 * Memberless, source-only class marker with a Java TYPE target and a Kotlin CLASS target, dropped
 * after compilation. Unlike SourceClassMarker, it is Documented and tagged MetaMarker. It shares
 * its SinceKotlin value with RuntimeClassMarker but not its retention.
 */
package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;
import app.markers.MetaMarker;
import app.markers.RetentionMarker;

@Documented

@Target({
  ElementType.TYPE
})

@Retention(RetentionPolicy.SOURCE)

@SinceKotlin(version = "1.5")
@MetaMarker

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets = AnnotationTarget.CLASS)
public abstract @interface SourceClassTag {
}
