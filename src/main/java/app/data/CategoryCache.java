package app.data;

import android.content.Context;
import android.net.Uri;

/**
 * Opens the pages of the market that predates OAPS through its launch activity, the request
 * carried in the uri's query.
 */
public class CategoryCache {

    public static boolean launchDetailById(Context context, long appId, boolean installNow, boolean fromProxy, int pageId) {
        // The id goes in as its decimal string, so 42 becomes "42" under OUT_PID_KEY.
        return launch(context, RouteConstants.SOURCE_APP_DETAIL, RouteConstants.OUT_PID_KEY, String.valueOf(appId),
                installNow, fromProxy, pageId);
    }

    public static boolean launchDetailByPackage(Context context, String pkgName, boolean installNow, boolean fromProxy, int pageId) {
        return launch(context, RouteConstants.SOURCE_APP_DETAIL, RouteConstants.OUT_PACKAGE_NAME_KEY, pkgName,
                installNow, fromProxy, pageId);
    }

    public static boolean launchSearch(Context context, String keyword, String from, int pageId) {
        Uri.Builder builder = page(RouteConstants.SOURCE_SEARCH_RESULT, pageId)
                .appendQueryParameter(ParamKeys.KW, keyword).appendQueryParameter(ParamKeys.FROM, from);
        return MarketLauncher.launchMarketActivity(context, builder.build().toString());
    }

    public static boolean launchHome(Context context) {
        return MarketLauncher.launchMarketActivity(context,
                page(RouteConstants.SOURCE_MAIN_MENU, RouteConstants.PAGE_ID_4).build().toString());
    }

    public static boolean launch(Context context, String source, String key, String value, boolean installNow,
                                 boolean fromProxy, int pageId) {
        // Each flag becomes one of two constant values: true picks VALUE_1 and false picks
        // VALUE_2, for the start-download entry and the operator-type entry alike.
        Uri.Builder builder = page(source, pageId).appendQueryParameter(key, value)
                .appendQueryParameter(RouteConstants.OUT_START_DOWNLOAD_KEY, installNow ? RouteConstants.VALUE_1 : RouteConstants.VALUE_2)
                .appendQueryParameter(RouteConstants.OUT_OPERATOR_TYPE_KEY, fromProxy ? RouteConstants.VALUE_1 : RouteConstants.VALUE_2);
        return MarketLauncher.launchMarketActivity(context, builder.build().toString());
    }

    public static Uri.Builder page(String source, int pageId) {
        // The intent-from entry is appended here, so it comes first in every query, ahead of the
        // entries that callers append.
        return new Uri.Builder().scheme("oaps").authority("mk_op").path(source)
                .appendQueryParameter(RouteConstants.OUT_INTENT_FROM_KEY, String.valueOf(pageId));
    }
}
