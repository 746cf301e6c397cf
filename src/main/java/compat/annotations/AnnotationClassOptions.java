/*
 * Meta-annotation that may only be placed on annotation types and is discarded after compilation.
 * It holds a list of strings and an open flag that defaults to false.
 */
package compat.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.ANNOTATION_CLASS)
@Target({ElementType.ANNOTATION_TYPE})
public @interface AnnotationClassOptions {
  
  boolean open() default false;

  // Defaults to empty, so a use may omit it.
  String[] value() default {};
}
