/*
 * Immutable settings for message sending: a tag, an app key, an enabled flag and a debug flag.
 * Values are collected on a mutable Builder and copied into the final fields when build() runs.
 */
package taldalor.dispatch;

public class MessageConfig {
    public final String tag;
    public final String appKey;
    public final boolean enabled;
    public final boolean debug;

    /**
     * Copies each builder field once, so changing the builder after build() does not change
     * configs already built.
     */
    public MessageConfig(Builder builder) {

        enabled = builder.enabled;
        appKey = builder.appKey;
        tag = builder.tag;
        debug = builder.debug;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * 创建默认配置
     */
    public static MessageConfig createDefault() {
        // Calling enable() matches the builder default, so the result is enabled, with debug off
        // and a null tag and app key.
        return builder()
                .enable()
                .build();
    }

    public String getTag() {
        return tag;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        public String tag;
        public String appKey;
        /**
         * New builders start enabled and not in debug mode; tag and appKey stay null unless set.
         */
        public boolean enabled = true;
        public boolean debug = false;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder disable() {
            this.enabled = false;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder enable() {
            this.enabled = true;
            return this;
        }

        public MessageConfig build() {
            return new MessageConfig(this);
        }
    }



}
