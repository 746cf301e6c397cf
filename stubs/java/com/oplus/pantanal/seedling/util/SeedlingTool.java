// Stand-in for com.oplus.pantanal.seedling.util.SeedlingTool, the client of the system's "seedling"
// card host, as on a device that has the host: cards and fluid cloud are supported. The host finds an
// app's card service among the app's providers, by a meta-data entry that names the intent's action and
// gives the card's service id, and calls that provider (a SeedlingCardListener) with its cards.
// sendSeedling START shows a card: create, update with the intent's data as a Bundle (a nested object as
// a Bundle, other values as strings), show, and answers 1 (shown); END hides and destroys the action's
// shown card whose instance id it names, or all of them when it names none. updateIntelligentData with
// is_exited false shows a card of the params' service_id through the same card service (the provider with
// the card meta-data), under an instance id of the host's own: create, update with a Bundle whose initData
// is the params' intent_params.initData string, show; a later one for a shown card's service id and intent
// id updates that card; with is_exited true it hides and destroys it. The host keeps each shown card's
// data (an intelligent card's is its card data), which updateAllCardData replaces; with the milestone
// option the card, shown as the capsule (size 7), expands to show it (size 9) and folds back, each size
// change told to the card service. There is no screen here: card data is not drawn or acted on.
package com.oplus.pantanal.seedling.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;
import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum;
import com.oplus.pantanal.seedling.intelligent.IntelligentData;
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack;
import com.oplus.pantanal.seedling.update.INegativeFeedbackCallback;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.seedling.SeedlingCardListener;

public class SeedlingTool {
    public static final SeedlingTool INSTANCE = new SeedlingTool();

    /** The start of a card meta-data entry's name: an intent's action, whose value is the card's service id. */
    private static final String CARD_META_DATA = "pantanal.intent.";

    /** The shown cards by service instance id. */
    private final Map<String, Shown> shown = new ConcurrentHashMap<>();

    public static boolean isSupportSeedlingCard(Context context) {
        return true;
    }

    public static boolean isSupportFluidCloud(Context context) {
        return true;
    }

    public String genServiceInstanceId() {
        return UUID.randomUUID().toString();
    }

    public int sendSeedling(Context context, SeedlingIntent intent, IIntentResultCallBack callBack) {
        boolean done = intent.flag == SeedlingIntentFlagEnum.START ? show(context, intent) : end(context, intent);
        if (callBack != null) {
            callBack.onIntentResult(intent.action, intent.flag.ordinal(), done);
        }
        return done ? 1 : 0;
    }

    public void updateIntelligentData(Context context, IntelligentData data) {
        String serviceId = data.params.optString("service_id");
        String intentId = data.params.optString("intent_id");
        Shown kept = null;
        for (Shown card : shown.values()) {
            if (serviceId.equals(card.card.getServiceId()) && intentId.equals(card.intentId)) {
                kept = card;
            }
        }
        if (data.params.optBoolean("is_exited")) {
            Shown ended = kept;
            if (ended != null && shown.remove(ended.card.getServiceInstanceId(), ended)) {
                call(context, ended.authority, listener -> {
                    listener.onHide(context, ended.card);
                    listener.onDestroy(context, ended.card);
                });
            }
            return;
        }
        JSONObject intentParams = data.params.optJSONObject("intent_params");
        Bundle update = new Bundle();
        update.putString("initData", intentParams == null ? null : intentParams.optString("initData"));
        if (kept != null) {
            Shown card = kept;
            card.data = data.cardData;
            call(context, card.authority, listener -> listener.onCardUpdate(context, card.card, update));
            return;
        }
        ProviderInfo provider = cardProvider(context, null);
        if (provider == null) {
            return;
        }
        SeedlingCard card = new SeedlingCard(serviceId, genServiceInstanceId(), SeedlingHostEnum.StatusBar);
        shown.put(card.getServiceInstanceId(), new Shown(context, card, null, intentId, provider.authority, data.cardData));
        call(context, provider.authority, listener -> {
            listener.onCardCreate(context, card);
            listener.onCardUpdate(context, card, update);
            listener.onShow(context, card);
        });
    }

    public void updateAllCardData(SeedlingCard card, String instanceId, JSONObject data, SeedlingCardOptions options,
                                  int updateType, INegativeFeedbackCallback callback) {
        Shown kept = shown.get(instanceId);
        if (kept != null) {
            kept.data = data;
            if (options.isMilestone()) {
                // The capsule (size 7) expands (size 9) to show the milestone, then folds back.
                call(kept.context, kept.authority, listener -> {
                    listener.onSizeChanged(kept.context, kept.card, 7, 9);
                    listener.onSizeChanged(kept.context, kept.card, 9, 7);
                });
            }
        }
    }

    /** The data of each shown card, by its instance id. */
    public Map<String, JSONObject> getShownCardData() {
        Map<String, JSONObject> data = new HashMap<>();
        shown.forEach((instanceId, card) -> data.put(instanceId, card.data));
        return data;
    }

    private boolean show(Context context, SeedlingIntent intent) {
        ProviderInfo provider = cardProvider(context, intent.action);
        if (provider == null) {
            return false;
        }
        String instanceId = intent.isSupportMultiInstance() && intent.getServiceInstanceId() != null
                ? intent.getServiceInstanceId() : genServiceInstanceId();
        SeedlingCard card = new SeedlingCard(String.valueOf(provider.metaData.get(intent.action)), instanceId,
                SeedlingHostEnum.StatusBar);
        shown.put(instanceId, new Shown(context, card, intent.action, null, provider.authority, intent.data));
        call(context, provider.authority, listener -> {
            listener.onCardCreate(context, card);
            listener.onCardUpdate(context, card, toBundle(intent.data));
            listener.onShow(context, card);
        });
        return true;
    }

    private boolean end(Context context, SeedlingIntent intent) {
        boolean ended = false;
        for (Shown card : shown.values()) {
            String instanceId = card.card.getServiceInstanceId();
            if (intent.action.equals(card.action)
                    && (intent.getServiceInstanceId() == null || intent.getServiceInstanceId().equals(instanceId))
                    && shown.remove(instanceId, card)) {
                call(context, card.authority, listener -> {
                    listener.onHide(context, card.card);
                    listener.onDestroy(context, card.card);
                });
                ended = true;
            }
        }
        return ended;
    }

    /** The app's card service: the provider whose meta-data names the action, or any card's when action is null. */
    private static ProviderInfo cardProvider(Context context, String action) {
        try {
            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (provider.metaData != null && (action != null ? provider.metaData.containsKey(action)
                            : provider.metaData.keySet().stream().anyMatch(key -> key.startsWith(CARD_META_DATA)))) {
                        return provider;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no card service
        }
        return null;
    }

    private static void call(Context context, String authority, Consumer<SeedlingCardListener> callback) {
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority)) {
            callback.accept((SeedlingCardListener) client.getLocalContentProvider());
        }
    }

    private static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.opt(key);
                if (value instanceof JSONObject) {
                    bundle.putBundle(key, toBundle((JSONObject) value));
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        }
        return bundle;
    }

    private static class Shown {
        final Context context;
        final SeedlingCard card;
        final String action;
        final String intentId;
        final String authority;
        volatile JSONObject data;

        Shown(Context context, SeedlingCard card, String action, String intentId, String authority, JSONObject data) {
            this.context = context;
            this.card = card;
            this.action = action;
            this.intentId = intentId;
            this.authority = authority;
            this.data = data;
        }
    }
}
