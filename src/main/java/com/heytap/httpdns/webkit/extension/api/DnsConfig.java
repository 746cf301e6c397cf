/*
 * Collects the settings for web DNS setup through a fluent builder. Each setter stores one field
 * and returns the builder, and build copies every builder field into a new config. Channel
 * defaults to an empty string and verbose to false, while the other fields keep Java defaults of
 * null or false unless they are set.
 */
package com.heytap.httpdns.webkit.extension.api;

import com.heytap.httpdns.webkit.extension.util.DnsEnv;
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel;

import logging.EventBuilderFactory;
import app.log2.Interceptor2;
import app.log2.LogPrinter;

public class DnsConfig {
    public final String appKey;
    public final String channel;
    public final boolean debugMode;
    public final DnsEnv environment;
    public final EventBuilderFactory eventListener;
    public final Interceptor2 dnsResolver;
    public final DnsLogLevel logLevel;
    public final String userId;
    /**
     * This is the only non-final field, so it can be reassigned on a built config without
     * affecting the builder.
     */
    public Boolean verbose;
    public final LogPrinter responseListener;

    public static class DnsConfigBuilder {
        public String appKey;
        /**
         * Because this defaults to the empty string, a config built without setChannel still has a
         * non-null channel.
         */
        public String channel = "";
        public boolean debugMode;
        public DnsEnv environment;
        public EventBuilderFactory eventListener;
        public Interceptor2 dnsResolver;
        public DnsLogLevel logLevel;
        public String userId;
        /**
         * setVerbose autoboxes its primitive argument, so this stays non-null unless the public
         * field is assigned null directly.
         */
        public Boolean verbose = Boolean.FALSE;
        public LogPrinter responseListener;

        /**
         * Each call makes a new config from the builder's current values. One builder can
         * therefore produce several configs, and later setter calls leave configs that are already
         * built unchanged.
         */
        public DnsConfig build() {
            return new DnsConfig(this);
        }

        public DnsConfigBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public DnsConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public DnsConfigBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public DnsConfigBuilder setDnsResolver(Interceptor2 dnsResolver) {
            this.dnsResolver = dnsResolver;
            return this;
        }

        public DnsConfigBuilder setEnvironment(DnsEnv environment) {
            this.environment = environment;
            return this;
        }

        public DnsConfigBuilder setEventListener(EventBuilderFactory eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public DnsConfigBuilder setLogLevel(DnsLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public DnsConfigBuilder setResponseListener(LogPrinter responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public DnsConfigBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public DnsConfigBuilder setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }
    }

    /**
     * Fields are assigned one by one, so objects such as the listeners and resolver are shared by
     * reference with the builder.
     */
    public DnsConfig(DnsConfigBuilder builder) {
        this.appKey = builder.appKey;
        this.channel = builder.channel;
        this.userId = builder.userId;
        this.eventListener = builder.eventListener;
        this.dnsResolver = builder.dnsResolver;
        this.debugMode = builder.debugMode;
        this.environment = builder.environment;
        this.responseListener = builder.responseListener;
        this.logLevel = builder.logLevel;
        this.verbose = builder.verbose;
    }
}
