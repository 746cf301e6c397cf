package push.task2;

/**
 * 继承自 java.lang.Runnable 接口。该接口定义了 run() 方法，用于执行任务的具体逻辑。
 */
public interface PushRunnable extends Runnable {
}
