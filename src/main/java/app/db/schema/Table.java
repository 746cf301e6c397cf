/*
 * Marks a class as a table that can be read by reflection at runtime. addedVersion defaults to 1,
 * indices to none and tableName to an empty string.
 */
package app.db.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.markers.AllowedTargets;
import app.markers.RetentionMarker;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@RetentionMarker(AnnotationRetention.RUNTIME)
@AllowedTargets(allowedTargets = {AnnotationTarget.CLASS, AnnotationTarget.FILE})
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    int addedVersion() default 1;

    Index[] indices() default {};

    String tableName() default "";
}
