/*
 * Type annotation kept at runtime that carries a required string value, read through reflection on
 * classes.
 */
package visualization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassAlias {
    String value();
}
