/*
 * Describes an index. Its empty target list lets it appear only as a member value, such as inside
 * Table.indices, and it is not kept at runtime.
 */
package app.db.schema;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.markers.AllowedTargets;
import app.markers.RetentionMarker;

import kotlin.annotation.AnnotationRetention;

@RetentionMarker(AnnotationRetention.BINARY)
@AllowedTargets(allowedTargets = {})
@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface Index {
    String name() default "";

    String[] value();
}
