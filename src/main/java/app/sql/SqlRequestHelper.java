/*
 * Builds provider request parameter maps for book SQL operations and sends them through
 * ProviderQuery. Each public method fills a fresh map with a request type, scheme, host and path;
 * sendRequest (no payload) or insertRecord (byte payload plus its MD5) then adds the stored type
 * and token and issues the insert with a CursorResultHandler that routes the result to the
 * callback. Query methods leave the host to dispatchByType, which picks it from the type field or,
 * for any other type, answers the callback at once with code 0. getSyncStatus probes which path
 * the target supports.
 */
package app.sql;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import c4.RequestParams;
import app.data.OapsParams;
import app.data.ProviderQuery;
import app.util7.MetaDataUtils;
import app.util7.PackageChecker;
import app.launch2.AppLauncher;
import u3.ResultCallback;
import app.cursor.RowMapper;

/**
 * 内容提供器请求工具类
 * <p>
 * 封装给内容提供器请求的通用参数。
 */
public class SqlRequestHelper
{
  public static final int MODE_NONE = 0;

  public static final int MODE_GC = 1;

  public static final int MODE_MK = 2;

  public Context context;

  /**
   * Selects the target host: "12" maps to gc and "13" to mk in dispatchByType, queryBookState and
   * getSyncStatus; any other value makes those calls skip the provider.
   */
  public String type;

  /**
   * Copied into every request by sendRequest and insertRecord.
   */
  public String token;

  public SqlRequestHelper(Context context, String type, String token)
  {
    // Stores the application context, not the one passed in; context must be non-null.
    this.context = context.getApplicationContext();
    this.type = type;
    this.token = token;
  }

  public void uploadSqlType3(final byte[] data)
  {
    Map<String, Object> params = new HashMap<>();

    // Only the params map is kept; the RequestParams object is discarded after its setters run.
    new RequestParams(params, 0)
      .setRequestType(3)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    // Upload methods fix host mk and path /book/sql and pass a handler without a callback, so any
    // result is dropped.
    insertRecord(params, new CursorResultHandler(context, null), data);
  }

  public void querySqlType3(final byte[] data, final ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    // No host here; dispatchByType adds it from the type field.
    new RequestParams(params, 0)
      .setRequestType(3)
      .setScheme("oaps")
      .setPath("/book/sql2");

    dispatchByType(params, data, callback);
  }

  public void queryBookState(final ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(12)
      .setScheme("oaps")
      .setPath("/book/sql2");

    // Same host choice as dispatchByType, but without a payload, so sendRequest is used.
    if ("12".equals(type))
    {
      new RequestParams(params, 0).setHost("gc");

      sendRequest(params, new CursorResultHandler(context, callback));
    }
    else if ("13".equals(type))
    {
      new RequestParams(params, 0).setHost("mk");

      sendRequest(params, new CursorResultHandler(context, callback));
    }
    else
    {
      // For any other type no request is made; the callback receives the params map with code "0"
      // synchronously.
      new RequestParams(params, 0).setCode("0");

      if (null != callback)
      {
        callback.onResult(params);
      }
    }
  }

