/*
 * Memberless marker for classes. Its Java target is TYPE with CLASS retention, so it is written
 * into class files but cannot be read through reflection. The Kotlin-side markers state the same
 * thing as BINARY retention and a CLASS target.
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

@Retention(RetentionPolicy.CLASS)

@kotlin.p_2

@SinceKotlin(version = "1.9")
@MetaMarker

@RetentionMarker(AnnotationRetention.BINARY)

@AllowedTargets(allowedTargets = AnnotationTarget.CLASS)
public abstract @interface ClassMarker {
}
