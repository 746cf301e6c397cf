/*
 * Routes requests to the "gc" target over "oaps". Each entry point first asks AppLauncher whether
 * the target supports the path or the action url. It then either fills a parameter map and
 * launches, or reports failure through the CursorMapper callback. Most methods build an
 * AppLauncher.Builder with the same fixed target and action, add their own callback path, an
 * optional package name and the caller's extra parameters, then call build().launch(). queryOrder
 * is the only synchronous call: it reads its result straight from the map the launcher returns.
 * The dispatch methods parse an action url instead, and two of them register a host callback with
 * a content provider before launching.
 */
package app.launch2;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.cursor.CursorMapper;
import app.data.ParamParser;
import app.data.PathWhitelist;
import app.params.AltSignatureMapReader;
import app.params.AppIdInjector;
import app.params.CommonParams;
import app.util7.MetaDataUtils;
import app.util7.PackageChecker;

import com.fenrenia.oaps.api.host.callback.IHostCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields, so calls share no state; every call builds its own map
 * or builder from scratch.
 */
public class OapsRouter {

    /**
     * Shared failure path for the callback-based methods. It hands the callback a fresh row whose
     * intValue is -9, the same value queryOrder puts in its returned row when the path is
     * unsupported.
     */
    public static void reportFailure(CursorMapper callback) {
        CursorMapper.RowValues result = new CursorMapper.RowValues(0);
        // Only intValue is set here; the other row fields keep whatever the RowValues constructor
        // gives them.
        result.intValue = -9;
        callback.populate(result);
    }


    // ==================== 订单相关 ====================

