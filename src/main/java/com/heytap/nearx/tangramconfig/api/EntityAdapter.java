package com.heytap.nearx.tangramconfig.api;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface EntityAdapter<ResultT, ReturnT> {
    
    @Nullable
    ReturnT adapt(@Nullable
    java.lang.String configId, @NonNull
    com.heytap.nearx.tangramconfig.bean.MethodParams methodParams, @NonNull
    java.lang.Object[] args) throws java.io.IOException;
    
    @NonNull
    java.lang.reflect.Type entityType();
    
    public static abstract class Factory {
        
        @Nullable
        public abstract com.heytap.nearx.tangramconfig.api.EntityAdapter<?, ?> get(@NonNull
        java.lang.reflect.Type returnType, @NonNull
        java.lang.annotation.Annotation[] annotations, @NonNull
        com.heytap.nearx.tangramconfig.TangramConfigCtrl retrofit);
        
        public Factory() {
            super();
        }
    }
}
