package com.heytap.nearx.tangramconfig.api;

import kotlin.Metadata;

import nullness.NonNull;
import nullness.Nullable2;

@Metadata(d1 = {"\0,\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0011\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\bf\u0018\0*\u0004\b\0\u0010\u0001*\u0004\b\u0001\u0010\u00022\u00020\u0003:\u0001\u000eJ/\u0010\u0004\u001a\u0004\u0018\u00018\u00012\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\b2\f\u0010\t\u001a\b\u0012\u0004\u0012\u00020\u00030\nH&\u00a2\u0006\u0002\u0010\u000bJ\b\u0010\f\u001a\u00020\rH&\u00a8\u0006\u000f"}, d2 = {"Lcom/heytap/nearx/tangramconfig/api/EntityAdapter;", "ResultT", "ReturnT", "", "adapt", "configId", "", "methodParams", "Lcom/heytap/nearx/tangramconfig/bean/MethodParams;", "args", "", "(Ljava/lang/String;Lcom/heytap/nearx/tangramconfig/bean/MethodParams;[Ljava/lang/Object;)Ljava/lang/Object;", "entityType", "Ljava/lang/reflect/Type;", "Factory", "com.heytap.nearx.tangramconfig"}, k = 1, mv = {1, 7, 1}, xi = 48)
public interface EntityAdapter<ResultT, ReturnT> {
    
    @Nullable2
    ReturnT adapt(@Nullable2
    java.lang.String configId, @NonNull
    com.heytap.nearx.tangramconfig.bean.MethodParams methodParams, @NonNull
    java.lang.Object[] args) throws java.io.IOException;
    
    @NonNull
    java.lang.reflect.Type entityType();
    
    @Metadata(d1 = {"\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0011\n\u0002\u0010\u001b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b&\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J6\u0010\u0003\u001a\f\u0012\u0002\b\u0003\u0012\u0002\b\u0003\u0018\u00010\u00042\u0006\u0010\u0005\u001a\u00020\u00062\f\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\b2\u0006\u0010\n\u001a\u00020\u000bH\u00a6\u0002\u00a2\u0006\u0002\u0010\f\u00a8\u0006\r"}, d2 = {"Lcom/heytap/nearx/tangramconfig/api/EntityAdapter$Factory;", "", "()V", "get", "Lcom/heytap/nearx/tangramconfig/api/EntityAdapter;", "returnType", "Ljava/lang/reflect/Type;", "annotations", "", "", "retrofit", "Lcom/heytap/nearx/tangramconfig/TangramConfigCtrl;", "(Ljava/lang/reflect/Type;[Ljava/lang/annotation/Annotation;Lcom/heytap/nearx/tangramconfig/TangramConfigCtrl;)Lcom/heytap/nearx/tangramconfig/api/EntityAdapter;", "com.heytap.nearx.tangramconfig"}, k = 1, mv = {1, 7, 1}, xi = 48)
    public static abstract class Factory {
        
        @Nullable2
        public abstract com.heytap.nearx.tangramconfig.api.EntityAdapter<?, ?> get(@NonNull
        java.lang.reflect.Type returnType, @NonNull
        java.lang.annotation.Annotation[] annotations, @NonNull
        com.heytap.nearx.tangramconfig.TangramConfigCtrl retrofit);
        
        public Factory() {
            super();
        }
    }
}
