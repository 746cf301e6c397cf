/*
 * Keeps a process-wide cache of download records in step with a content provider. Requests go out
 * through ProviderQuery with params built by DownloadParams, and replies come back into mapRow,
 * which routes them by request kind: some replies install a ContentObserver on a URI carried in
 * the reply, query replies are parsed and merged into DownloadTimeoutManager, and one kind tears
 * the observer down. Once installed, the observer re-queries the provider on a private
 * HandlerThread whenever that URI changes and feeds the rows through the same parse-and-cache
 * path. setConfig must be called first, because both query methods return early without a config.
 */
package app.download4;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cursor.RowMapper;
import app.data.DownloadTimeoutManager;
import app.data.ProviderQuery;
import app.log5.Logger2;
import b4.AltSignatureMapReader;
import d4.ParamReader;

public class DownloadManager implements RowMapper {

    /**
     * Shared by singleton creation and lazy handler creation, so the two double-checked blocks
     * also exclude each other.
     */
    private static final Object              lock      = new Object();
    /**
     * Volatile so the unsynchronized first check in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile DownloadManager  instance  = null;

    Context          context = null;
    ContentObserver  observer = null;
    /**
     * URI the current observer was registered on; a reply naming the same URI does not register
     * again while an observer exists.
     */
    String           lastUri = null;
    /**
     * Stays null until setConfig; queryCache then returns null and queryAsync returns without a
     * callback.
     */
    DownloadConfig   config;

    private volatile Handler handler = null;

