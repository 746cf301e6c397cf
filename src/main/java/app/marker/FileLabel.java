/*
 * Source-only annotation aimed at Kotlin FILE targets. Its empty Java target list means Java
 * declarations cannot carry it.
 */
package app.marker;

import java.lang.annotation.Documented;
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
  
})

@Retention(RetentionPolicy.SOURCE)

@SinceKotlin(version = "1.2")
@MetaMarker

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets = AnnotationTarget.FILE)
public abstract @interface FileLabel {
  // There is no default, so every use must supply a name.
  public abstract String name();
}
