/*
 * Builds content-provider requests from a request map plus the static app settings and fixed SDK
 * version fields, then queries or inserts through an unstable provider client. The static appId,
 * appKey and channel are shared state: setAppConfig writes them, and buildRequestParams and
 * buildAppKeyParams read them on every call. A query goes from the map through buildRequestParams
 * and UrlBuilder.buildContentUri to queryProvider, and the caller reads the cursor with
 * cursorToResult or cursorToList. An insert registers a LaunchObserver on the URI before
 * inserting, so the result comes back through that observer, while a failure sends a one-row error
 * cursor to the handler.
 */
package app.data;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import app.log5.Logger2;
import app.cursor.ConcreteCursorMapper;
import app.cursor.CursorMapper;
import app.cursor.RowMapper;
import app.launch2.LaunchObserver;
import app.params.AppIdInjector;
import app.params.AltSignatureMapReader;
import app.params.ParamReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProviderQuery {

    /**
     * Shared by all callers and read again on every request build, so the values must be set
     * before the first request if they are to be sent.
     */
    public static String appId;
    public static String appKey;
    public static String channel;

    /**
     * Passes a null channel, so requests carry the id and key but no channel and no android flag.
     */
    public static void initAppConfig(String appId, String appKey) {
        setAppConfig(appKey, appId, null);
    }

    public static void setAppConfig(String appKey, String appId, String channel) {
        ProviderQuery.appId = appId;
        ProviderQuery.appKey = appKey;
        ProviderQuery.channel = channel;
    }

    /**
     * Acquires an unstable client, so a provider that dies throws into this catch. Any failure is
     * logged and gives null, including a null client, which throws on the query call. The client
     * is closed in finally, and the cursor returned belongs to the caller.
     */
    public static Cursor queryProvider(Context context, Uri uri) {
        Cursor result = null;
        ContentProviderClient unstableContentProvider = null;
        try {
            unstableContentProvider = context.getContentResolver()
                    .acquireUnstableContentProviderClient(uri);
            result = unstableContentProvider.query(uri, null, null, null, null);
        } catch (Throwable th) {
            Logger2.error(th);
        } finally {
            if (unstableContentProvider != null) {
                unstableContentProvider.close();
            }
        }
        return result;
    }

    public static Cursor queryWithLog(Context context, Map<String, Object> request) {
        Uri uri = Uri.parse(UrlBuilder.buildContentUri(context,
                buildRequestParams(context, request)));
        Cursor result = queryProvider(context, uri);
        // The request key and id are read only to build the debug log line.
        String requestKey = new ParamReader(request, 0).getRequestKey();
        int requestId = new ParamReader(request, 0).getRequestId();
        if (Logger2.isEnabled()) {
            Logger2.debug("oaps_sdk_download",
                    "request: " + requestKey + "_" + requestId + " cursor: " + result);
        }
        return result;
    }

    /** Same as queryWithLog, without logging. */
    public static Cursor query(Context context, Map<String, Object> request) {
        return queryProvider(context,
                Uri.parse(UrlBuilder.buildContentUri(context, buildRequestParams(context, request))));
    }

    public static Cursor queryWithUri(Context context, Map<String, Object> request, Uri uri) {
        // The uri is used exactly as given, and no request parameters are added to it.
        return queryProvider(context, uri);
    }

    /** Reads the first row of the cursor into a result map and closes the cursor. */
    public static Map<String, Object> cursorToResult(Cursor cursor) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // These defaults stay unless the first row has the same keys, since putAll overwrites
        // them. An empty or null cursor gives a map holding only code -8 and the remote-no-support
        // message.
        new AltSignatureMapReader(resultMap, 0).setCode(-8).setMessage("error: remote no support");
        try {
            List<Map<String, Object>> result = cursorToList(cursor);
            if (result != null && result.size() > 0) {
                Map<String, Object> data = result.get(0);
                if (data != null && !data.isEmpty()) {
                    resultMap.putAll(data);
                }
            }
        } catch (Throwable th) {
            Logger2.error(th);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Throwable th) {
                Logger2.error(th);
            }
        }
        return resultMap;
    }

    /**
     * Applies the same -8 default and first-row merge as cursorToResult, but to rows that were
     * already read, so no cursor is closed here.
     */
    public static Map<String, Object> listToResult(List<Map<String, Object>> result) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        new AltSignatureMapReader(resultMap, 0).setCode(-8).setMessage("error: remote no support");
        if (result != null && result.size() > 0) {
            Map<String, Object> data = result.get(0);
            if (data != null && !data.isEmpty()) {
                resultMap.putAll(data);
            }
        }
        return resultMap;
    }

    /** cursor转 */
    public static List<Map<String, Object>> cursorToList(Cursor cursor) {
        // Reads every row from the first one, and a null or empty cursor gives an empty list. If
        // an exception occurs partway, the rows read so far are returned. The cursor is left open
        // for the caller.
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Map<String, Object> map = rowToMap(cursor);
                    resultList.add(map);
                } while (cursor.moveToNext());
            }
        } catch (Throwable th) {
            Logger2.error(th);
        }
        return resultList;
    }

    public static Map<String, Object> rowToMap(Cursor cursor) {
        Map<String, Object> row = new HashMap<String, Object>();
        String[] cols = cursor.getColumnNames();
        for (String col : cols) {
            int index = cursor.getColumnIndex(col);
            int fieldType = cursor.getType(index);
            // Integer columns are stored as Long and float columns as Double. Null columns hit the
            // default branch and are left out, so the map has no key for them.
            switch (fieldType) {
                case Cursor.FIELD_TYPE_BLOB:
                    row.put(col, cursor.getBlob(index));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.put(col, cursor.getDouble(index));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    row.put(col, cursor.getLong(index));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    row.put(col, cursor.getString(index));
                    break;
                default:
                    break;
            }
        }
        return row;
    }

    public static MatrixCursor toMatrixCursor(Map<String, Object> result) {
        Set<Map.Entry<String, Object>> set = result.entrySet();
        Iterator<Map.Entry<String, Object>> it = set.iterator();
        List<String> columns = new ArrayList<String>();
        List<Object> resultList = new ArrayList<Object>();
        while (it.hasNext()) {
            Map.Entry<String, Object> e = it.next();
            Object value = e.getValue();
            // Only Integer, Float, String and Byte[] values become columns, and all other values,
            // including Long and Double, are skipped. The cursor always gets exactly one row,
            // which is empty if no values qualify.
            if (value != null && (value instanceof Integer || value instanceof Float
                    || value instanceof String || value instanceof Byte[])) {
                columns.add(e.getKey());
                resultList.add(e.getValue());
            }
        }
        MatrixCursor extras =
                new MatrixCursor(columns.toArray(new String[columns.size()]));
        extras.addRow(resultList.toArray(new Object[resultList.size()]));
        return extras;
    }

    /** Copies the request and adds the app key and SDK version. */
    public static Map<String, Object> buildAppKeyParams(Map<String, Object> map) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (map != null) {
            result.putAll(map);
        }
        AppIdInjector app = new AppIdInjector(result, 0);
        if (!TextUtils.isEmpty(appKey)) {
            app.setAppKey(appKey);
        }
        // Set after the copy, so these fixed values replace any version fields the request already
        // had.
        app.setVersionName("3.4.0");
        app.setVersionCode(340);
        return result;
    }

    public static Map<String, Object> buildRequestParams(Context context, Map<String, Object> map) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (map != null) {
            result.putAll(map);
        }
        AppIdInjector app = new AppIdInjector(result, 0);
        // Id and key are added only when both are non-empty, and the channel only inside that
        // case. For example, appId "a" with an empty appKey adds neither. Channel "android" also
        // sets the android flag to "1".
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            app.setAppId(appId).setAppKey(appKey);
            if (!TextUtils.isEmpty(channel)) {
                app.setChannel(channel);
                if ("android".equals(channel)) {
                    app.setAndroidFlag("1");
                }
            }
        }
        // SDK相关参数
        app.setVersionName("3.4.0");
        app.setVersionCode(340);
        return result;
    }

    /** Reports error code -9 to the mapper without accessing the provider. */
    public static void requestAsync(Context context, Map<String, Object> request, CursorMapper resultMapper) {
        Map<String, Object> emptyData = new HashMap<String, Object>();
        // The -9 map becomes a one-row cursor, and mapRow runs at once on the calling thread.
        new AltSignatureMapReader(emptyData, 0).setCode(-9);
        new CursorResultHandler(context, resultMapper)
                .mapRow(request, toMatrixCursor(emptyData));
    }

    public static void insertRecord(Context context, Map<String, Object> request, RowMapper rowMapper) {
        // Empty values, so the insert carries its request only in the URI built from the map.
        insertRecordWithValues(context, request, rowMapper, new ContentValues());
    }

    /** Inserts into the provider and observes the insert uri for the result. */
    public static void insertRecordWithValues(Context context, Map<String, Object> request, RowMapper rowMapper,
                                              ContentValues values) {
        // Falls back to a ConcreteCursorMapper when no mapper is given, so the handler always has
        // one.
        RowMapper mapper = rowMapper != null ? rowMapper : new ConcreteCursorMapper(0);
        CursorResultHandler resultMapper = new CursorResultHandler(context, mapper);
        Uri insertUri = null;
        ContentProviderClient unstableContentProvider = null;
        LaunchObserver queryObserver = null;
        try {
            Map<String, Object> requestMap = buildRequestParams(context, request);
            insertUri = Uri.parse(UrlBuilder.buildContentUri(context, requestMap));
            queryObserver =
                    new LaunchObserver(context, requestMap, resultMapper, insertUri);
            ContentResolver cr = context.getContentResolver();
            // Registered before the insert, so a change notification raised by the insert is not
            // missed. With notifyForDescendants set to false, only this exact URI is observed.
            cr.registerContentObserver(insertUri, false, queryObserver);
            unstableContentProvider = cr.acquireUnstableContentProviderClient(insertUri);
            // A null client throws here, and the catch reports it as code -4.
            unstableContentProvider.insert(insertUri, values);
        } catch (Throwable th) {
            Logger2.error(th);
            Map<String, Object> errorMap = new HashMap<String, Object>();
            // An IllegalArgumentException whose message contains "unknown url" in any case means
            // no provider matched the URI, and is reported as -9. Every other failure is reported
            // as -4.
            if (th instanceof IllegalArgumentException && th.getMessage() != null
                    && th.getMessage().toLowerCase().contains("Unknown URL".toLowerCase())) {
                new AltSignatureMapReader(errorMap, 0).setCode(-9).setMessage("error: unknown url");
            } else {
                new AltSignatureMapReader(errorMap, 0).setCode(-4).setMessage("error: fail access provider");
            }

            MatrixCursor cursor = toMatrixCursor(errorMap);
            resultMapper.mapRow(request, cursor);
            // Unregistered only on failure, so no later callback follows the error row. On success
            // the observer stays registered after this method returns.
            if (queryObserver != null) {
                context.getContentResolver().unregisterContentObserver(queryObserver);
            }
        } finally {
            // The insert result arrives through the observer, so the client can be closed right
            // after the insert call.
            if (unstableContentProvider != null) {
                unstableContentProvider.close();
            }
        }
    }
}
