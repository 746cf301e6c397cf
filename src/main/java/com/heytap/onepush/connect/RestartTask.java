/*
 * Runnable that calls NetworkListener.restoreConnection each time it is run.
 */
package com.heytap.onepush.connect;

/**
 * 网络变化后执行恢复操作
 */
public final class RestartTask implements Runnable {

    public RestartTask() {
    }

    public RestartTask(int flag) {
    }

    @Override
    public final void run() {
        NetworkListener.restoreConnection();
    }
}
