/*
 * Memberless class marker with RUNTIME retention, so code can test for it through reflection, for
 * example with Class.isAnnotationPresent. Its Java target TYPE matches the Kotlin CLASS target,
 * and it is Documented and tagged MetaMarker.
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

@Retention(RetentionPolicy.RUNTIME)

@SinceKotlin(version = "1.5")
@MetaMarker

@RetentionMarker(AnnotationRetention.RUNTIME)

@AllowedTargets(allowedTargets = AnnotationTarget.CLASS)
public abstract @interface RuntimeClassMarker {
}
