/*
 * Holds a process-wide environment and a separate cloud-config environment, both starting at
 * RELEASE. The setters and getters synchronize on the enum class, while isRelease reads the
 * volatile field without taking the lock.
 */
package com.heytap.welsaria.constant;

public enum Env {
    // 正式环境
    RELEASE,
    DEBUG,
    TEST;

    private volatile static Env env = RELEASE;
    private volatile static Env cloudConfigEnv = RELEASE;

    private Env() {
    }

    public static synchronized Env getEnv() {
        return env;
    }

    public static boolean isRelease() {
        return env == RELEASE;
    }

    public static synchronized void setEnv(Env envInitial) {
        env = envInitial;
    }

    public static synchronized Env getCloudConfigEnv() {
        return cloudConfigEnv;
    }

    public static synchronized void setCloudConfigEnv(Env env) {
        cloudConfigEnv = env;
    }
}
