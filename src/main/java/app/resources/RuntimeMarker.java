/*
 * Annotation with no members, kept at runtime and additionally annotated with m_2.
 */
package app.resources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.m_2;

@Retention(RetentionPolicy.RUNTIME)
@m_2
public @interface RuntimeMarker {
}
