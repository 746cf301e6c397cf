/*
 * Handles a content-provider query result for a request and either passes it on to a wrapped
 * mapper or falls back to launching the request directly. mapRow turns the cursor into a result
 * map and checks its code. On code -9, or when GameCenterSupport rejects the request, it closes
 * the cursor and calls replyWithResult. replyWithResult routes the request by its path and reports
 * success or failure to the delegate as a cursor.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cursor.RowMapper;
import app.log5.DeepLinkRouter;
import app.log5.Logger2;
import app.params.AltSignatureMapReader;
import app.params.AppIdInjector;

public class CursorResultHandler implements RowMapper {

	public Context context;

	public RowMapper delegate;

	public CursorResultHandler(Context context, RowMapper rowMapper) {
		this.context = context;
		this.delegate = rowMapper;
	}

	@Override
	public void mapRow(Map<String, Object> requestParamsMap, Cursor cursor) {

        // This runs before the null check, so the params are built even when no cursor arrives,
        // and nothing more happens in that case.
        Map<String, Object> remoteMap = ProviderQuery.buildRequestParams(context, requestParamsMap);

		if( null == cursor ) {
			return;
		}

		List<Map<String, Object>> resultList = ProviderQuery.cursorToList(cursor);
		Map<String, Object> resultMap = ProviderQuery.listToResult(resultList);

		AltSignatureMapReader resultParams = new AltSignatureMapReader(resultMap, 0);

		// Code -9 sends the request down the fallback path instead of handing the cursor to the
		// delegate.
		if (-9 == resultParams.getCode()) {
			closeCursor(cursor);

			replyWithResult(remoteMap);
		} else {
			// 不支持时按兼容方式启动
			if (!GameCenterSupport.isSupported(context, requestParamsMap)) {
				// The cursor is closed here because the delegate never sees it on this path.
				closeCursor(cursor);
				replyWithResult(remoteMap);
				return;
			}

			if( null != delegate ) {
				// The delegate receives the built remote params rather than the caller's map,
				// along with the still-open original cursor.
				delegate.mapRow(remoteMap, cursor);
			}
		}
	}

	/**
	 * 关闭cursor
	 */
	public void closeCursor(Cursor c) {
		// 关闭cursor
		if( null != c && !c.isClosed() ) {
			try {
				c.close();
			} catch (Throwable ignore) {
			}
		}
	}


	public void replyWithResult(Map<String, Object> localParams) {
		try {
			boolean result = false;
			if("/deskdown".equals(new AppIdInjector(localParams, 0).getPath()) || "/boot".equals(new AppIdInjector(localParams, 0).getPath())
				|| "/predown".equals(new AppIdInjector(localParams, 0).getPath())) {
				// These three paths go through URL routing, and every other path goes through
				// parameter routing.
				result = DeepLinkRouter.routeUrlParams(context, localParams);
			} else {
				if ("/dtd".equals(new AppIdInjector(localParams, 0).getPath())) {
					// The path is rewritten in the shared map, so "/dtd" reaches routeParams as
					// "/dt".
					new AppIdInjector(localParams, 0).setPath("/dt");
				} else if ("/searchd".equals(new AppIdInjector(localParams, 0).getPath())) {
					new AppIdInjector(localParams, 0).setPath("/search");
				}
				//尝试启动
				result = DeepLinkRouter.routeParams(context, localParams);
			}

			//构造结果回调
			if( null != delegate ) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				if( result ) {
					//成功回调
					new AltSignatureMapReader(map, 0).setCode(1).setMessage("call success");
				}
				else {
					//失败回调
					new AltSignatureMapReader(map, 0).setCode(-8).setMessage("fail: fail to launch by compatibility way");
				}

				// The result reaches the delegate as a cursor carrying code 1 on success or -8 on
				// failure.
				Cursor resultCursor = ProviderQuery.toMatrixCursor(map);
				delegate.mapRow(localParams, resultCursor);
			}
		} catch (Throwable thw) {
			if( null != delegate ) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				new AltSignatureMapReader(map, 0).setCode(-8).setMessage("error: " + thw.getMessage());

				Cursor resultCursor = ProviderQuery.toMatrixCursor(map);
				delegate.mapRow(localParams, resultCursor);
			}
			else{
				// Without a delegate, a failure is only logged and the caller gets no result.
				Logger2.logError(thw);
			}
		}
	}
}
