/*
 * Memberless marker with an empty Java target list, so Java code cannot place it on any
 * declaration. It names Kotlin EXPRESSION as its target, and SOURCE retention drops it after
 * compilation.
 */
package app.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;
import app.markers.RetentionMarker;

@Target({
  
})

@Retention(RetentionPolicy.SOURCE)

@SinceKotlin(version = "1.8")

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets = AnnotationTarget.EXPRESSION)
public abstract @interface ExpressionMarker {
}
