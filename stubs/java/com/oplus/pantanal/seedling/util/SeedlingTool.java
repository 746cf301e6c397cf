// Stand-in for com.oplus.pantanal.seedling.util.SeedlingTool, the client of the system's "seedling"
// card host. No card host runs off the device, so cards and fluid cloud are unsupported, nothing is
// delivered and sendSeedling answers 0 (not shown).
package com.oplus.pantanal.seedling.util;

import android.content.Context;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.intelligent.IntelligentData;
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack;
import com.oplus.pantanal.seedling.update.INegativeFeedbackCallback;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import java.util.UUID;

import org.json.JSONObject;

public class SeedlingTool {
    public static final SeedlingTool INSTANCE = new SeedlingTool();

    public static boolean isSupportSeedlingCard(Context context) {
        return false;
    }

    public static boolean isSupportFluidCloud(Context context) {
        return false;
    }

    public String genServiceInstanceId() {
        return UUID.randomUUID().toString();
    }

    public int sendSeedling(Context context, SeedlingIntent intent, IIntentResultCallBack callBack) {
        if (callBack != null) {
            callBack.onIntentResult(intent.action, intent.flag.ordinal(), false);
        }
        return 0;
    }

    public void updateIntelligentData(Context context, IntelligentData data) {
    }

    public void updateAllCardData(SeedlingCard card, String instanceId, JSONObject data, SeedlingCardOptions options,
                                  int updateType, INegativeFeedbackCallback callback) {
    }
}
