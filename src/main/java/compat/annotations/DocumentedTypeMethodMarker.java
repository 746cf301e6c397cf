/*
 * Marks types and methods, which Kotlin sees as classes and functions. It is recorded in class
 * files but not kept at runtime, and it is included in generated documentation.
 */
package compat.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.MustBeDocumented;

@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.FUNCTION, AnnotationTarget.CLASS})
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
public @interface DocumentedTypeMethodMarker {}
