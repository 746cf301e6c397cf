/*
 * Builds and reads the flat parameter maps used for oaps download requests; every builder here
 * sets scheme "oaps" and host "mk". Each builder creates or takes one map and lets the OapsParams,
 * ParamReader or RdtParams wrappers write typed entries into that same map. The path comes from
 * buildPathFor, which feeds the config's token-auth and isolated-download flags through buildPath.
 * In the other direction, readTaskInfo and toInfoMap turn result maps into DownloadInfo objects
 * and drop any without a package name. The cursor helpers pass row mapping on to the
 * DownloadManager instance for the context.
 */
package app.download4;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.cursor.CursorMapper;
import app.cursor.RowMapper;
import app.data.OapsParams;
import app.inject.AppIdInjector;
import app.log5.Logger2;
import app.params.DownloadInfoReader;
import app.params.ParamReader;
import app.params.RdtParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds oaps download parameter maps.
 */
public class DeepThinkSceneKeyMapper {

    /**
     * Token auth selects the paths ending in 3, and the second flag picks the v form over the x
     * form, so (true, false) gives "/dl/x3" while (false, false) gives "/dl/x" with no digit.
     */
    public static String buildPath(boolean supportTokenAuth, boolean supportIncremental) {
        if (supportTokenAuth) {
            return supportIncremental ? "/dl/v3" : "/dl/x3";
        } else {
            return supportIncremental ? "/dl/v2" : "/dl/x";
        }
    }

    @Deprecated
    public static Map<String, Object> buildStatCallbackParams(String pkgName, int resType, String statCallback,
            DownloadConfig config) {
        // Calls buildParamsFull with no save directory and no button-click callback, so only the
        // statistics callback is added on top of the base entries.
        return buildParamsFull(pkgName, null, resType, statCallback, null, config);
    }

    /**
     * Build base params.
     */
    public static Map<String, Object> buildBaseParams(String pkgName, int resType, DownloadConfig config) {
        // Passes nulls for the save directory and both callbacks, and the empty checks in
        // buildParamsFull then leave those keys out of the map.
        return buildParamsFull(pkgName, null, resType, null, null, config);
    }

    /**
     * Build full params.
     */
    @Deprecated
    public static Map<String, Object> buildParamsFull(String pkgName, String saveDir, int resType,
            String statCallback, String buttonClickCallback, DownloadConfig config) {
        // The OapsParams and ParamReader wrappers below both write into this one map, which is the
        // object returned.
        Map<String, Object> params = new java.util.HashMap<>();
        OapsParams messageParams = new OapsParams(params, 0);
        messageParams.setScheme("oaps");
        messageParams.setHost("mk");

        // With a null config the path falls back to "/dl/v2", and no key, secret or base package
        // is written.
        String path = buildPathFor(config);
        messageParams.setPath(path);

        ParamReader paramReader = new ParamReader(params, 0);

        paramReader.setResType(resType);
        if (!TextUtils.isEmpty(saveDir)) {
            paramReader.setSaveDir(saveDir);
        }

        String key = config == null ? null : config.getKey();
        String secret = config == null ? null : config.getSecret();
        String basePkg = config == null ? null : config.getBasePkg();
        // Each config value is written only when non-empty, so an empty string leaves the key out
        // rather than storing it.
        if (!TextUtils.isEmpty(key)) {
            paramReader.setKey(key);
        }
        if (!TextUtils.isEmpty(secret)) {
            paramReader.setSecret(secret);
        }
        if (!TextUtils.isEmpty(basePkg)) {
            paramReader.setBasePkg(basePkg);
        }
        // The package name is written whether or not it is empty, unlike the optional values
        // around it.
        paramReader.setPkgName(pkgName);

        if (!TextUtils.isEmpty(statCallback)) {
            paramReader.setStatCallback(statCallback);
        }
        if (!TextUtils.isEmpty(buttonClickCallback)) {
            paramReader.setButtonClickCallback(buttonClickCallback);
        }
        return params;
    }

    @Deprecated
    public static Map<String, Object> buildRdtParams(String pkgName, String saveDir,
            String statCallback, String traceId, String secret) {
        Map<String, Object> params = new java.util.HashMap<>();
        OapsParams messageParams = new OapsParams(params, 0);
        messageParams.setScheme("oaps");
        messageParams.setHost("mk");
        // The path is fixed to "/dl/rdt" and does not depend on any DownloadConfig.
        messageParams.setPath("/dl/rdt");

        RdtParams reader = new RdtParams(params, 0);
        // The trace id, the package name and, at the end, the secret are written unconditionally;
        // only the save directory and the statistics callback are skipped when empty.
        reader.setTraceId(traceId);
        reader.setPkgName(pkgName);

        if (!TextUtils.isEmpty(saveDir)) {
            reader.setSaveDir(saveDir);
        }
        if (!TextUtils.isEmpty(statCallback)) {
            reader.setStatCallback(statCallback);
        }
        reader.setSecret(secret);

        return params;
    }

    public static void fillFromCursor(Context context, Map<String, Object> params, Cursor cursor) {
        // The map and cursor go straight to mapRow on the DownloadManager instance for this
        // context.
        DownloadManager.getInstance(context).mapRow(params, cursor);
    }

