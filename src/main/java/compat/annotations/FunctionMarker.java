/*
 * Marks methods only, which for Kotlin means functions but not property accessors. It is kept in
 * class files but not at runtime, and it is shown in generated documentation.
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

@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.FUNCTION)
@Documented
@MustBeDocumented
public @interface FunctionMarker {}
