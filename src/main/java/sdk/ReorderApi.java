/*
 * Declares the reorder call, which takes a non-null context and request and returns a result. It
 * is marked to run on a worker thread, not the main thread.
 */
package sdk;

import android.content.Context;

import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderRequest;
import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderResult;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

public interface ReorderApi {
    /**
     * 重排
     */
    @WorkerThread
    ReorderResult reorder(@NonNull Context context, @NonNull ReorderRequest request);

}