    public DownloadManager(Context context) {
        // The application context is kept because the singleton outlives whichever caller created
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs synchronously on the caller's thread and returns null when the context, config, key or
     * secret is missing. Kind 4 is the same value mapRow routes to parseAndCache, and a null
     * pkgName is what the observer passes for a full refresh.
     */
    public Cursor queryCache(Context context, String pkgName) {
        if (null == context || config == null) {
            Logger2.b("oaps_sdk_download", "query, mConfig is null or context is null");
            return null;
        }
        if (TextUtils.isEmpty(config.getKey()) || TextUtils.isEmpty(config.getSecret())) {
            Logger2.b("oaps_sdk_download", "query, mConfig.key = " + config.getKey() + ", mConfig.secret = "
                    + (TextUtils.isEmpty(config.getSecret()) ? config.getSecret() : "***"));
            return null;
        }
        Map<String, Object> params = DownloadParams.buildBaseParams(pkgName, 4, config);
        return ProviderQuery.queryWithLog(context, params);
    }

    /**
     * Dispatches on the request kind that ParamReader reads from extra; kinds 1, 2, 3, 5 and 7 all
     * go to handleRegisterResponse, and unknown kinds are ignored.
     */
    @Override
    public void mapRow(Map<String, Object> extra, Cursor cursor) {
        ParamReader req = new ParamReader(extra);
        switch (req.p1()) {
            case 1:
            case 2:
            case 3:
            case 7:
                handleRegisterResponse(req, cursor);
                break;
            case 4:
                String pkg = req.z0();
                if (Logger2.f()) {
                    Logger2.a("oaps_sdk_download", "query: " + pkg);
                }
                parseAndCache(pkg, cursor);
                break;
            case 5:
                handleRegisterResponse(req, cursor);
                break;
            case 6:
                Logger2.a("oaps_sdk_download", "unregister: ");
                unregisterObserver();
                break;
            default:
                break;
        }
    }

    /**
     * The observer callbacks run on this thread, so provider queries and cache updates stay off
     * the main thread. unregisterObserver quits the looper and clears the field, so the next call
     * starts a fresh thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("oaps_download" + hashCode());
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }

    public Map<String, DownloadInfo> parseAndCache(String pkg, Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        // Rows are copied out before the cursor is closed; a failure while closing is only logged
        // and the parsed rows are still used.
        List<Map<String, Object>> list = ProviderQuery.cursorToList(cursor);
        try {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
            Logger2.c(e);
        }
        Map<String, DownloadInfo> result = DownloadParams.toInfoMap(list);
        // An empty package merges every parsed entry; otherwise only that package's entry is
        // cached, and nothing is stored if the parse gave no map or no entry for it.
        if (TextUtils.isEmpty(pkg)) {
            cacheAll(result);
        } else {
            cacheInfo(pkg, null == result ? null : result.get(pkg));
        }
        return result;
    }

    /**
     * A null config returns without calling back. A missing context, key or secret calls the
     * callback at once with a cursor built from an error map.
     */
    public void queryAsync(Context context, String pkgName, RowMapper callback) {
        if (null == config) {
            Logger2.b("oaps_sdk_download", "queryAsync mConfig is null!!");
            return;
        }
        Map<String, Object> extra = DownloadParams.buildBaseParams(pkgName, 4, config);
        // The do-while(false) is a breakable block: any missing context, key or secret jumps to
        // the error path below, while the normal path hands the request and callback to
        // ProviderQuery and returns.
        do {
            if (null == context || TextUtils.isEmpty(config.getKey()) || TextUtils.isEmpty(config.getSecret())) {
                break;
            }
            Map<String, Object> params = DownloadParams.buildBaseParams(pkgName, 4, config);
            ProviderQuery.insertRecord(context, params, callback);
            return;
        } while (false);
        // The error map goes to the callback as a one-off cursor together with extra, which holds
        // the same params the normal path would have sent.
        Map<String, Object> err = new HashMap<>();
        new AltSignatureMapReader(err).y(-8).z("error: key: " + config.getKey() + " secret: " + config.getSecret());
        if (callback != null) {
            callback.mapRow(extra, ProviderQuery.toMatrixCursor(err));
        }
    }

    public void cacheInfo(String pkg, DownloadInfo i) {
        if (Logger2.f()) {
            Logger2.a("oaps_sdk_download", "cache: " + pkg + "_" + (null == i ? null : i.toString()));
        }
        if (null != i) {
            DownloadTimeoutManager.getInstance().replaceItem(pkg, i);
        }
    }

    /**
     * Splits the incoming map by whether DownloadTimeoutManager already holds each key. For
     * example, with cached keys {a} and incoming {a, b}, a goes to replaceAll and b to putAll. A
     * null map does nothing.
     */
    public void cacheAll(Map<String, DownloadInfo> map) {
        if (null != map) {
            for (Map.Entry<String, DownloadInfo> e : map.entrySet()) {
                if (Logger2.f()) {
                    Logger2.a("oaps_sdk_download", "map cache: " + e.getKey() +
                            "_" + (null == e.getValue() ? null : e.getValue().toString()));
                }
            }

            Map<String, DownloadInfo> oldInfoMap = DownloadTimeoutManager.getInstance().getAll();
            Map<String, DownloadInfo> putInfo = new HashMap<>();
            Map<String, DownloadInfo> replaceInfo = new HashMap<>();
            if(map.size()>0) {
                for (String key : map.keySet()) {
                    if (null != oldInfoMap && oldInfoMap.containsKey(key)) replaceInfo.put(key, map.get(key));
                    else putInfo.put(key, map.get(key));
                }
            }
            DownloadTimeoutManager.getInstance().replaceAll(replaceInfo);
            DownloadTimeoutManager.getInstance().putAll(putInfo);
        }
    }

    public void setConfig(DownloadConfig config) {
        this.config = config;
    }

    /**
     * Registers an observer only when t() returns 1 and u() returns a String; the return value
     * tells whether registration succeeded, and a registration failure is logged and gives false.
     */
    private boolean handleRegisterResponse(ParamReader req, Cursor cursor) {
        List<Map<String, Object>> list = ProviderQuery.cursorToList(cursor);
        Map<String, Object> result = ProviderQuery.listToResult(list);
        AltSignatureMapReader rs = new AltSignatureMapReader(result);
        Logger2.a("oaps_sdk_download", "req: " + req.p1() + " resp:" + rs.t() + "_" + rs.u());
        if (1 == rs.t()) {
            String uri = null;
            Object obj = rs.u();
            if (obj != null && obj instanceof String) {
                uri = (String) obj;
                // Because && binds tighter than ||, this registers when the URI is non-empty and
                // differs from lastUri, or whenever no observer exists yet.
                if (!TextUtils.isEmpty(uri) && !uri.equals(lastUri) || null == observer) {
                    observer = createObserver();
                    try {
                        lastUri = uri;
                        context.getContentResolver().registerContentObserver(Uri.parse(uri), true, observer);
                        return true;
                    } catch (Throwable e) {
                        Logger2.c(e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any observer already held is unregistered first, so this manager keeps at most one
     * registration at a time.
     */
    private ContentObserver createObserver() {
        if (isObserverRegistered()) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        return new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Without a URI there is no package to narrow to, so the whole cache is refreshed.
                parseAndCache(null, queryCache(context, null));
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (Logger2.f()) {
                    Logger2.a("oaps_sdk_download", "download onchange: " + uri);
                }
                // The package name is the second path segment, or the only one if there is just one.
                String pkg = null;
                try {
                    if (null != uri) {
                        List<String> list = uri.getPathSegments();
                        if (null != list) {
                            if (list.size() > 1) {
                                pkg = list.get(1);
                            } else if (list.size() > 0) {
                                pkg = list.get(0);
                            }
                        }
                    }
                } catch (Throwable ignore) {
                }
                // For example, a path of /downloads/com.example gives com.example and a refresh of
                // that one package; an unparsable or empty path falls back to a full refresh.
                if (TextUtils.isEmpty(pkg)) {
                    parseAndCache(null, queryCache(context, null));
                } else {
                    parseAndCache(pkg, queryCache(context, pkg));
                }
            }
        };
    }

    /**
     * Clears lastUri so the next reply registers again even if it names the same URI.
     */
    private void unregisterObserver() {
        if (isObserverRegistered()) {
            lastUri = null;
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * Reflects only whether the field is set, not whether the resolver accepted the registration.
     */
    boolean isObserverRegistered() {
        return null != observer;
    }

}
