/*
 * Declares a repeatable, source-only marker annotation for classes and properties.
 */
package app.annotations

@Repeatable
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class TargetedRepeatable
