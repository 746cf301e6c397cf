/*
 * Turns the cursor returned for a provider request into a callback result. mapRow reads the
 * request type from the params map: type 9 hands the params back unchanged without reading the
 * cursor, while any other type goes through dispatchResult, which converts the cursor to rows with
 * extractRows, closing it, and reports the first row merged with the params.
 */
package app.sql;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.Map;

import c4.RequestParams;
import app.data.ProviderQuery;
import u3.ResultCallback;
import app.cursor.RowMapper;
import app.log5.Logger2;

/**
 * 根据用户请求的不同类型, 当数据返回时使用不同的方式处理.
 */
public class CursorResultHandler implements RowMapper
{
  public Context context;
  public ResultCallback callback;

  /**
   * 构造默认解析器.
   * @param context 提供上下文.
   */
  public CursorResultHandler(Context context)
  {
    this(context, null);
  }

  /**
   * 构造 CursorResultHandler.
   * @param callback 在产生结果时的回调对象.
   */
  public CursorResultHandler(Context context, ResultCallback callback)
  {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void mapRow(Map<String, Object> params, Cursor content)
  {
    RequestParams requestParams = new RequestParams(params, 0);

    // The listed types and the default share one path; only type 9 differs.
    switch (requestParams.getRequestType())
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 10:
      case 11:
      case 12: {
        dispatchResult(params, content);
        break;
      }

      // 类型 9 不读取游标，直接回调请求参数
      case 9: {
        if (null != callback) {
          callback.onResult(params);
        }
        break;
      }

      default: {
        dispatchResult(params, content);
        break;
      }
    }
  }

  public final void dispatchResult(Map<String, Object> params, Cursor cursor)
  {
    List<Map<String, Object>> rows = extractRows(cursor);

    // No callback fires for a null or empty result, or when callback is null.
    if (rows != null && rows.size() > 0 && callback != null)
    {
      Map<String, Object> row = rows.get(0);
      // Params overwrite row columns with the same key; rows after the first are dropped.
      row.putAll(params);
      callback.onResult(row);
    }
  }

  public final List<Map<String, Object>> extractRows(Cursor cursor)
  {
    List<Map<String, Object>> rows = ProviderQuery.cursorToList(cursor);

    if (cursor != null)
    {
      try
      {
        // Close failures are logged and swallowed, so rows already read are still returned.
        if (!cursor.isClosed())
        {
          cursor.close();
        }
      }
      catch (Throwable e)
      {
        Logger2.logError(e);
      }
    }
    return rows;
  }

}
