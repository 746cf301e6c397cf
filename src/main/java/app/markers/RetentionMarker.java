/*
 * Annotation for annotation types that carries a Kotlin AnnotationRetention value, which is
 * RUNTIME when the value is omitted; the annotation itself is kept at runtime.
 */
package app.markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@AllowedTargets(allowedTargets = {AnnotationTarget.ANNOTATION_CLASS})
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface RetentionMarker {
    public AnnotationRetention value() default AnnotationRetention.RUNTIME;
}
