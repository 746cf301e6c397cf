/*
 * Marker annotation with no members for method parameters, documented and kept at run time, so
 * reflection can check whether it is present.
 */
package cloudconfig.binding;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

import app.markers.AllowedTargets;

@AllowedTargets(allowedTargets = AnnotationTarget.VALUE_PARAMETER)
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamFlagA {
}
