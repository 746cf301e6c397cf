/*
 * Screens incoming push messages for the seedling count-down path and forwards the ones that
 * qualify. accept runs a fixed chain of gates: message type, fluid feature support, the app's
 * brand switch, whether both actions can run, the message kind, and the trace id plus count-down
 * info. The support, switch and action gates log a "push_no_broadcast" statistic with a reason
 * when they fail. Messages that pass go through postCountDown to CountDownMessageHandler on the
 * main thread. Callers share one instance through getInstance.
 */
package app.push.seedling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CountDownInfo;
import com.heytap.mcs.taldalor.model.message.SeedlingMessage;

import app.callkit.CountDownMessageHandler;
import app.log.McsLog;
import app.notification.LogHelper;
import app.openid.OpenIdInfo;
import app.push.notify.StatisticEventBuilder;
import push.task.MessageFilter;
import actions.ActionFactory;

public class SeedlingMessageHandler implements MessageFilter {

    public static final String logTag = "b";

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread called
     * accept.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final String countDownType = "COUNT_DOWN";

    /**
     * JVM class-initialization rules mean INSTANCE is created the first time the holder is
     * touched, which is the first getInstance call.
     */
    public static class InstanceHolder {
        public static SeedlingMessageHandler INSTANCE = new SeedlingMessageHandler();

    }

    public SeedlingMessageHandler(AccessMarker marker) {
        this();
    }

    public static SeedlingMessageHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Unlike postCountDown, this calls the count-down handler right away on the caller's thread,
     * with no event-type check.
     */
    public static void dispatchMessage(String packageName, SeedlingMessage seedlingMessage) {
        CountDownMessageHandler.processMessage(packageName, seedlingMessage);
    }

    @Override
    public boolean accept(Context context, BaseMessage2 baseMessage2) {
        if (!(baseMessage2 instanceof SeedlingMessage)) {
            McsLog.warnTagged(logTag, "process: message is null");
            return false;
        }
        if (!isSeedlingSupported()) {
            McsLog.warnTagged(logTag, "process: Seedling cloud is not supported");
            OplusStatistics.onCommon(context,
                    new EventModel.Builder(context).baseInfo(baseMessage2).eventName("push_no_broadcast")
                    .appendKey("no_show_type", "seedling_not_support").create());
            return false;
        }
        // The switch is looked up by the message's app id, so each app is gated on its own.
        if (!com.heytap.mcs.liquid.config.LiquidSettingSwitchManager.getInstance().isBrandSwitchOpen(baseMessage2.getAppId())) {
            OplusStatistics.onCommon(context,
                    new EventModel.Builder(context).baseInfo(baseMessage2).eventName("push_no_broadcast")
                    .appendKey("no_show_type", "liquid_switch_not_opened").create());
            return false;
        }
        SeedlingMessage seedlingMessage = (SeedlingMessage) baseMessage2;
        if (!checkJumpPageLegality(context, seedlingMessage)) {
            McsLog.warnTagged(logTag, "process: checkMessageJumpPageLegality failed");
            return false;
        }
        if (isSeedlingMessage(baseMessage2)) {
            // Both the trace id and the count-down info must be present. An empty trace id is
            // rejected just like a null one.
            if (TextUtils.isEmpty(seedlingMessage.getSeedlingTraceId()) || seedlingMessage.getCountDownInfo() == null) {
                McsLog.warnTagged(logTag, "process: SeedlingMessage or CountDownInfo is null");
                return false;
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(logTag, "dealSeedlingMessage");
            }
            postCountDown(baseMessage2.getAppId(), seedlingMessage);
            return true;
        }
        return false;
    }

    /**
     * Legal only when the count-down info has both an action and an end action and ActionFactory
     * reports both as executable; a missing one counts as illegal. An illegal result records an
     * "action_illegal" statistic tagged with the OpenIdInfo client id. A null message or null
     * count-down info returns false with no statistic.
     */
    public final boolean checkJumpPageLegality(Context context, SeedlingMessage seedlingMessage) {
        boolean legal = false;
        if (seedlingMessage == null || seedlingMessage.getCountDownInfo() == null) {
            McsLog.warnTagged(logTag, "checkMessageJumpPageLegality: message or CountDownInfo is null");
            return false;
        }
        CountDownInfo countDownInfo = seedlingMessage.getCountDownInfo();
        ActionInfo action = countDownInfo.getAction();
        ActionInfo endAction = countDownInfo.getEndAction();
        if (action != null && endAction != null) {
            boolean actionExecutable = ActionFactory.isExecutable(context, action);
            boolean endActionExecutable = ActionFactory.isExecutable(context, endAction);
            if (actionExecutable && endActionExecutable) {
                legal = true;
            }
        }
        if (!legal) {
            EventModel.Builder builder = new EventModel.Builder(context).baseInfo(seedlingMessage);
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context,
                    StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId, "push_no_broadcast")
                    .appendKey("no_show_type", "action_illegal").create());
        }
        return legal;
    }

    public final boolean isSeedlingMessage(BaseMessage2 baseMessage2) {
        // The kind must equal 4198 exactly; any other kind makes accept return false.
        return baseMessage2.getMessageKind() == 4198;
    }

    public final boolean isSeedlingSupported() {
        boolean supported = com.heytap.mcs.liquid.config.LiquidSettingSwitchManager.getInstance().isFluidFeatureSupported();
        // The flag is logged only when logging is enabled, so nothing is built otherwise.
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("checkSeedlingSupported: isSupported = ", supported, logTag);
        }
        return supported;
    }

    public final void postCountDown(final String packageName, final SeedlingMessage seedlingMessage) {
        // Calling equals on the constant means a null event type gives false rather than throwing.
        if (seedlingMessage == null || !countDownType.equals(seedlingMessage.getEventType())) {
            return;
        }
        // Posting defers the work, so accept returns before CountDownMessageHandler runs.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                CountDownMessageHandler.processMessage(packageName, seedlingMessage);
            }
        });
    }

    public SeedlingMessageHandler(int unused) {
    }

    public SeedlingMessageHandler() {
    }
}
