/*
 * Reorders each upload batch's items through the CSC SDK on a background thread while a
 * main-handler timer races the reply. The timer runnable and the SDK callback each check the
 * other's flag and set their own under the task lock. Whichever gets there first wins: the
 * listener receives either onTimeout, or onResult or onProgress, but not both. Subclasses convert
 * a successful response into typed results and may opt in to saving it.
 */
package reorder;

import android.content.Context;

import app.log.McsLog;
import app.threading.DelayedRunnable;
import app.threading.MainHandler;

import com.heytap.mcs.utils.ThreadUtils;
import com.opos.csc.api.CSCSDK;
import com.opos.csc.api.params.ReorderReq;
import com.opos.csc.api.params.ReorderResp;
import com.opos.csc.api.params.ReqAdEntity;

import java.util.ArrayList;
import java.util.List;

import upload.batch.UploadBatch;
import upload.batch.UploadItem;
import upload.batch.UploadScheduler;
import upload.batch.UploadScheduler.UploadListener;

/**
 * 广告重排序任务(实现某个提交策略)
 *
 * @param <T> UploadItem类型
 */
public abstract class AdReorderTask<T extends UploadItem> implements UploadScheduler {
    /**
     * Set only by the timer runnable, under the task lock; once true, the SDK callback returns
     * without notifying the listener.
     */
    public volatile boolean timedOut = false;
    /**
     * Set under the task lock once a reorder result has been accepted; the timeout then does nothing.
     */
    private boolean resultClaimed = false;
    /**
     * Replaced on every schedule call; cancelTimeout resets whichever timer is current.
     */
    public DelayedRunnable timeout;

    @Override
    public void schedule(final Context context, final UploadBatch batch, final UploadListener listener) {
        // 设置超时
        timeout = new DelayedRunnable(MainHandler.MAIN_HANDLER, new Runnable() {
            @Override
            public void run() {
                synchronized (AdReorderTask.this) {
                    // The callback has already claimed the result, so the timer must stay silent.
                    if (resultClaimed) {
                        return;
                    }
                    timedOut = true;
                }
                // Runs outside the lock, so the listener's work does not hold the task monitor.
                listener.onTimeout();
            }
        });
        // The timer starts before the sort work is queued, so any time spent waiting in the
        // executor counts against the limit.
        timeout.schedule(getTimeoutMillis());

        ThreadUtils.executeSort(new Runnable() {
            @Override
            public void run() {
                // 构建重排请求
                final List<UploadItem> batchItems = batch.getItems();
                // The batch count is sent as the trigger action and the app id as the experiment
                // item id.
                int triggerAction = batch.getCount();
                String expItemId = batch.getAppId();

                ArrayList<ReqAdEntity> reqAdEntityList = new ArrayList<>();
                for (UploadItem item : batchItems) {
                    // Each item's key becomes the content id and its data the business extension,
                    // keeping batch order.
                    ReqAdEntity reqAdEntity = new ReqAdEntity.Builder().setContentId(item.getKey()).setBizExt(item.getData()).build();
                    reqAdEntityList.add(reqAdEntity);
                }
                ReorderReq reorderReq = new ReorderReq.Builder().setReqAdEntityList(reqAdEntityList)
                        .setExpItemId(expItemId).setTriggerAction(triggerAction).build();
                McsLog.debugTagged(getTag(), "reorderReq:" + reorderReq.toString());

                // 调用重排序
                CSCSDK.getInstance().reorder(context, reorderReq, (code, msg, reorderResp) -> {
                    McsLog.debugTagged(getTag(), "reorder code:" + code + " msg:" + msg + " reorderResp:" + reorderResp);
                    // 已超时则忽略结果
                    synchronized (AdReorderTask.this) {
                        if (timedOut) {
                            McsLog.debugTagged(getTag(), "reorder timeout");
                            return;
                        }
                        // This claim and the timer's timedOut write are ordered by the same lock,
                        // so only one side can reach the listener.
                        resultClaimed = true;
                    }
                    cancelTimeout();

                    // Any nonzero code goes to onProgress with that code, not to onTimeout.
                    if (code == 0) {
                        if (shouldSaveResponse()) {
                            saveResponse(reorderResp);
                        }
                        List<T> results = buildResult(batchItems, reorderResp);
                        listener.onResult(results);
                    } else {
                        listener.onProgress(code);
                    }
                });
            }
        });
    }

    public final void cancelTimeout() {
        // Does nothing when schedule has not yet created a timer.
        if (timeout != null) {
            timeout.reset();
        }
    }

    /**
     * 排序结果构建
     */
    public abstract List<T> buildResult(List<UploadItem> batchItems, ReorderResp reorderResp);

    /**
     * @return true表示需要保存相关信息，需重写saveResponse方法，默认为false
     */
    public boolean shouldSaveResponse() {
        // With the default false, saveResponse is never called.
        return false;
    }

    /**
     * 保存信息
     */
    public void saveResponse(ReorderResp reorderResp) {
    }

    /**
     * @return log tag
     */
    public abstract String getTag();

    public long getTimeoutMillis() {
        // 30 000 ms unless a subclass overrides it.
        return 30 * 1000; //超时30s
    }
}
