/*
 * Type annotation kept at runtime with a required string, which reflection on the class can read
 * back.
 */
package app.visualization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({
  ElementType.TYPE
})

@Retention(RetentionPolicy.RUNTIME)
public abstract @interface ModuleName {
  public abstract String value();
}
