/*
 * Holds settings for a component: an Android Context, enterId, secret, base package name, a log
 * switch, an optional ForegroundChecker and three notification-interval thresholds. Instances come
 * from the nested Builder, whose public fields the constructor copies. toBuilder copies them back,
 * so a caller can derive a changed config. Context, credentials and log switch are final, while
 * the three interval values have setters and can change after construction. withoutOaps is set by
 * neither builder nor constructor, so it stays false unless assigned directly.
 */
package zendalio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ZendaLioConfig {

    /**
     * 系统包名
     */
    public static final String MEDIA_PROVIDER_PKG = "com.android.providers.media";
    /**
     * Package name under which the Android system framework itself runs.
     */
    public static final String PLATFORM_PKG = "android";

    /**
     * 通知条间隔时机-百分比
     */
    public float notifyIntervalPercent;
    /**
     * 通知条间隔时机-大小
     */
    public long notifyIntervalSize;
    /**
     * 通知条间隔时机-时间
     */
    public long notifyIntervalTime;

    /**
     * The constructor copies the builder's value without a check, so withContext must be called
     * before build for this to hold.
     */
    @NonNull
    public final Context context;
    @Nullable
    public final String enterId;
    @Nullable
    public final String secret;
    @Nullable
    public final String basePkgName;
    public final boolean logEnabled;
    @Nullable
    public final ForegroundChecker foregroundChecker;

    /**
     * Has no builder field and is not copied by the constructor or by toBuilder; a config built
     * from a builder always starts with false here.
     */
    public boolean withoutOaps;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Values are copied from the builder at this point; setting builder fields afterwards does not
     * change this instance.
     */
    public ZendaLioConfig(Builder builder) {
        this.context = builder.context;
        this.enterId = builder.enterId;
        this.secret = builder.secret;
        this.basePkgName = builder.basePkgName;
        this.logEnabled = builder.logEnabled;
        this.foregroundChecker = builder.foregroundChecker;
        this.notifyIntervalPercent = builder.notifyIntervalPercent;
        this.notifyIntervalSize = builder.notifyIntervalSize;
        this.notifyIntervalTime = builder.notifyIntervalTime;
    }

    /**
     * Copies every builder field from the config; withoutOaps has no counterpart, so a config
     * rebuilt from this builder loses any true value it had.
     */
    public static Builder toBuilder(ZendaLioConfig config) {
        Builder builder = builder();
        builder.context = config.getContext();
        builder.enterId = config.getEnterId();
        builder.secret = config.getSecret();
        builder.basePkgName = config.getBasePkgName();
        builder.logEnabled = config.isLogEnabled();
        builder.foregroundChecker = config.getForegroundChecker();
        builder.notifyIntervalPercent = config.getNotifyIntervalPercent();
        builder.notifyIntervalSize = config.getNotifyIntervalSize();
        builder.notifyIntervalTime = config.getNotifyIntervalTime();
        return builder;
    }

    @Nullable
    public String getBasePkgName() {
        return basePkgName;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @Nullable
    public String getEnterId() {
        return enterId;
    }

    /**
     * Null when no checker was given to the builder.
     */
    public ForegroundChecker getForegroundChecker() {
        return foregroundChecker;
    }

    public float getNotifyIntervalPercent() {
        return notifyIntervalPercent;
    }

    public long getNotifyIntervalSize() {
        return notifyIntervalSize;
    }

    public long getNotifyIntervalTime() {
        return notifyIntervalTime;
    }

    @Nullable
    public String getSecret() {
        return secret;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isWithoutOaps() {
        return withoutOaps;
    }

    /**
     * The interval setters change this instance in place; a builder obtained earlier through
     * toBuilder keeps the old value.
     */
    public void setNotifyIntervalPercent(float notifyIntervalPercent) {
        this.notifyIntervalPercent = notifyIntervalPercent;
    }

    public void setNotifyIntervalSize(long notifyIntervalSize) {
        this.notifyIntervalSize = notifyIntervalSize;
    }

    public void setNotifyIntervalTime(long notifyIntervalTime) {
        this.notifyIntervalTime = notifyIntervalTime;
    }

    @Override
    public String toString() {
        // Every field is included, the secret verbatim, and the Context by its own toString.
        return "ZendaLioConfig{" +
                "context=" + context +
                ", enterId='" + enterId + '\'' +
                ", secret='" + secret + '\'' +
                ", basePkgName='" + basePkgName + '\'' +
                ", logEnable=" + logEnabled +
                ", foregroundChecker=" + foregroundChecker +
                ", notifyIntervalPercent=" + notifyIntervalPercent +
                ", notifyIntervalSize=" + notifyIntervalSize +
                ", notifyIntervalTime=" + notifyIntervalTime +
                ", isWithoutOaps=" + withoutOaps +
                '}';
    }

    /**
     * Unset fields keep Java defaults: null references, false for logging and 0 for the three
     * interval values.
     */
    public static final class Builder {
        public Context context;
        public String enterId;
        public String secret;
        public String basePkgName;
        public boolean logEnabled;
        public ForegroundChecker foregroundChecker;

        /** 文件下载的通知的时机-百分比 */
        public float notifyIntervalPercent;
        /** 文件下载通知的时机-大小 */
        public long notifyIntervalSize;
        /** 文件下载的通知的时机-时间 */
        public long notifyIntervalTime;

        /**
         * Each with method sets one field and returns the same builder, so calls can be chained
         * before build.
         */
        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withEnterId(String enterId) {
            this.enterId = enterId;
            return this;
        }

        public Builder withSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder withBasePkgName(String basePkgName) {
            this.basePkgName = basePkgName;
            return this;
        }

        public Builder withForegroundChecker(ForegroundChecker foregroundChecker) {
            this.foregroundChecker = foregroundChecker;
            return this;
        }

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withNotifyIntervalPercent(float notifyIntervalPercent) {
            this.notifyIntervalPercent = notifyIntervalPercent;
            return this;
        }

        public Builder withNotifyIntervalSize(long notifyIntervalSize) {
            this.notifyIntervalSize = notifyIntervalSize;
            return this;
        }

        public Builder withNotifyIntervalTime(long notifyIntervalTime) {
            this.notifyIntervalTime = notifyIntervalTime;
            return this;
        }

        /**
         * Each call makes a new, independent config from the builder's current values, so one
         * builder can produce several configs.
         */
        public ZendaLioConfig build() {
            return new ZendaLioConfig(this);
        }
    }
}
