/*
 * Memberless marker for Kotlin FILE targets. The empty Java target list keeps it off Java
 * declarations, and SOURCE retention means it never reaches class files.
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

@Retention(RetentionPolicy.SOURCE)
@MetaMarker

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets = AnnotationTarget.FILE)
public abstract @interface FileMarker {
}
