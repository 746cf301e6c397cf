package com.heytap.mcs.biz.whitelist;

import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;

/**
 * The answer of a notification white list request; the list itself is parsed into the store by
 * the request task.
 */
public class HttpNotificationWhiteListManagerResult implements IHttpResult {
}
