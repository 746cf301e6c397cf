/*
 * Builds an immutable-style snapshot of push settings from a mutable builder. Callers fill a
 * PushConfigBuilder through chained setters, then call build(), which hands the builder to the
 * PushConfig constructor. That constructor reads each builder field through the builder's static
 * accessors and copies it across. maxDelay is capped at 10000 on the way in.
 */
package app.push.config;

/**
 * Push 配置
 */
public class PushConfig {

    public int type;
    // 开关是否打开
    public boolean enabled;
    // 是否静默
    public boolean silent;
    public int priority;
    /**
     * Both constructors overwrite this "local" initializer with the builder's source, which is
     * null unless setSource was called.
     */
    public String source = "local";
    // tag
    public String tag;
    // 通道
    public String channel;
    public String name;
    public String content;
    public String extra;
    // 最大延迟，上限为10000
    public long maxDelay;

    /**
     * The marker argument is ignored; construction is identical to the single-argument
     * constructor.
     */
    public PushConfig(PushConfigBuilder pushConfigBuilder, AccessMarker marker) {
        this(pushConfigBuilder);
    }

    /**
     * Copies every builder field in turn, so later changes to the builder do not reach this
     * instance.
     */
    public PushConfig(PushConfigBuilder pushConfigBuilder) {
        this.name = PushConfigBuilder.getName(pushConfigBuilder);
        this.content = PushConfigBuilder.getContent(pushConfigBuilder);
        this.type = PushConfigBuilder.getType(pushConfigBuilder);
        this.source = PushConfigBuilder.getSource(pushConfigBuilder);
        this.tag = PushConfigBuilder.getTag(pushConfigBuilder);
        this.priority = PushConfigBuilder.getPriority(pushConfigBuilder);
        this.enabled = PushConfigBuilder.isEnabled(pushConfigBuilder);
        this.silent = PushConfigBuilder.isSilent(pushConfigBuilder);
        this.channel = PushConfigBuilder.getChannel(pushConfigBuilder);
        this.extra = PushConfigBuilder.getExtra(pushConfigBuilder);
        long maxDelay = PushConfigBuilder.getMaxDelay(pushConfigBuilder);
        // Only the upper bound is enforced. For example, 25000 becomes 10000, 500 stays 500, and a
        // negative value such as -1 passes through unchanged.
        if (maxDelay < 10000) {
            this.maxDelay = maxDelay;
        } else {
            this.maxDelay = 10000L;
        }
    }

    /**
     * Mutable holder whose public fields start at Java defaults: zero for the numbers, false for
     * the flags and null for the strings. No setter validates its input; the only check on any
     * value is the maxDelay cap in PushConfig.
     */
    public static final class PushConfigBuilder {

        public String name;
        public String content;
        public int type;
        public String source;
        public String tag;
        public int priority;
        public boolean enabled;
        public boolean silent;
        public String channel;
        public String extra;
        public long maxDelay;

        public PushConfigBuilder() {
        }

        /**
         * The int argument is ignored and leaves the builder in the same state as the no-arg
         * constructor.
         */
        public PushConfigBuilder(int unused) {
        }

        /**
         * The static getters read the given builder's field directly and are what the PushConfig
         * constructor uses. A null builder makes them throw NullPointerException.
         */
        public static String getExtra(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.extra;
        }

        public static long getMaxDelay(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.maxDelay;
        }

        public static int getPriority(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.priority;
        }

        public static String getContent(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.content;
        }

        public static String getName(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.name;
        }

        public static String getChannel(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.channel;
        }

        public static boolean isSilent(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.silent;
        }

        public static boolean isEnabled(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.enabled;
        }

        public static int getType(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.type;
        }

        public static String getSource(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.source;
        }

        public static String getTag(PushConfigBuilder tmpBuilder) {
            return tmpBuilder.tag;
        }

        /**
         * Every setter stores its value unchanged and returns this, so calls can be chained before
         * build().
         */
        public PushConfigBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public PushConfigBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public PushConfigBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PushConfigBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public PushConfigBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public PushConfigBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public PushConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public PushConfigBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public PushConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public PushConfigBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public PushConfigBuilder setMaxDelay(long maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }

        /**
         * Each call creates a new PushConfig from the builder's current fields. One builder can
         * therefore produce several independent configs.
         */
        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
