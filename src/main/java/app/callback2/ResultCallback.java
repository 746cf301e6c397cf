/*
 * Extends ErrorCallback with an onDone hook and limits results to IHttpResult types.
 */
package app.callback2;

import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;

public interface ResultCallback<T extends IHttpResult> extends ErrorCallback<T> {

  void onDone(T ipResult);
}
