/*
 * Memberless, source-only class marker. Its Java target is TYPE and its Kotlin target is CLASS. It
 * is declared the same way as SourceClassGuard apart from the SinceKotlin value.
 */
package app.marker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;
import app.markers.RetentionMarker;

@Target({
  ElementType.TYPE
})

@Retention(RetentionPolicy.SOURCE)

@SinceKotlin(version = "1.6")

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets = AnnotationTarget.CLASS)
public abstract @interface SourceClassMarker {
}
