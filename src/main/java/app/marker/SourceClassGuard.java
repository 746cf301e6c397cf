/*
 * Memberless class marker with SOURCE retention, so neither class files nor reflection can see it.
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

/**
 * It is not Documented and carries no MetaMarker, and its Java TYPE target matches the Kotlin
 * CLASS target.
 */
@Target({
  ElementType.TYPE
})

@Retention(RetentionPolicy.SOURCE)

@SinceKotlin(version = "1.4")

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets = AnnotationTarget.CLASS)
public abstract @interface SourceClassGuard {
}
