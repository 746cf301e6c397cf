package com.heytap.nearx.tangramconfig.anotation;

import app.markers.AllowedTargets;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@AllowedTargets(allowedTargets = AnnotationTarget.VALUE_PARAMETER)
@Documented
public @interface QueryMap {
}
