/*
 * Reacts to connectivity broadcasts off the receiver's thread, stopping early if McsGuard refuses
 * use or the intent is null. Before the app is initialized it only restarts AppLifecycleManager
 * when NetworkUtil reports a real change. Otherwise, under a wake lock, it refreshes the push
 * client's context, logs IPs and the network name, refreshes NetworkUtil and notifies
 * PushClientManager. When a network is available it also uploads agent statistics, notifies
 * SmsPushManager, and restarts the lifecycle if the app still reports itself uninitialized.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.heytap.mcs.McsGuard;
import com.heytap.mcs.api.network.NetworkUtil;
import com.heytap.mcs.application.AppLifecycleManager;
import com.heytap.mcs.McsApplication;
import com.heytap.mcs.base.executors.TaskExecutor;
import com.heytap.mcs.client.PushClientManager;
import com.heytap.mcs.httpdns.HttpDnsHelper;
import com.heytap.mcs.log.ClientLog;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.pushchannel.ltp.SmsPushManager;
import com.heytap.mcs.statistics.agent.AgentManager;
import com.heytap.mcs.utils.WakeLockUtil;

public class NetReceiver extends BroadcastReceiver {

        /**
         * 网络变化时的处理
         */
        private void handleNetworkChange(Context context) {
            // The lock is taken before the try, so the finally releases it even if any later step
            // throws.
            WakeLockUtil.acquire(context.getApplicationContext());
            try {
            PushClientManager.getInstance().updateContext(context.getApplicationContext());
            ClientLog.record("client ip address", HttpDnsHelper.getClientIp());
            ClientLog.record("statistic ip address", HttpDnsHelper.getStatisticIp());
            ClientLog.record("client", "network change:" + NetworkUtil.getNetworkName(context));
            NetworkUtil.refreshNetworkInfo(context);
            PushClientManager.getInstance().onNetworkChanged();
            NetworkUtil.setNetworkState(NetworkUtil.getNetworkState());
            if (NetworkUtil.isNetworkAvailable(context)) {
                AgentManager.getInstance().upload(context, 0, "allAgent");
                Logger.info("SmsPushManager network change");
                SmsPushManager.getInstance().onNetworkChange();
                // Initialization is read again here instead of trusting the check in onReceive;
                // release before start restarts the lifecycle from a clean state.
                if (!McsApplication.isInitialized()) {
                    AppLifecycleManager.getInstance().release();
                    AppLifecycleManager.getInstance().start();
                }
            }
            } finally {
                WakeLockUtil.release();
            }
        }

        private void handleNetworkSwitch(Context context) {
            // Restarts only when NetworkUtil reports that the network really changed, so repeated
            // broadcasts for the same network cause no restart.
            if (NetworkUtil.isNetworkChanged(context)) {
                AppLifecycleManager.getInstance().release();
                AppLifecycleManager.getInstance().start();
            }
        }

        @Override
        public void onReceive(final Context context, final Intent receivedIntent) {
            // Both context and intent are captured as finals and used later on a TaskExecutor
            // thread.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean canUse = McsGuard.canUse(context);
                    if (!canUse) {
                        Logger.warn("NetReceiver-MCS is not in use due to crash many times !");
                        return;
                    }
                    if (receivedIntent == null) {
                        return;
                    }
                    final String action = receivedIntent.getAction();
                    Logger.info("NetReceiver--action:" + action);
                    try {
                        // A null action is mapped to the empty string because a switch on a null
                        // String throws NullPointerException; the empty string matches no case, so
                        // nothing is done.
                        switch (action == null ? "" : action) {
                            case ConnectivityManager.CONNECTIVITY_ACTION:
                                if (!McsApplication.isInitialized()) {
                                    handleNetworkSwitch(context);
                                } else {
                                    handleNetworkChange(context);
                                }
                                break;
                        }


                    } catch (Exception e) {
                        // Failures from either handler are only logged, so the runnable always
                        // ends normally.
                        Logger.info("NetReceiver--error:" + e);
                    }

                }
            });
        }
    }
