/*
 * Turns the stored config JSON into model lists with Gson. A malformed string is logged and yields
 * an empty list.
 */
package com.heytap.mcs.addition.category;

import app.log.McsLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppInfoParser {

    /**
     * Never returns null. A syntax error returns the empty list early, and a null parse result
     * (Gson gives one for empty input) leaves the list empty. Only JsonSyntaxException is caught.
     */
    public static List<AppInfo> parseAppInfoList(String responseJson) {
        Gson gson = new Gson();
        List<AppInfo> appInfoList = new ArrayList<>();
        AppInfo[] appInfos;
        try {
            appInfos = gson.fromJson(responseJson, AppInfo[].class);
        } catch (JsonSyntaxException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("parseAndGetAppInfoList: error" + e);
            }
            return appInfoList;
        }

        if (appInfos != null) {
            appInfoList.addAll(Arrays.asList(appInfos));
        }

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("parseAndGetAppInfoList: " + Arrays.toString(appInfos));
        }
        return appInfoList;
    }

    /**
     * Unlike parseAppInfoList, this passes Gson's result straight through, so it can be null. The
     * TypeToken keeps the element type CategoryChannelInfo, which a raw List.class would lose.
     */
    public static List<CategoryChannelInfo> parseCategoryChannelInfoList(String responseJson) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<CategoryChannelInfo>>() {
        }.getType();
        List<CategoryChannelInfo> channels;
        try {
            channels = gson.fromJson(responseJson, listType);
        } catch (JsonSyntaxException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("parseCategoryChannelInfoList: error");
            }
            return new ArrayList<>();
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debug("parseCategoryChannelInfoList: " + channels);
        }
        return channels;
    }
}