  public void uploadSqlType7(final byte[] data)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(7)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    insertRecord(params, new CursorResultHandler(context, null), data);
  }

  public void querySqlType7(final byte[] data, ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(7)
      .setScheme("oaps")
      .setPath("/book/sql2");

    dispatchByType(params, data, callback);
  }

  /**
   * Shared tail of the query methods: sets host gc or mk from type and inserts the payload, or
   * reports code "0" to the callback.
   */
  public final void dispatchByType(Map<String, Object> params, byte[] data, ResultCallback callback)
  {
    if ("12".equals(type))
    {
      new RequestParams(params, 0).setHost("gc");

      insertRecord(params, new CursorResultHandler(context, callback), data);
    }
    else if ("13".equals(type))
    {
      new RequestParams(params, 0).setHost("mk");

      insertRecord(params, new CursorResultHandler(context, callback), data);
    }
    else
    {
      new RequestParams(params, 0).setCode("0");

      if (null != callback)
      {
        callback.onResult(params);
      }
    }
  }

  public void uploadSqlType2(final byte[] data)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(2)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    insertRecord(params, new CursorResultHandler(context, null), data);
  }

  public void querySqlType2(final byte[] data, ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(2)
      .setScheme("oaps")
      .setPath("/book/sql2");

    dispatchByType(params, data, callback);
  }

  public void uploadSqlType6(final byte[] data)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(6)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    insertRecord(params, new CursorResultHandler(context, null), data);
  }

  public void querySqlType6(final byte[] data, ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(6)
      .setScheme("oaps")
      .setPath("/book/sql2");

    dispatchByType(params, data, callback);
  }

  /**
   * Returns 0, 1 or 2. Type "12": 2 if gc /book/sql2 is supported, else 0. Type "13": 2 if mk
   * /book/sql2 is supported, else 1 if mk /book/sql is, else 0. Any other type: 0.
   */
  public int getSyncStatus()
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setType(type)
      .setToken(token);

    int state = 0;

    if ("12".equals(type))
    {
      // The probe map already holds type and token, and AppLauncher.isSupported receives all of
      // them.
      new OapsParams(params, 0)
        .setScheme("oaps")
        .setHost("gc")
        .setPath("/book/sql2");

      if (AppLauncher.isSupported(context, params))
      {
        state = 2;
      }
    }

    else if ("13".equals(type))
    {
      new OapsParams(params, 0)
        .setScheme("oaps")
        .setHost("mk")
        .setPath("/book/sql2");

      if (AppLauncher.isSupported(context, params))
      {
        return 2;
      }

      // 新路径不可用时回退检查旧路径
      new OapsParams(params, 0)
        .setPath("/book/sql");

      // The map now differs from the first probe only in its path; scheme and host mk are
      // unchanged.
      if (AppLauncher.isSupported(context, params))
      {
        state = 1;
      }
    }
    return state;
  }

  /**
   * Checks the context passed in, not the field.
   */
  public final boolean hasMinimumVersion(Context context, int versionCode)
  {
    return PackageChecker.isMarketAtLeast(context, versionCode);
  }

  public void requestType10(final ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(10)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql2");

    sendRequest(params, new CursorResultHandler(context, callback));
  }

  public void requestType1(final ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(1)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    sendRequest(params, new CursorResultHandler(context, callback));
  }

  public void requestType8(final ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(8)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    sendRequest(params, new CursorResultHandler(context, callback));
  }

  /**
   * Adds the stored type and token, then hands the map and mapper to ProviderQuery.insertRecord
   * without content values.
   */
  public final void sendRequest(Map<String, Object> params, RowMapper rowMapper)
  {
    new RequestParams(params, 0)
      .setType(type)
      .setToken(token);

    ProviderQuery.insertRecord(context, params, rowMapper);
  }

  public final void insertRecord(Map<String, Object> params, RowMapper rowMapper, byte[] data)
  {
    new RequestParams(params, 0)
      .setType(type)
      .setToken(token);

    // The MD5 key is added only when md5Hex returns non-empty text; the raw bytes always go under
    // the "bkd" content value.
    String dataMd5 = MetaDataUtils.md5Hex(data);

    if (!TextUtils.isEmpty(dataMd5))
    {
      new RequestParams(params, 0)
        .setMd5(dataMd5);
    }

    ContentValues values = new ContentValues();
    values.put("bkd", data);

    ProviderQuery.insertRecordWithValues(context, params, rowMapper, values);
  }

  public boolean tryRequestType9(final ResultCallback callback)
  {
    // Sends only when PackageChecker.isMarketAtLeast passes for 5500; on false no request is made
    // and the callback is never called, and the return value tells the caller which happened.
    if (PackageChecker.isMarketAtLeast(context, 5500))
    {
      Map<String, Object> params = new HashMap<>();

      new RequestParams(params, 0)
        .setRequestType(9)
        .setScheme("oaps")
        .setHost("mk")
        .setPath("/book/sql");

      // Type 9 results reach the callback as the request params rather than a cursor row; see
      // CursorResultHandler.mapRow.
      sendRequest(params, new CursorResultHandler(context, callback));

      return true;
    }
    return false;
  }

  /**
   * 废弃。
   */
  @Deprecated
  public void uploadSqlType5(byte[] sqlFile)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(5)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    insertRecord(params, new CursorResultHandler(context, null), sqlFile);
  }

  public void uploadSqlType4(final byte[] sqlFile)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(4)
      .setScheme("oaps")
      .setHost("mk")
      .setPath("/book/sql");

    insertRecord(params, new CursorResultHandler(context, null), sqlFile);
  }

  public void querySqlType4(byte[] data, ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(4)
      .setScheme("oaps")
      .setPath("/book/sql2");

    dispatchByType(params, data, callback);
  }

  public void querySqlType11(byte[] data, ResultCallback callback)
  {
    Map<String, Object> params = new HashMap<>();

    new RequestParams(params, 0)
      .setRequestType(11)
      .setScheme("oaps")
      .setPath("/book/sql2");

    dispatchByType(params, data, callback);
  }
}
