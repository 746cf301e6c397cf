/*
 * Names a field or method, which in Kotlin also covers functions and property accessors. It is
 * recorded in class files but not kept at runtime.
 */
package compat.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER})
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface FieldOrMethodName {

  // Has no default, so every use must supply a string.
  String value();
}
