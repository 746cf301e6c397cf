/*
 * Memberless field marker that is kept in class files but is not available at runtime (CLASS
 * retention, Kotlin BINARY). Because it is Documented, it appears in generated Javadoc for
 * annotated fields.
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
  ElementType.FIELD
})

@Retention(RetentionPolicy.CLASS)
@MetaMarker

@RetentionMarker(AnnotationRetention.BINARY)

@AllowedTargets(allowedTargets = AnnotationTarget.FIELD)
public abstract @interface FieldMarker {
}