    /**
     * GC 订单查询
     * 同步调用，不走 CursorMapper 回调，直接返回 RowValues
     */
    public static CursorMapper.RowValues queryOrder(Context context, String orderId,
                                             long timestamp, Map<String, Object> extraParams) {
        // Compares the current thread with the main looper's thread because the launch below
        // returns its result map directly. On the main thread the method shows a toast and returns
        // null instead of a row, so callers must handle both null and a -9 code.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Toast.makeText(context, "不可在主线程中调用", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Created before the support check so that both branches fill and return the same object.
        CursorMapper.RowValues result = new CursorMapper.RowValues(0);
        String appId = "gc";
        String callbackPath = "/order/ib";

        // The check uses the fixed id "gc" and the path "/order/ib". If it fails, no parameters
        // are built and the row only carries -9.
        if (AppLauncher.isSupportedWithPath(context, appId, callbackPath)) {
            Map<String, Object> params = new HashMap<>();
            // 使用辅助类填充参数
            AppIdInjector appIdInjector = new AppIdInjector(params, 0);
            // Each helper here wraps the same params map. The map passed to launchByCompat is
            // filled only through these wrappers and the putAll below; this chain adds the source
            // "oaps", the package name "gc" and the target path.
            appIdInjector.setSource("oaps").setPackageName(appId).setTargetPath(callbackPath);

            CommonParams timestampInjector = new CommonParams(params, 0);
            // CommonParams wraps the same map to add the caller's timestamp unchanged.
            timestampInjector.setTimestamp(timestamp);

            // A null or empty orderId is skipped, because TextUtils.isEmpty treats both alike, so
            // no extra entry is written for it.
            if (!TextUtils.isEmpty(orderId)) {
                AppIdInjector orderIdInjector = new AppIdInjector(params, 0);
                orderIdInjector.setExtra(orderId);
            }

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                // Merged last, so a key in extraParams replaces any value the helpers set for the
                // same key; a null or empty map is skipped.
                params.putAll(extraParams);
            }

            // Returns its result map directly rather than through a callback, which is why the
            // main-thread guard above exists.
            Map<String, Object> innerRes = AppLauncher.launchByCompat(context, params);
            // 使用辅助类获取结果
            AltSignatureMapReader resultReader = new AltSignatureMapReader(innerRes, 0);
            // The int code and the blob are read from innerRes through two separate reader
            // instances over the same map.
            int code = resultReader.getIntValue();
            AltSignatureMapReader sigReader = new AltSignatureMapReader(innerRes, 0);
            
            // The code is copied as read, so whatever value the launch reports reaches the caller
            // unchanged in intValue.
            result.intValue = code;
            result.blobValue = sigReader.getBlobValue();
        } else {
            // Unsupported path: the row gets -9 and no blob is set.
            result.intValue = -9;
        }
        return result;
    }

    // ==================== 活动/礼包相关 ====================

    public static void openActivities(Context context, boolean newTaskFlag,
                               String appId, CursorMapper callback,
                               Map<String, Object> extraParams) {
        // Opens "/acts" under "gc". When the support check fails, no builder is made and
        // reportFailure sends the -9 row to the callback.
        String callbackPath = "/acts";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            // context and callback are assigned as plain fields before the chained setters;
            // openDynamic and its siblings pass the callback through setCallback instead.
            builder.context = context;
            builder.callback = callback;
            // The fixed target "oaps" and action "gc" go through setTargetPath and setAction, and
            // the callback path through setTargetUrl. Every builder-based method in this class
            // uses the same first two values.
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath);
            // setBackFlag is called only when the caller asks for a new task; otherwise the
            // builder keeps its default.
            if (newTaskFlag)
                builder.setBackFlag();
            // The package name is set only for a non-empty appId.
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                // Extra parameters are added after all fixed setters; a null or empty map is
                // skipped.
                builder.putAllParams(extraParams);
            }
            // Building and launching happen in one step, and the result arrives through the
            // callback set above rather than as a return value.
            builder.build().launch();
        } else {
            // Unsupported path: nothing is launched and the callback gets the -9 row.
            reportFailure(callback);
        }
    }

    /**
     * Same shape as openActivities but for "/gifts", with setTag(0) added to the chain.
     */
    public static void openGifts(Context context, boolean newTaskFlag,
                          String appId, CursorMapper callback,
                          Map<String, Object> extraParams) {
        String callbackPath = "/gifts";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath)
                    .setTag(0);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 动态相关 ====================

    public static void openDynamic(Context context, long dtId, boolean newTaskFlag,
                            String appId, CursorMapper callback,
                            Map<String, Object> extraParams) {
        // Opens "/dt" with the numeric dtId passed through setTimestamp.
        String callbackPath = "/dt";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            // Here the callback goes through setCallback in the chain, not through the field as in
            // openActivities.
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setCallback(callback)
                    .setTargetUrl(callbackPath)
                    .setTimestamp(dtId);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    /**
     * Same "/dt" route as openDynamic, but the id arrives as a string and is passed through
     * setSourceAppName instead of setTimestamp.
     */
    public static void openDynamicById(Context context, String dtIdStr,
                                boolean newTaskFlag, String appId,
                                CursorMapper callback, Map<String, Object> extraParams) {
        String callbackPath = "/dt";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setCallback(callback)
                    .setTargetUrl(callbackPath)
                    .setSourceAppName(dtIdStr);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    /**
     * Opens "/dtd" with the numeric id and also calls enableDirect, which the "/dt" methods do
     * not.
     */
    public static void openDynamicDetail(Context context, long dtId, boolean newTaskFlag,
                                  String appId, CursorMapper callback,
                                  Map<String, Object> extraParams) {
        String callbackPath = "/dtd";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setCallback(callback)
                    .setTargetUrl(callbackPath)
                    .setTimestamp(dtId)
                    .enableDirect();
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    /**
     * String-id form of openDynamicDetail: same "/dtd" path and enableDirect, with dtIdStr passed
     * through setSourceAppName.
     */
    public static void openDynamicDetailById(Context context, String dtIdStr,
                                      boolean newTaskFlag, String appId,
                                      CursorMapper callback, Map<String, Object> extraParams) {
        String callbackPath = "/dtd";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setCallback(callback)
                    .setTargetUrl(callbackPath)
                    .setSourceAppName(dtIdStr)
                    .enableDirect();
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 首页相关 ====================

    public static void openHomeType32(Context context, String appId,
                               CursorMapper callback, Map<String, Object> extraParams) {
        // Opens "/home" with setUrl("32"). There is no newTaskFlag parameter, so setBackFlag is
        // never called here.
        String callbackPath = "/home";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            // A second gate after the path check: PackageChecker must accept the value 7000 for
            // this context. For example, a supported path with a false result here still ends in
            // reportFailure, exactly like an unsupported path.
            if (PackageChecker.isGameCenterAtLeast(context, 7000)) {
                AppLauncher.Builder builder = new AppLauncher.Builder();
                builder.context = context;
                builder.callback = callback;
                builder.setTargetPath("oaps")
                        .setAction("gc")
                        .setTargetUrl(callbackPath)
                        .setUrl("32");
                if (!TextUtils.isEmpty(appId))
                    builder.setPackageName(appId);

                // 合并扩展参数
                if (extraParams != null && !extraParams.isEmpty()) {
                    builder.putAllParams(extraParams);
                }
                builder.build().launch();
            } else {
                // Path supported but the PackageChecker check failed.
                reportFailure(callback);
            }
        } else {
            // Path unsupported, so the PackageChecker check is never reached.
            reportFailure(callback);
        }
    }

    // ==================== 论坛相关 ====================

    public static void openBoardDynamic(Context context, long boardId, boolean newTaskFlag,
                                 String appId, CursorMapper callback,
                                 Map<String, Object> extraParams) {
        // Opens "/forum/board/dt" with boardId passed through setTimestamp and page type 0.
        // openBoardDynamicWithFlag is the same call with page type 1.
        String callbackPath = "/forum/board/dt";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath)
                    .setTimestamp(boardId)
                    .setPageType(0);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    /**
     * Like openHomeType32 but with setUrl("11") and without the PackageChecker gate, so only the
     * path check decides.
     */
    public static void openHomeType11(Context context, String appId,
                               CursorMapper callback, Map<String, Object> extraParams) {
        String callbackPath = "/home";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath)
                    .setUrl("11");
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    /**
     * Opens "/coin/ticket" using only the common setters, with no id of its own.
     */
    public static void openCoinTicket(Context context, boolean newTaskFlag,
                               String appId, CursorMapper callback,
                               Map<String, Object> extraParams) {
        String callbackPath = "/coin/ticket";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 通用入口 ====================

    /**
     * 通用入口：按 url 解析参数后跳转
     */
    public static void dispatchSimple(Context context, String action, String variantParams,
                                      CursorMapper callback) {

        // Support is checked against the whole action url, not a fixed "gc" path, and the same
        // string is then parsed into the params map.
        if (AppLauncher.isSupportedByUrl(context, action)) {
            // ParamParser turns the action url into the map that every later writer in this method
            // adds to.
            Map<String, Object> params = ParamParser.parse(action);
            // A non-empty variantParams is written through AppIdInjector.setExtra, the same setter
            // queryOrder uses for orderId.
            if (!TextUtils.isEmpty(variantParams)) {
                AppIdInjector extrasHelper = new AppIdInjector(params, 0);
                extrasHelper.setExtra(variantParams);
            }
            // Unlike the builder methods, the parsed map and the callback go straight to
            // launchWithCallback.
            AppLauncher.launchWithCallback(context, params, callback);
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 带自定义回调参数的通用入口 ====================

    /**
     * 带回调实例的通用入口：先通过 ContentProvider 注册回调，再跳转。
     * provider 未注册时提示并不再跳转。
     */
    public static void dispatchWithCallback(Context context, String action, String variantParams,
                                         CursorMapper callback, IHostCallback hostCallback) {
        // Same url check and parsing as dispatchSimple. The difference is the provider
        // registration that must finish, or fail in a way other than an unknown URI, before
        // launchInternal runs.
        if (AppLauncher.isSupportedByUrl(context, action)) {
            Map<String, Object> params = ParamParser.parse(action);
            if (!TextUtils.isEmpty(variantParams)) {
                AppIdInjector extrasHelper = new AppIdInjector(params, 0);
                extrasHelper.setExtra(variantParams);
            }

            // 通过 Bundle 传递回调实例，走 acquireUnstableContentProviderClient
            ContentValues contentValues = new ContentValues();
            // The action string is stored under "ckey" both here and in the Bundle below, so the
            // launch data and the registered callback share the same key.
            contentValues.put("ckey", action);

            // Declared outside the try so the finally block can close it whatever path the try
            // takes.
            ContentProviderClient providerClient = null;
            try {
                Bundle args = new Bundle();
                args.putSerializable("cb", hostCallback);
                args.putString("ckey", action);

                String packageName = context.getPackageName();
                String authority = "oaps_" + packageName;
                Uri uri = Uri.parse("content://" + authority);
                providerClient = context.getContentResolver()
                        .acquireUnstableContentProviderClient(uri);

                // The provider method "add" receives the Bundle, with the host callback under "cb"
                // and the action under "ckey".
                providerClient.call("add", null, args);
            } catch (Throwable e) {
                // Only an IllegalArgumentException whose trace text contains the unknown-URI
                // message for an "oaps_" authority stops the method, with a toast and no launch.
                // Any other throwable is ignored, and the launch below still runs.
                if (e instanceof IllegalArgumentException) {
                    // stackTraceToString gives the trace as text; a null result is ruled out
                    // before the match.
                    String err = PathWhitelist.stackTraceToString(e);
                    if (err != null && err.contains("java.lang.IllegalArgumentException: "
                            + "Unknown URI content://oaps_")) {
                        Toast.makeText(context, "provider未注册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } finally {
                // Runs in finally, so the client is released on success, after a caught error and
                // on the early return above.
                if (providerClient != null) {
                    providerClient.close();
                }
            }
            // Reached after a successful registration or after any error other than the
            // unknown-URI case; contentValues carries ckey into the launch.
            AppLauncher.launchInternal(context, params, callback, contentValues);
        } else {
            // Unsupported action url: nothing is registered or launched.
            reportFailure(callback);
        }
    }

    /**
     * 带数据的通用入口（数据通过 ContentValues 传递，摘要写入 params）
     */
    public static void dispatchWithBytes(Context context, String action, String variantParams,
                                      byte[] data, CursorMapper callback) {
        // Same url check and parsing as dispatchSimple, but launches through launchInternal with a
        // ContentValues payload and no provider registration.
        if (AppLauncher.isSupportedByUrl(context, action)) {
            Map<String, Object> params = ParamParser.parse(action);
            if (!TextUtils.isEmpty(variantParams)) {
                AppIdInjector extrasHelper = new AppIdInjector(params, 0);
                extrasHelper.setExtra(variantParams);
            }

            ContentValues contentValues = new ContentValues();
            // Null or empty data leaves contentValues empty and writes no digest, and the launch
            // still happens.
            if (data != null && data.length > 0) {
                // The raw bytes go under "byd" in contentValues, while params receives only their
                // hex md5, not the bytes themselves.
                contentValues.put("byd", data);
                // 计算数据摘要并存入 params
                String bydMd5 = MetaDataUtils.md5Hex(data);
                AltSignatureMapReader paramWriter = new AltSignatureMapReader(params, 0);
                paramWriter.setMd5(bydMd5);
            }

            AppLauncher.launchInternal(context, params, callback, contentValues);
        } else {
            // Unsupported action url: the data is never read.
            reportFailure(callback);
        }
    }

    /**
     * 带数据和回调实例的通用入口：先通过 ContentProvider 注册回调，再跳转。
     * provider 未注册时提示并不再跳转。
     */
    public static void dispatchWithBytesCallback(Context context, String action, String variantParams,
                                              byte[] data, CursorMapper callback,
                                              IHostCallback hostCallback) {
        // Combines dispatchWithBytes and dispatchWithCallback: the payload and its digest are
        // prepared first, then the host callback is registered, then the launch runs.
        if (AppLauncher.isSupportedByUrl(context, action)) {
            Map<String, Object> params = ParamParser.parse(action);
            if (!TextUtils.isEmpty(variantParams)) {
                AppIdInjector extrasHelper = new AppIdInjector(params, 0);
                extrasHelper.setExtra(variantParams);
            }

            // 通过 Bundle 传递回调实例，数据放入 ContentValues
            ContentValues contentValues = new ContentValues();
            contentValues.put("ckey", action);

            // Data is added before the provider call, so an unknown-URI return drops the prepared
            // payload together with the launch.
            if (data != null && data.length > 0) {
                contentValues.put("byd", data);
                // 计算数据摘要并存入 params
                String bydMd5 = MetaDataUtils.md5Hex(data);
                AltSignatureMapReader paramWriter = new AltSignatureMapReader(params, 0);
                paramWriter.setMd5(bydMd5);
            }

            ContentProviderClient providerClient = null;
            try {
                Bundle args = new Bundle();
                args.putSerializable("cb", hostCallback);
                args.putString("ckey", action);

                String packageName = context.getPackageName();
                String authority = "oaps_" + packageName;
                Uri uri = Uri.parse("content://" + authority);
                providerClient = context.getContentResolver()
                        .acquireUnstableContentProviderClient(uri);

                // Same registration as dispatchWithCallback; only the unknown-URI
                // IllegalArgumentException stops the launch, and finally still closes the client.
                providerClient.call("add", null, args);
            } catch (Throwable e) {
                if (e instanceof IllegalArgumentException) {
                    String err = PathWhitelist.stackTraceToString(e);
                    if (err != null && err.contains("java.lang.IllegalArgumentException: "
                            + "Unknown URI content://oaps_")) {
                        Toast.makeText(context, "provider未注册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } finally {
                if (providerClient != null) {
                    providerClient.close();
                }
            }
            // contentValues holds ckey and, when data was non-empty, the "byd" bytes; params
            // carries the matching md5.
            AppLauncher.launchInternal(context, params, callback, contentValues);
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 游戏专属入口 ====================

    /**
     * 去该游戏全部活动
     */
    public static void openGameActivities(Context context, long gameId, String gameName,
                                   boolean newTaskFlag, String appId,
                                   CursorMapper callback, Map<String, Object> extraParams) {
        // Opens "/acts/game". gameName goes through setSourceAppName and gameId through
        // setTimestamp, so both identifiers travel in one request.
        String callbackPath = "/acts/game";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath)
                    .setSourceAppName(gameName)
                    .setTimestamp(gameId);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    /**
     * 去该游戏全部礼包
     */
    public static void openGameGifts(Context context, long gameId, String gameName,
                              boolean newTaskFlag, String appId,
                              CursorMapper callback, Map<String, Object> extraParams) {
        // Same as openGameActivities but for "/gifts/game", with the same name and id setters.
        String callbackPath = "/gifts/game";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath)
                    .setSourceAppName(gameName)
                    .setTimestamp(gameId);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 论坛动态（pageType=1） ====================

    public static void openBoardDynamicWithFlag(Context context, long boardId, boolean newTaskFlag,
                                         String appId, CursorMapper callback,
                                         Map<String, Object> extraParams) {
        // Identical to openBoardDynamic except for setPageType(1).
        String callbackPath = "/forum/board/dt";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath)
                    .setTimestamp(boardId)
                    .setPageType(1);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 会员相关 ====================

    public static void openVip(Context context, boolean newTaskFlag,
                        String appId, CursorMapper callback,
                        Map<String, Object> extraParams) {
        // Opens "/vip" using only the common setters.
        String callbackPath = "/vip";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            AppLauncher.Builder builder = new AppLauncher.Builder();
            builder.context = context;
            builder.callback = callback;
            builder.setTargetPath("oaps")
                    .setAction("gc")
                    .setTargetUrl(callbackPath);
            if (newTaskFlag)
                builder.setBackFlag();
            if (!TextUtils.isEmpty(appId))
                builder.setPackageName(appId);

            // 合并扩展参数
            if (extraParams != null && !extraParams.isEmpty()) {
                builder.putAllParams(extraParams);
            }
            builder.build().launch();
        } else {
            reportFailure(callback);
        }
    }

    // ==================== 首页相关（type=41） ====================

    public static void openHomeType41(Context context, String appId,
                               CursorMapper callback, Map<String, Object> extraParams) {
        // Same as openHomeType32, including the PackageChecker gate with 7000, but with
        // setUrl("41").
        String callbackPath = "/home";
        if (AppLauncher.isSupportedWithPath(context, "gc", callbackPath)) {
            if (PackageChecker.isGameCenterAtLeast(context, 7000)) {
                AppLauncher.Builder builder = new AppLauncher.Builder();
                builder.context = context;
                builder.callback = callback;
                builder.setTargetPath("oaps")
                        .setAction("gc")
                        .setTargetUrl(callbackPath)
                        .setUrl("41");
                if (!TextUtils.isEmpty(appId))
                    builder.setPackageName(appId);

                // 合并扩展参数
                if (extraParams != null && !extraParams.isEmpty()) {
                    builder.putAllParams(extraParams);
                }
                builder.build().launch();
            } else {
                // Path supported but the PackageChecker check failed.
                reportFailure(callback);
            }
        } else {
            // Path unsupported, so the PackageChecker check is never reached.
            reportFailure(callback);
        }
    }

}
