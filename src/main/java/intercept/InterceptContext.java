/*
 * Carries the caller's package, the Android context, the incoming Bundle and an output map through
 * an interception step. It can be built directly or through a fluent builder. The output map is
 * stored by reference, so anything a handler puts into it is seen by whoever passed it in.
 */
package intercept;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class InterceptContext {
    public String callingPackage;
    public Context context;
    public Bundle extras;
    public Map<String, Object> outData;
    /**
     * The constructor does not take this field and no getter exposes it, so only the builder sets
     * it, right after construction.
     */
    public String targetClassName;

    public InterceptContext(Context context, String callingPackage, Bundle inBundle, Map<String, Object> outData) {
        this.context = context;
        this.callingPackage = callingPackage;
        this.extras = inBundle;
        this.outData = outData;
    }

    public String getCallingPackage() {
        return callingPackage;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Map<String, Object> getOutData() {
        return outData;
    }

    /**
     * Fields that are never set fall back to null for context, extras and outData, and to an empty
     * string for callingPackage and targetClassName.
     */
    public static class InterceptContextBuilder {
        public Context context = null;
        public String callingPackage = "";
        public String targetClassName = "";
        public Bundle extras = null;
        public Map<String, Object> outData = null;

        /**
         * Each call makes a new instance from the current field values, so one builder can produce
         * several contexts.
         */
        public InterceptContext build() {
            InterceptContext interceptContext = new InterceptContext(this.context, this.callingPackage,
                    this.extras, this.outData);
            interceptContext.targetClassName = this.targetClassName;
            return interceptContext;
        }

        public InterceptContextBuilder setCallingPackage(String callingPackage) {
            this.callingPackage = callingPackage;
            return this;
        }

        public InterceptContextBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public InterceptContextBuilder setExtras(Bundle inBundle) {
            this.extras = inBundle;
            return this;
        }

        public InterceptContextBuilder setOutData(Map<String, Object> outData) {
            this.outData = outData;
            return this;
        }

        public InterceptContextBuilder setTargetClassName(String targetClassName) {
            this.targetClassName = targetClassName;
            return this;
        }
    }
}
