/*
 * Memberless marker for methods and constructors, kept in class files but hidden from reflection
 * (CLASS retention, Kotlin BINARY). Its Java targets METHOD and CONSTRUCTOR line up with the
 * Kotlin FUNCTION and CONSTRUCTOR targets.
 */
package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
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
  ElementType.METHOD,
  ElementType.CONSTRUCTOR
})

@Retention(RetentionPolicy.CLASS)
@MetaMarker

@RetentionMarker(AnnotationRetention.BINARY)

@AllowedTargets(allowedTargets =  {AnnotationTarget.FUNCTION,AnnotationTarget.CONSTRUCTOR})
public abstract @interface FunctionMarker {
}
