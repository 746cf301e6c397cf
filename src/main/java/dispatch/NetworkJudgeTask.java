/*
 * Checks network connectivity once when run and reports the result to a listener;
 * NetworkJudgeAdapter turns the inherited ErrorCallback methods into no-ops, so callers implement
 * only onNetworkChecked.
 */
package dispatch;

import android.content.Context;

import app.callback2.ErrorCallback;
import app.log.McsLog;
import app.network2.NetworkUtil;
import push.task2.PushRunnable;

public class NetworkJudgeTask implements PushRunnable {

    public static final String TAG = "h";

    /**
     * 请求回调
     */
    public final NetworkJudgeAdapter listener;
    /**
     * context
     */
    public final Context context;

    public NetworkJudgeTask(Context applicationContext, NetworkJudgeAdapter networkJudgeListener) {
        this.listener = networkJudgeListener;
        // Keeping the application context rather than the caller's stops a queued task from
        // holding a short-lived context.
        this.context = applicationContext.getApplicationContext();
    }

    @Override
    public void run() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "run() do NetWorkConnectJudgeTask deal .");
        }
        boolean connected = NetworkUtil.isNetworkConnected(context);
        NetworkJudgeListener judgeListener = listener;
        // A null listener is allowed; the check still runs but nothing is reported.
        if (null != judgeListener) {
            judgeListener.onNetworkChecked(connected);
        }
    }

    public interface NetworkJudgeListener extends ErrorCallback<Boolean> {
        void onNetworkChecked(boolean isConnected);
    }

    public abstract static class NetworkJudgeAdapter implements NetworkJudgeListener {
        public NetworkJudgeAdapter() {
        }

        @Override
        public void onLocalCacheResult(Boolean aBoolean) {
        }

        @Override
        public void onFailure(String errorMessage) {
        }

        @Override
        public void onErrorCode(int code, String msg) {
        }

        /**
         * The int argument is ignored; this behaves like the no-argument constructor.
         */
        public NetworkJudgeAdapter(int type) {
        }
    }
}
