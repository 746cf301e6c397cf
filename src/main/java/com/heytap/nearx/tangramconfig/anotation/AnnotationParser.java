package com.heytap.nearx.tangramconfig.anotation;

import com.heytap.nearx.tangramconfig.TangramConfigCtrl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;


/**
 *
 * Provide Annotation Support for Method Parameters
 *
 */
public interface AnnotationParser {
    @androidx.annotation.NonNull
    <T> com.heytap.nearx.tangramconfig.proxy.ParameterHandler<T> parseParamAnnotationHandler(
            @androidx.annotation.NonNull
            TangramConfigCtrl cloudConfigCtrl,
            @androidx.annotation.NonNull
            Method method, int p,
            @androidx.annotation.NonNull
            Type type,
            @androidx.annotation.NonNull
            Annotation[] annotations,
            @androidx.annotation.NonNull
            Annotation annotation
    );

    boolean isSupport(@androidx.annotation.NonNull Annotation annotation);
}
