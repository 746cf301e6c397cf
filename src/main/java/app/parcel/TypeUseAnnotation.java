/*
 * Type-use annotation recorded in class files but not kept for runtime reflection; the Kotlin
 * markers repeat binary retention and the type target.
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
@AllowedTargets(allowedTargets = {AnnotationTarget.TYPE})
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE_USE)
public @interface TypeUseAnnotation {
}
