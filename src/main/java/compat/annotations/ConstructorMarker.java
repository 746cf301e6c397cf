/*
 * Marks constructors in both Java and Kotlin. It is recorded in class files but is not visible
 * through runtime reflection.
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
@Target(ElementType.CONSTRUCTOR)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.CONSTRUCTOR)
public @interface ConstructorMarker {}
