package com.heytap.welsaria.common.utils;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.log3.Logger2;

import timing.TimeUtils;

public class RetryUtil {

    public static final String TAG = "RetryUtil";

    /**
     * 重试延迟类型
     */
    public enum RetryDelayType {
        // 固定间隔时间
        FIXED,
        // 指数退避
        EXPONENTIAL_BACKOFF
    }

    /**
     * 计算下次重试的延迟时间 (毫秒值)
     * 当type为指数退避时，第n次的延迟时间为：min(maxTimeMillis, 2^(n-1) * baseTimeMillis)
     *
     * @param attemptCount   重试到第几次了（从0开始）
     * @param baseTimeMillis 基础时间间隔  (毫秒)
     * @param maxTimeMillis  间隔时间的最大值  (毫秒)
     * @param type           间隔时间类型
     */
    public static long computeDelay(int attemptCount, long baseTimeMillis, long maxTimeMillis, RetryDelayType type) {
        switch (type) {
            case EXPONENTIAL_BACKOFF: // 指数退避
                return Math.min(maxTimeMillis, (long) (Math.pow(2, attemptCount) * baseTimeMillis));
            case FIXED: // 固定间隔时间
            default:
                return baseTimeMillis;
        }
    }

    /**
     * @param task       需要执行的任务，可以是任意 Callable。
     * @param maxRetries 最大重试次数。达到后抛出异常。
     * @param <T>        执行的类型, 能返回任意类型
     * @return T 返回值
     * @throws Exception, RuntimeException 任务执行失败时抛出最后一个异常
     */
    public static <T> T retry(Callable<T> task, int maxRetries) throws Exception {
        return retryWithInterval(task, maxRetries, 1000);
    }

    /**
     * 重试任务直到成功或达到最大重试次数。
     *
     * @param task       需要执行的任务，可以是任意 Callable。
     * @param maxRetries 最大重试次数。达到后抛出异常。
     * @param interval   重试间隔时间（毫秒）。
     * @param <T>        执行的类型, 能返回任意类型
     * @return T 返回值
     * @throws Exception, RuntimeException 任务执行失败时抛出最后一个异常
     */
    public static <T> T retryWithInterval(Callable<T> task, int maxRetries, int interval) throws Exception {
        return retryInternal(task, maxRetries, interval, RetryDelayType.FIXED, interval, -1, Collections.emptyList());
    }


    /**
     * 重试任务直到成功或达到最大重试次数。
     *
     * @param task              需要执行的任务，可以是任意 Callable。
     * @param maxRetries        最大重试次数。达到后抛出异常。
     * @param initialInterval   起始间隔时间（毫秒）。
     * @param delayType         间隔类型。
     * @param maxInterval       最大间隔时间（毫秒）。
     * @param maxElapseTime     重试需要时间的最大值（毫秒）,若不大于0则不限制。
     * @param retryableExceptions 需要重试的异常, 若为空，则处理所有类型的异常。
     * @param <T>               执行的类型, 能返回任意类型
     * @return T 返回值
     * @throws Exception, RuntimeException 任务执行失败时抛出最后一个异常
     */
    public static <T> T retryOnException(Callable<T> task, int maxRetries, long initialInterval,
                                         RetryDelayType delayType, long maxInterval,
                                         long maxElapseTime,
                                         Class<? extends Exception> retryableExceptions) throws Exception {
        return retryInternal(task, maxRetries, initialInterval, delayType, maxInterval, maxElapseTime,
                retryableExceptions == null ? Collections.<Class<? extends Exception>>emptyList()
                        : Collections.<Class<? extends Exception>>singletonList(retryableExceptions));
    }

    @SuppressWarnings("unchecked") // 忽略类型转换警告
    public static <T> T retryInternal(Callable<T> task, int maxRetries, long initialInterval,
                                      RetryDelayType delayType, long maxInterval,
                                      long maxElapseTime,
                                      List<Class<? extends Exception>> retryableExceptions) throws Exception {
        long startTime = SystemClock.elapsedRealtime();
        Set<Class<?>> exceptionSet = new HashSet<>(retryableExceptions);
        Exception lastException = null;
        for (int retryCount = 0; retryCount < maxRetries; retryCount++) {
            try {
                // 检查已使用的时间是否超过最大限制
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                if (maxElapseTime > 0 && elapsedTime > maxElapseTime) {
                    break; // 超过时间限制，停止重试
                }
                return task.call(); // 尝试执行任务
            } catch (Exception e) {
                lastException = e; // 保存异常
            }
            // 判断是否需要重试
            if (!isRetryable(lastException, exceptionSet)) {
                // 异常不在重试异常列表中，直接抛出异常
                break;
            }
            // 判断是否需要重试
            if (retryCount < maxRetries - 1) {
                // 计算下次重试的延迟时间
                long delay = computeDelay(retryCount, initialInterval, maxInterval, delayType);

                if (maxElapseTime > 0) {
                    // 检查剩余时间是否足够进行下次重试
                    long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                    long remainingTime = maxElapseTime - elapsedTime;
                    if (remainingTime <= delay) {
                        Logger2.warnWithTag(TAG, "No time left for retry, " +
                                "attempt: " + (retryCount + 1) +
                                ", elapsed: " + TimeUtils.formatDuration(elapsedTime));
                        break; // 剩余时间不足，停止重试
                    }
                    Logger2.debugWithTag(TAG, "Task retry, " +
                            "attempt: " + (retryCount + 1) + "/" + maxRetries +
                            ", elapsed: " + TimeUtils.formatDuration(elapsedTime));
                }
                // 等待重试延迟
                TimeUnit.MILLISECONDS.sleep(delay);
            }
        }
        throw lastException == null ? new RuntimeException("No attempts made") : lastException;
    }

    /**
     * 判断异常是否需要重试
     *
     * @param clazz               目标异常
     * @param retryableExceptions 需要重试异常列表
     * @return 是否需要重试
     */
    public static boolean isRetryable(Exception clazz, Set<Class<?>> retryableExceptions) {
        if (retryableExceptions.isEmpty()) { // 如果没有指定需要重试的异常，则处理所有类型的异常
            return true;
        }
        for (Class<?> retryableException : retryableExceptions) {
            if (retryableException.isInstance(clazz)) {
                return true; // 异常在需要重试的异常列表中
            }
        }
        return false; // 异常不在需要重试的异常列表中
    }


}
