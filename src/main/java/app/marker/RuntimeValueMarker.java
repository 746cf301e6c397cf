/*
 * Class annotation that is kept at runtime and carries one string, which reflection on the
 * annotated class can read.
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
  ElementType.TYPE
})

@Retention(RetentionPolicy.RUNTIME)
@MetaMarker

@RetentionMarker(AnnotationRetention.RUNTIME)

@AllowedTargets(allowedTargets = AnnotationTarget.CLASS)
public abstract @interface RuntimeValueMarker {
  // There is no default, so every use must state a value; calling value() on the annotation
  // instance returns it.
  public abstract String value();
}
