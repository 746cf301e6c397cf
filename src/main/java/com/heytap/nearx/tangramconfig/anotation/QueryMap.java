package com.heytap.nearx.tangramconfig.anotation;

import app.markers.AllowedTargets;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

@kotlin.Metadata(d1 = {"\0\n\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\0\b\u0087\u0002\u0018\u00002\u00020\u0001B\0\u00a8\u0006\u0002"}, d2 = {"Lcom/heytap/nearx/tangramconfig/anotation/QueryMap;", "", "com.heytap.nearx.tangramconfig"}, k = 1, mv = {1, 7, 1}, xi = 48)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@AllowedTargets(allowedTargets = AnnotationTarget.VALUE_PARAMETER)
@Documented
public @interface QueryMap {
}