    /**
     * Fills the oaps path and config keys into the request's params.
     */
    public static Map<String, Object> fillParams(DownloadRequest request, DownloadConfig config) {
        // Mutates the request's own map in place and returns that same object; unlike
        // buildParamsFull, it sets no resource type or package name, so whatever the request
        // already holds stays.
        Map<String, Object> params = request.getParams();
        String path = buildPathFor(config);

        OapsParams messageParams = new OapsParams(params, 0);
        messageParams.setScheme("oaps");
        messageParams.setHost("mk");
        messageParams.setPath(path);

        // The ParamReader is used only through its AppIdInjector type, which provides the key,
        // secret and base-package setters.
        AppIdInjector paramFiller = new ParamReader(params, 0);

        String key = config == null ? null : config.getKey();
        String secret = config == null ? null : config.getSecret();
        String basePkg = config == null ? null : config.getBasePkg();

        if (!TextUtils.isEmpty(key)) {
            paramFiller.setKey(key);
        }
        if (!TextUtils.isEmpty(secret)) {
            paramFiller.setSecret(secret);
        }
        if (!TextUtils.isEmpty(basePkg)) {
            paramFiller.setBasePkg(basePkg);
        }
        return params;
    }

    /**
     * Wraps the row mapper; without a delegate the cursor is closed.
     */
    public static CursorMapper createCursorCallback(Context context, final RowMapper delegate) {
        // The manager is looked up once, when the mapper is created, and the anonymous class
        // captures it.
        final DownloadManager manager = DownloadManager.getInstance(context);
        return new CursorMapper(0) {
            @Override
            public void populate(CursorMapper.RowValues of) {
            }

            @Override
            public void mapRow(Map<String, Object> map, Cursor cursor) {
                // The manager always maps the row first; with no delegate the cursor is then
                // closed here, and with a delegate the same map and cursor are passed on and the
                // cursor is left open.
                manager.mapRow(map, cursor);
                if (delegate == null) {
                    // A failure while closing is logged and swallowed, so it cannot escape mapRow.
                    try {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Throwable e) {
                        Logger2.error(e);
                    }
                } else {
                    delegate.mapRow(map, cursor);
                }
            }
        };
    }

    public static DownloadInfo readTaskInfo(Map<String, Object> params) {
        DownloadInfoReader tag = new DownloadInfoReader(params, 0);
        String pkgName = tag.getPkgName();
        int status = tag.getStatus();
        long bytes = tag.getBytes();
        float percent = tag.getPercent();
        long speed = tag.getSpeed();
        int code = tag.getCode();
        String traceId = tag.getTraceId();
        DownloadInfo info = new DownloadInfo(pkgName, status, percent, bytes, speed, code, traceId);
        // The info is built first and validated afterwards; a null or empty package name gives
        // null instead of a DownloadInfo.
        if (isValidInfo(info)) {
            return info;
        }
        return null;
    }

    public static Map<String, DownloadInfo> toInfoMap(List<Map<String, Object>> list) {
        // A null or empty list gives null, not an empty map, so callers must check for null.
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            Map<String, DownloadInfo> rs = new HashMap<>();
            for (Map<String, Object> item : list) {
                DownloadInfo info = readTaskInfo(item);
                if (info != null) {
                    // Entries are keyed by package name, so a later item for the same package
                    // replaces an earlier one: for items a, b, a the map holds two entries, and
                    // a's entry comes from the third item.
                    rs.put(info.getPkgName(), info);
                }
            }
            return rs;
        }
    }

    /**
     * Build params for a DownloadConfig.
     */
    public static Map<String, Object> buildStatParams(DownloadConfig config) {
        // A null config yields null rather than a map with defaults.
        if (config == null) {
            return null;
        }
        Map<String, Object> params = new java.util.HashMap<>();
        OapsParams messageParams = new OapsParams(params, 0);
        messageParams.setScheme("oaps");
        messageParams.setHost("mk");

        String path = buildPathFor(config);
        messageParams.setPath(path);

        ParamReader paramReader = new ParamReader(params, 0);

        paramReader.setResType(5);

        // The save directory, auto-delete flag and maximum count are written only for isolated
        // downloads, which also get the v form of the path from buildPathFor.
        if (config.isIsolatedDownload()) {

            if (!TextUtils.isEmpty(config.getSaveDir())) {
                paramReader.setSaveDir(config.getSaveDir());
            }
            paramReader.setAutoDelApk(config.isAutoDelApk());
            paramReader.setMaxCount(config.getMaxCount());
        }

        // The key and secret are written even when empty, unlike in buildParamsFull and
        // fillParams, and no base package is set here.
        paramReader.setKey(config.getKey());
        paramReader.setSecret(config.getSecret());

        return params;
    }

    public static boolean isValidInfo(DownloadInfo bean) {
        if (bean == null) {
            return false;
        }
        // Only the package name is checked, so status, progress and the other fields may hold any
        // value.
        return !TextUtils.isEmpty(bean.getPkgName());
    }

    public static String buildPathFor(DownloadConfig config) {
        String path;
        if (config == null) {
            // A null config gives "/dl/v2", the same result as buildPath(false, true).
            path = "/dl/v2";
        } else {
            // The isolated-download flag goes into buildPath's second argument; for example, auth
            // token true with isolated false gives "/dl/x3".
            path = buildPath(config.isAuthToken(), config.isIsolatedDownload());
        }
        return path;
    }

}
