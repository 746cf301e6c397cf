/*
 * Method annotation kept at runtime that tags a method with an integer methodId, readable through
 * reflection.
 */
package trace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TraceMethod {
    int methodId();
}
