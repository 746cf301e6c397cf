/*
 * Adapts a LiquidTaskInfoModel to CardContentProvider by forwarding each getter to one model
 * field: the id comes from the countdown, the name from the title, the content from the
 * description and the summary from the icon URI rendered as text.
 */
package push.message;

import app.seedling.CardContentProvider;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

public class LiquidTaskInfoWrapper implements CardContentProvider {
    public final LiquidTaskInfoModel taskInfo;

    public LiquidTaskInfoWrapper(LiquidTaskInfoModel taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public String getId() {
        return taskInfo.getCountDown();
    }

    @Override
    public String getName() {
        return taskInfo.getTitle();
    }

    @Override
    public String content() {
        return taskInfo.getDesc();
    }

    @Override
    public String getSummary() {
        return taskInfo.getIconUri().toString();
    }
}
