/*
 * Memberless, source-only marker for methods. On the Kotlin side it names functions and property
 * getters and setters, all of which compile to Java methods, which matches its single METHOD
 * target.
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
  ElementType.METHOD
})

@Retention(RetentionPolicy.SOURCE)
@MetaMarker

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets =  {AnnotationTarget.FUNCTION,AnnotationTarget.PROPERTY_GETTER,AnnotationTarget.PROPERTY_SETTER})
public abstract @interface FunctionAccessorMarker {
}
