// Stand-in for com.oplus.pantanal.seedling.update.INegativeFeedbackCallback of the system's
// "seedling" card host: asks for replacement data when the user disables an entry of a card.
package com.oplus.pantanal.seedling.update;

import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

public interface INegativeFeedbackCallback {
    Pair<JSONObject, SeedlingCardOptions> requestDataOnDisableEntry(String entryId, Map<Pair<String, String>, Integer> disableEntryMap);
}
