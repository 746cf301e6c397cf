/*
 * Class-only marker annotation recorded in class files but not kept for runtime reflection; the
 * Kotlin markers declare matching binary retention and class target.
 */
package app.parcel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;
import app.markers.RetentionMarker;

@RetentionMarker(AnnotationRetention.BINARY)
@AllowedTargets(allowedTargets = {AnnotationTarget.CLASS})
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BinaryAnnotation {
}
