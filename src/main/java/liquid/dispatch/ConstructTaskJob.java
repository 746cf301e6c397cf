/*
 * Job that builds and dispatches one task from its model through the manager singleton. A null
 * model makes run return without doing anything.
 */
package liquid.dispatch;

import android.content.Context;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

public class ConstructTaskJob implements LiquidJob {
    public static final String TAG = "o";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    public static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
    public final Context context;
    public LiquidTaskInfoModel model;

    /**
     * 构造函数
     */
    public ConstructTaskJob(Context context, LiquidTaskInfoModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public void run() {
        if (model == null) {
            return;
        }

        LiquidTaskManager.getInstance().constructAndDispatch(model);
    }
}
