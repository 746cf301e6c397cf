/*
 * Memberless marker aimed at Kotlin TYPE usages and kept in class files (CLASS retention, Kotlin
 * BINARY). Its Java target list is empty, so Java declarations cannot carry it.
 */
package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;
import app.markers.MetaMarker;
import app.markers.RetentionMarker;

@Documented

@Target({
  
})

@Retention(RetentionPolicy.CLASS)
@MetaMarker

@RetentionMarker(AnnotationRetention.BINARY)

@AllowedTargets(allowedTargets = AnnotationTarget.TYPE)
public abstract @interface TypeMarker {
}
