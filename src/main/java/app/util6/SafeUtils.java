/*
 * Runs tasks on a caller-supplied executor with a time limit, and wraps suppliers so failures or
 * nulls fall back to a default.
 */
package app.util6;

import util.functional.Supplier2;

import app.log3.Logger2;
import timing.TimeUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SafeUtils {
    
    public static final String TAG = "SafeUtils";

    public static <T> T runWithTimeout(
            ExecutorService executor,
            Callable<T> task,
            long timeoutMs,
            String label) throws Exception{
        // Always interrupts the worker thread when the task is cancelled on timeout or
        // interruption.
        return runWithTimeoutAndCancel(executor,task,timeoutMs,label,true);
    }

    public static <T> T runWithTimeoutAndCancel(
            ExecutorService executor,
            Callable<T> task,
            long timeoutMs,
            String label,
            boolean interrupt) throws Exception{
        // Timing starts before submit, so the reported duration includes any time the task waited
        // in the executor queue. A RejectedExecutionException from submit happens outside the try
        // and propagates without logging.
        long startTime = System.currentTimeMillis();
        Future<T> future = executor.submit(task);
        try {
            // Blocks the calling thread for up to timeoutMs.
            T result = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            long duration = System.currentTimeMillis() - startTime;
            Logger2.debugWithTag(TAG,label + " completed in " + TimeUtils.formatDuration(duration));
            return result;
            
        } catch (TimeoutException e) {
            // The task is cancelled before rethrowing so it does not keep running unobserved. A
            // new TimeoutException carrying the label and elapsed time replaces the original,
            // without chaining it.
            future.cancel(interrupt);
            long duration = System.currentTimeMillis() - startTime;
            TimeoutException timeoutEx = new TimeoutException(
                label + " timeout after " + TimeUtils.formatDuration(duration));
            throw timeoutEx;
            
        } catch (InterruptedException e) {
            // Here the calling thread was interrupted while waiting; the task is cancelled and a
            // relabelled InterruptedException is thrown in place of the original.
            future.cancel(interrupt);
            long duration = System.currentTimeMillis() - startTime;
            InterruptedException interruptedEx = new InterruptedException(
                label + " interrupted after " + TimeUtils.formatDuration(duration));
            throw interruptedEx;
            
        } catch (Exception e) {
            // Covers an ExecutionException holding the task's own failure, and a
            // CancellationException. No cancel is attempted; the exception is logged and rethrown
            // unchanged.
            long duration = System.currentTimeMillis() - startTime;
            Logger2.errorWithTagAndCausePlain(TAG,label + " failed after " + TimeUtils.formatDuration(duration),e);
            throw e;
        }
    }

    /**
     * Both a null result and any exception from the supplier yield defaultValue; exceptions are
     * swallowed without logging.
     */
    public static <T> T getOrDefault(Supplier2<T> supplier,T defaultValue){
        T result = defaultValue;
        try{
            T value = supplier.get();
            if(value != null){
                result = value;
            }
        }catch(Exception throwable) {
            // failures fall back to the default value
        }
        return result;
    }
    public static <T> T get(Supplier2<T> supplier) {
        return getOrDefault(supplier,null);
    }

    public static long nowMillis(){
        return System.currentTimeMillis();
    }

}
