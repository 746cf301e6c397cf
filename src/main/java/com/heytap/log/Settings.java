/*
 * Holds a log's settings, built through Builder. The constructor copies every builder field, and
 * build() uses the builder's own context while build(Context) uses another. Only the cache size
 * and total file size can change afterwards; they start at 16,384 characters and 64 MiB. Builder
 * defaults send only ERROR to the console, everything to the files, keep files 7 days and name
 * them with "hlog_". Each public Builder constructor takes either the IMEI provider or the custom
 * ID provider, and the other stays null.
 */
package com.heytap.log;

import android.content.Context;

/**
 * What a log keeps and where: the business it belongs to, its ids, the lowest priority
 * (android.util.Log's VERBOSE 2 to ERROR 6) that reaches the console and the files, how many days
 * files are kept and how large all of them may grow.
 */
public class Settings {

    public interface IImeiProvider {
        String a();
    }

    /**
     * Set only through the Builder constructor that takes it; that path leaves the IMEI provider
     * null.
     */
    public interface ICustomIDProvider {
        String getCustomID();
    }

    public interface IOpenIdProvider {
        String getGuid();

        String getDuid();

        String getOuid();
    }

    private final Context context;
    private final String business;
    private final String mdpName;
    private final String mdpSecret;
    private final IImeiProvider imeiProvider;
    private final ICustomIDProvider customIdProvider;
    private final IOpenIdProvider openIdProvider;
    private final int consoleLogLevel;
    private final int fileLogLevel;
    private final int fileExpireDays;
    private final String logNamePrefix;
    private final int env;
    private final String tracePkg;
    private final boolean debug;
    /**
     * 16 × 1024 = 16,384, compared against the buffer's length in characters, not bytes.
     */
    private int fisrtCacheSize = 16 * 1024;
    /**
     * 64 × 1024 × 1024 = 67,108,864 bytes; the long literal keeps the product out of int range.
     */
    private long allLogsFileSize = 64L * 1024 * 1024;

    private Settings(Builder builder, Context context) {
        // Keeps the application context, when there is one, so the settings do not hold a
        // shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.business = builder.business;
        this.mdpName = builder.mdpName;
        this.mdpSecret = builder.mdpSecret;
        this.imeiProvider = builder.imeiProvider;
        this.customIdProvider = builder.customIdProvider;
        this.openIdProvider = builder.openIdProvider;
        this.consoleLogLevel = builder.consoleLogLevel;
        this.fileLogLevel = builder.fileLogLevel;
        this.fileExpireDays = builder.fileExpireDays;
        this.logNamePrefix = builder.logNamePrefix;
        this.env = builder.env;
        this.tracePkg = builder.tracePkg;
        this.debug = builder.debug;
    }

    public Context getContext() {
        return context;
    }

    public String getBusiness() {
        return business;
    }

    public String getMdpName() {
        return mdpName;
    }

    public String getMdpSecret() {
        return mdpSecret;
    }

    public IImeiProvider getImeiProvider() {
        return imeiProvider;
    }

    public ICustomIDProvider getCustomIdProvider() {
        return customIdProvider;
    }

    public IOpenIdProvider getOpenIdProvider() {
        return openIdProvider;
    }

    public int getConsoleLogLevel() {
        return consoleLogLevel;
    }

    public int getFileLogLevel() {
        return fileLogLevel;
    }

    public int getFileExpireDays() {
        return fileExpireDays;
    }

    public String getLogNamePrefix() {
        return logNamePrefix;
    }

    public int getEnv() {
        return env;
    }

    public String getTracePkg() {
        return tracePkg;
    }

    public boolean isDebug() {
        return debug;
    }

    /** How many characters are buffered before they are written to the file. */
    public int getFisrtCacheSize() {
        return fisrtCacheSize;
    }

    /**
     * No bounds are checked: 0 or less makes every written line trigger a flush, because the
     * length is always at least the limit.
     */
    public void setFisrtCacheSize(int fisrtCacheSize) {
        this.fisrtCacheSize = fisrtCacheSize;
    }

    /** The size all log files may take together; the oldest go first beyond it. */
    public long getAllLogsFileSize() {
        return allLogsFileSize;
    }

    /**
     * A limit of 0 makes each trim delete all files but the newest.
     */
    public void setAllLogsFileSize(long allLogsFileSize) {
        this.allLogsFileSize = allLogsFileSize;
    }

    public static class Builder {
        private final Context context;
        private final String business;
        private final String mdpName;
        private final String mdpSecret;
        private final IImeiProvider imeiProvider;
        private final ICustomIDProvider customIdProvider;
        private final IOpenIdProvider openIdProvider;
        /**
         * ERROR is 6 and VERBOSE is 2: by default only errors reach the console, while every
         * priority reaches the files.
         */
        private int consoleLogLevel = android.util.Log.ERROR;
        private int fileLogLevel = android.util.Log.VERBOSE;
        private int fileExpireDays = 7;
        private String logNamePrefix = "hlog_";
        private int env;
        private String tracePkg = "";
        private boolean debug;

        public Builder(Context context, String business, String mdpName, String mdpSecret,
                IImeiProvider imeiProvider, IOpenIdProvider openIdProvider) {
            // The IMEI form: the custom ID provider is null.
            this(context, business, mdpName, mdpSecret, imeiProvider, null, openIdProvider);
        }

        public Builder(Context context, String business, String mdpName, String mdpSecret,
                ICustomIDProvider customIdProvider, IOpenIdProvider openIdProvider) {
            // The custom ID form: the IMEI provider is null.
            this(context, business, mdpName, mdpSecret, null, customIdProvider, openIdProvider);
        }

        private Builder(Context context, String business, String mdpName, String mdpSecret,
                IImeiProvider imeiProvider, ICustomIDProvider customIdProvider, IOpenIdProvider openIdProvider) {
            this.context = context;
            this.business = business;
            this.mdpName = mdpName;
            this.mdpSecret = mdpSecret;
            this.imeiProvider = imeiProvider;
            this.customIdProvider = customIdProvider;
            this.openIdProvider = openIdProvider;
        }

        public Builder consoleLogLevel(int level) {
            this.consoleLogLevel = level;
            return this;
        }

        public Builder fileLogLevel(int level) {
            this.fileLogLevel = level;
            return this;
        }

        /**
         * Logger.init multiplies this by one day; 0 deletes every file modified before init.
         */
        public Builder fileExpireDays(int days) {
            this.fileExpireDays = days;
            return this;
        }

        public Builder logNamePrefix(String prefix) {
            this.logNamePrefix = prefix;
            return this;
        }

        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public Builder setTracePkg(String tracePkg) {
            this.tracePkg = tracePkg;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Uses the context given to the Builder constructor.
         */
        public Settings build() {
            return new Settings(this, context);
        }

        /**
         * Uses the given context instead of the builder's own.
         */
        public Settings build(Context context) {
            return new Settings(this, context);
        }
    }
}
