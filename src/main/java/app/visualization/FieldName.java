/*
 * Field annotation kept at runtime that holds an optional string, which reflection on a Field can
 * read.
 */
package app.visualization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({
  ElementType.FIELD
})

@Retention(RetentionPolicy.RUNTIME)
public abstract @interface FieldName {
  // An omitted value reads back as an empty string.
  public abstract String value() default "";
}
