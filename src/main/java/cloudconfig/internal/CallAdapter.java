/*
 * Adapts a request into a ReturnT: entityType names the entity type, and invokeRequest runs the
 * request for an optional id, a g_2 bean and the call arguments. Factory builds an adapter from a
 * return type, annotations and a CloudConfigCtrl, and may return null.
 */
package cloudconfig.internal;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.heytap.nearx.cloudconfig.bean.g_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CallAdapter<ResultT, ReturnT> {

    @NonNull
    Type entityType();

    @Nullable
    ReturnT invokeRequest(@Nullable String id, @NonNull g_2 bean, @NonNull Object[] args) throws IOException;

    public static abstract class Factory {
        @Nullable
        public abstract CallAdapter<?, ?> createAdapter(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull CloudConfigCtrl ctrl);
        public Factory() {
        }
    }
}
