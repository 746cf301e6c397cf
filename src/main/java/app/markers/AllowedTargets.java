/*
 * Annotation for annotation types that lists, as Kotlin AnnotationTarget values, where a marker
 * may be applied; it is kept at runtime and is applied to itself.
 */
package app.markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

@MetaMarker
@AllowedTargets(allowedTargets = {AnnotationTarget.ANNOTATION_CLASS})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface AllowedTargets {
    public AnnotationTarget[] allowedTargets();
}
