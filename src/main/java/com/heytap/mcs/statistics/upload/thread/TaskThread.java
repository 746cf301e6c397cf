/*
 * Runs queued tasks one at a time on its own looper thread and quits once the queue stays empty
 * for an idle period. addTask queues work and schedules a new-task message. The handler drains the
 * queue through onTask, then schedules an idle message delayed by getIdleMillis. The idle message
 * quits the looper only if the queue is still empty, and adding a task cancels it.
 */
package com.heytap.mcs.statistics.upload.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public abstract class TaskThread<T> extends HandlerThread {

  protected static final int MSG_IDEL = 100;
  protected static final int MSG_NEW_TASK = 101;
  protected Handler mHandler;
  private volatile boolean mIsFinished;
  private Object mStateLock;
  protected Object mTaskLock = new Object();
  protected Queue<T> mTaskQueue = new LinkedList<T>();

  protected TaskThread(String name) {
    super(name);
    mStateLock = new Object();
  }

  private synchronized void exit() {
    boolean hasTask = hasTask();
    if (!isFinished() && !hasTask) {
      Looper looper = getLooper();
      if (looper != null) {
        setFinished(true);
        looper.quit();
        onFinishThread();
      }
    }
  }

  private boolean hasTask() {
    synchronized (mTaskLock) {
      return mTaskQueue != null && !mTaskQueue.isEmpty();

    }
  }

  private T pollTask() {
    synchronized (mTaskLock) {
      return mTaskQueue == null || mTaskQueue.isEmpty() ? null : mTaskQueue.poll();
    }
  }

  private void setFinished(boolean finish) {
    synchronized (mStateLock) {
      mIsFinished = finish;
    }
  }

  /**
   * start must have run first, since the handler used by onTaskAdded is created there.
   */
  public synchronized void addTask(T task, long delay) {
    if (isFinished()) {
      throw new IllegalThreadStateException("Thread has died.");
    }
    int count = addTask(task);
    onTaskAdded(count, delay);
  }

  protected boolean handleTaskMessage(Message msg) {
    switch (msg.what) {
      case MSG_IDEL:
        exit();
        break;
      case MSG_NEW_TASK:
        while (hasTask()) {
          T task = null;
          try {
            task = pollTask();
          } catch (Exception ignored) {
          }
          if (task != null) {
            onTask(task);
          }
          // Checked after each task so the idle timer starts once the queue is empty; a task added
          // meanwhile removes that idle message again.
          if (!hasTask()) {
            long idelMillis = getIdleMillis();
            mHandler.sendEmptyMessageDelayed(MSG_IDEL, idelMillis);
          }
        }
        break;
      default:
        return false;
    }
    return true;
  }

  public boolean isFinished() {
    synchronized (mStateLock) {
      return mIsFinished;
    }
  }

  protected abstract void onTask(T task);

  protected void onFinishThread() {
  }

  protected void onTaskAdded(int count, long delay) {
    if (count > 0) {

      if (mHandler.hasMessages(MSG_IDEL)) {
        mHandler.removeMessages(MSG_IDEL);
      }
      // Only one new-task message is kept pending, so a later delay is ignored: queue A with delay
      // 5000, then B with delay 0, and B still waits for A's message.
      if (!mHandler.hasMessages(MSG_NEW_TASK)) {
        mHandler.sendEmptyMessageDelayed(MSG_NEW_TASK, delay);
      }
    }
  }

  @Override
  public void start() {
    super.start();
    // getLooper waits until the thread has prepared its looper, so the handler is bound to this
    // thread.
    Looper looper = getLooper();
    mHandler = new Handler(looper, mCallback);
  }

  protected abstract long getIdleMillis();

  private Handler.Callback mCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      return handleTaskMessage(msg);
    }
  };

  /**
   * 将一个任务添加到队列中，如果返回-1则说明添加失败，否则返回队列长度。
   */
  private int addTask(T task) {
    synchronized (mTaskLock) {
      // Null tasks and duplicates, judged by equals, are rejected with -1, so onTaskAdded
      // schedules nothing.
      boolean wasAdded = task != null && !mTaskQueue.contains(task) && mTaskQueue.offer(task);
      return wasAdded ? mTaskQueue.size() : -1;
    }
  }
}
