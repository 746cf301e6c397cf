/*
 * Describes one intercepted call. It holds the Context, the calling package, an extras Bundle, the
 * target class name, a Parcelable identifying the target and an int method id. Implementations of
 * Interceptor2 and RequestInterceptor receive it, and the nested builder assembles it field by
 * field.
 */
package intercept;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class InterceptRequest {
    public String callingPackage;
    public Context context;
    public Bundle extras;
    public String targetClassName;
    public Parcelable targetIdentify;
    /**
     * Plain int with no range check here. It stays 0 when the request is built without
     * setMethodId.
     */
    public int methodId;

    /**
     * The extras Bundle comes third, before targetClassName; build() passes its fields in that
     * same order.
     */
    public InterceptRequest(
            Context context,
            String callingPackage,
            Bundle inBundle,
            String targetClassName,
            Parcelable targetIdentify,
            int methodId) {
        this.context = context;
        this.callingPackage = callingPackage;
        this.extras = inBundle;
        this.targetClassName = targetClassName;
        this.targetIdentify = targetIdentify;
        this.methodId = methodId;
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

    public int getMethodId() {
        return methodId;
    }

    public String getTargetClassName() {
        return targetClassName;
    }

    public Parcelable getTargetIdentify() {
        return targetIdentify;
    }

    public static class InterceptRequestBuilder {
        /**
         * Unlike InterceptContextBuilder, these fields keep Java defaults: references are null and
         * methodId is 0. So callingPackage is null rather than an empty string unless it is set.
         */
        public Context context;
        public String callingPackage;
        public String targetClassName;
        public Bundle extras;
        public Parcelable targetIdentify;

        public int methodId;

        public InterceptRequestBuilder() {}

        /**
         * Reads the builder's fields at call time, so later setter calls do not change a request
         * that was already built.
         */
        public InterceptRequest build() {
            return new InterceptRequest(this.context, this.callingPackage, this.extras, this.targetClassName, this.targetIdentify, this.methodId);
        }

        public InterceptRequestBuilder setCallingPackage(String callingPackage) {
            this.callingPackage = callingPackage;
            return this;
        }

        public InterceptRequestBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public InterceptRequestBuilder setExtras(Bundle inBundle) {
            this.extras = inBundle;
            return this;
        }

        public InterceptRequestBuilder setMethodId(int methodId) {
            this.methodId = methodId;
            return this;
        }

        public InterceptRequestBuilder setTargetClassName(String targetClassName) {
            this.targetClassName = targetClassName;
            return this;
        }

        public InterceptRequestBuilder setTargetIdentify(Parcelable targetIdentify) {
            this.targetIdentify = targetIdentify;
            return this;
        }

        /**
         * The int argument is ignored, and fields start at their defaults as with the no-argument
         * constructor.
         */
        public InterceptRequestBuilder(int i) {}
    }
}
