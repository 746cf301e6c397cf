/*
 * Field marker declared exactly like SourceFieldMarker: no members, Java and Kotlin FIELD targets,
 * SOURCE retention, Documented and MetaMarker. The compiler drops it, so reflection never sees it.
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

@Retention(RetentionPolicy.SOURCE)
@MetaMarker

@RetentionMarker(AnnotationRetention.SOURCE)

@AllowedTargets(allowedTargets = AnnotationTarget.FIELD)
public abstract @interface SourceFieldTag {
}
