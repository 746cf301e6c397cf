/*
 * Factory contract that turns an annotation on a method parameter into a ParameterHandler2:
 * isSupport tells whether this factory handles an annotation, and createProxy builds the handler
 * from the method, parameter position, type and annotations.
 */
package cloudconfig.binding;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler2;

import androidx.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public interface ProxyFactory {


    @NonNull
    <T> ParameterHandler2<T> createProxy(@NonNull CloudConfigCtrl configCtrl, @NonNull Method method, int paramPosition, @NonNull Type parameterType, @NonNull Annotation[] parameterAnnotations, @NonNull Annotation annotation);

    
    boolean isSupport(@NonNull Annotation annotation);
}
