// Stand-in for com.oplus.pantanal.seedling.util.SeedlingTool, the client of the system's "seedling"
// card host, as on a device that has the host: cards and fluid cloud are supported. The host finds an
// app's card service among the app's providers, by a meta-data entry that names the intent's action and
// gives the card's service id, and calls that provider (a SeedlingCardListener) with its cards.
// sendSeedling START shows a card: create, update with the intent's data as a Bundle (a nested object as
// a Bundle, other values as strings), show, and answers 1 (shown); END hides and destroys the action's
// shown card whose instance id it names, or all of them when it names none. The host keeps each shown
// card's data, which updateAllCardData replaces. There is no screen and no intent engine here: card data
// and intelligent data are not drawn or acted on.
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
    }

    public void updateAllCardData(SeedlingCard card, String instanceId, JSONObject data, SeedlingCardOptions options,
                                  int updateType, INegativeFeedbackCallback callback) {
        Shown kept = shown.get(instanceId);
        if (kept != null) {
            kept.data = data;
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
        shown.put(instanceId, new Shown(card, intent.action, provider.authority, intent.data));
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
            if (card.action.equals(intent.action)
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

    private static ProviderInfo cardProvider(Context context, String action) {
        try {
            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (provider.metaData != null && provider.metaData.containsKey(action)) {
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
        final SeedlingCard card;
        final String action;
        final String authority;
        volatile JSONObject data;

        Shown(SeedlingCard card, String action, String authority, JSONObject data) {
            this.card = card;
            this.action = action;
            this.authority = authority;
            this.data = data;
        }
    }
}
