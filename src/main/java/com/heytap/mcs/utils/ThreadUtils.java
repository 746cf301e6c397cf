/*
 * Holds the app's shared thread pools and handlers and thin wrappers that post work to them.
 * Single-thread executors run their tasks one at a time in submission order. The worker handler is
 * created on first use and is shared by all later posts and removals.
 */
package com.heytap.mcs.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import threading.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

  /**
   * Up to five tasks run at once; a sixth waits in the pool's queue.
   */
  public static final ExecutorService FIXED_POOL = Executors
      .newFixedThreadPool(5, new NamedThreadFactory("McsFixedPool"));
  /**
   * Each single-thread executor keeps its own tasks in order, but tasks on different executors can
   * overlap.
   */
  public static final ExecutorService DISPATCH_EXECUTOR = Executors
      .newSingleThreadExecutor(new NamedThreadFactory("McsDispatch"));
  public static final ExecutorService DB_WRITE_EXECUTOR = Executors
      .newSingleThreadExecutor(new NamedThreadFactory("McsWriteDB"));
  public static final ExecutorService SINGLE_EXECUTOR = Executors
      .newSingleThreadExecutor(new NamedThreadFactory("McsSingle"));
  public static final ExecutorService CLIENT_EXECUTOR = Executors
      .newSingleThreadExecutor(new NamedThreadFactory("McsClient"));
  public static final ExecutorService SORT_EXECUTOR = Executors
      .newSingleThreadExecutor(new NamedThreadFactory("McsSort"));
  public static final ExecutorService NOTI_SNAP_EXECUTOR = Executors
      .newFixedThreadPool(3, new NamedThreadFactory("McsNotiSnap"));
  /**
   * With zero core threads and an unbounded queue, the pool starts at most one thread when a task
   * arrives and it has no threads. Tasks queue in order, and with a zero keep-alive an idle thread
   * ends.
   */
  public static final ThreadPoolExecutor SCATTER_EXECUTOR = new ThreadPoolExecutor(0, 1,
      0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("McsScatter"));
  public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
  /**
   * Null until the first postWorkerDelayed call; volatile so removeWorkerCallbacks, which does not
   * lock, sees the assigned handler.
   */
  public static volatile Handler workerHandler;

  public static void executeFixed(Runnable myRunnable) {
    FIXED_POOL.execute(myRunnable);
  }

  public static void executeClient(Runnable myRunnable) {
    CLIENT_EXECUTOR.execute(myRunnable);
  }

  public static void executeNotiSnap(Runnable myRunnable) {
    NOTI_SNAP_EXECUTOR.execute(myRunnable);
  }

  public static void postWorker(Runnable task) {
    postWorkerDelayed(task, 0);
  }

  /**
   * Synchronized so concurrent first calls create only one HandlerThread.
   */
  public static synchronized void postWorkerDelayed(Runnable task, long delayMillis) {
    if (workerHandler == null) {
      final HandlerThread workHandlerThread = new HandlerThread("HandlerThread");
      workHandlerThread.start();
      // getLooper waits until the thread has prepared its looper and returns null if the thread is
      // not alive, in which case tasks run on the main looper instead.
      Looper looper = workHandlerThread.getLooper();
      if (looper != null) {
        workerHandler = new Handler(workHandlerThread.getLooper());
      } else{
        workerHandler = new Handler(Looper.getMainLooper());
      }
    }
    workerHandler.postDelayed(task, delayMillis);
  }

  public static void postToMain(Runnable task) {
    MAIN_HANDLER.post(task);
  }

  public static void executeScatter(Runnable myRunnable) {
    SCATTER_EXECUTOR.execute(myRunnable);
  }

  public static void executeSingle(Runnable myRunnable) {
    SINGLE_EXECUTOR.execute(myRunnable);
  }

  public static void executeDispatch(Runnable myRunnable) {
    DISPATCH_EXECUTOR.execute(myRunnable);
  }

  public static void executeSort(Runnable myRunnable) {
    SORT_EXECUTOR.execute(myRunnable);
  }

  public static void executeDbWrite(Runnable myRunnable) {
    DB_WRITE_EXECUTOR.execute(myRunnable);
  }

  public static ExecutorService getFixedPool() {
    return FIXED_POOL;
  }

  /**
   * 移除runnable，如果在队列中的话
   */
  public static void removeWorkerCallbacks(Runnable runnable) {
    // Does nothing if no task has been posted yet, since the handler does not exist then.
    if (workerHandler != null && runnable != null && workerHandler.hasCallbacks(runnable)) {
      workerHandler.removeCallbacks(runnable);
    }
  }

  public static <T> Future<T> submitFixed(Callable<T> task){
    // Unlike executeFixed, an exception thrown by the task is kept in the returned Future and
    // surfaces from get.
    return FIXED_POOL.submit(task);
  }
}
