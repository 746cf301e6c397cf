/*
 * HttpRequestTask holds one HTTP request (url, method, body, params, headers) and sends it through
 * the shared HttpRequestSender when run, reporting the outcome to a ResultCallback as an error
 * code, a raw body string or a parsed result object. execute checks the URL and then hands an
 * OkHttp Callback to the sender. That callback sorts failures into codes, passes on non-200
 * statuses, and routes a 200 body either straight to the callback (raw mode) or through the
 * singleton ResponseDataConverter (parse mode). executeSync sends the same request blocking and
 * returns the Response instead. The static accessors let the inner callback read the task's
 * fields.
 */
package net.rentarex;

import android.text.TextUtils;

import com.heytap.mcs.addition.deepthinker.api.ClientPushNetworkHelper;
import com.heytap.mcs.addition.deepthinker.api.HttpDtResult;
import com.heytap.mcs.base.http.core.HttpMethod;
import com.heytap.mcs.httpdns.model.HttpDnsResult;
import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import app.callback2.ResultCallback;
import app.log.McsLog;
import app.notification.StringLogHelper;
import httpclient.HttpRequestSender;
import httpdns3.HttpDnsIpPicker;
import push.task2.PushRunnable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpRequestTask implements PushRunnable{

    public static final String TAG = "Debug_"+HttpRequestTask.class.getSimpleName();
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    public final String url;
    public final HttpMethod method;
    public final String body;
    public final Map<String, String> params;
    public final HashMap<String, String> headers;
    /**
     * When null, execute still sends the request, but every outcome except the invalid-URL case is
     * silently dropped.
     */
    public ResultCallback callback;
    /**
     * Read only when parseResponse is true; it picks which result class ResponseDataConverter
     * builds.
     */
    public Class resultType;

    public boolean isCanceled = false;
    public String requestTag;
    /**
     * Defaults to true, so tasks built with the five-argument constructor parse the body.
     */
    public boolean parseResponse = true;


    public HttpRequestTask(String url, HttpMethod method, String body, HashMap<String, String> params, HashMap<String, String> headers,
                           boolean canceled, boolean parseResponse,Class resultType,ResultCallback callback) {
        this.url = url;
        this.method = method;
        this.body=body;
        this.params = params;
        this.headers = headers;
        this.isCanceled = canceled;
        this.callback=callback;
        this.resultType = resultType;
        this.parseResponse = parseResponse;
    }

    /**
     * Leaves callback and resultType null, so results are discarded unless callback is assigned
     * before the task runs.
     */
    public HttpRequestTask(String url, HttpMethod method, String body, HashMap<String, String> params,HashMap<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body=body;
        this.params = params;
        this.headers = headers;
    }


    /**
     * T is chosen by the caller's context; the parsed object is cast to it unchecked.
     */
    public final <T extends IHttpResult> void execute(){
        HttpRequestSender httpRequestSender = HttpRequestSender.getInstance();
        if (TextUtils.isEmpty(url) || !(url.startsWith("http") || url.startsWith("https"))) {
            if (callback != null) {
                callback.onErrorCode(-1009, "IOException happened while request server");
            }
            return;
        }
        httpRequestSender.send(this.url, this.method, this.body, this.params, this.headers,new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A null callback means nobody wants the outcome, so the failure is ignored.
                if(getCallback(HttpRequestTask.this)==null){
                    return;
                }
                // Order matters: SSL errors map to -1010, timeouts and connect or DNS failures to
                // -1011, and every other IOException to -1002.
                if(e instanceof  SSLException){
                    callback.onErrorCode(-1010,"IOException happened while request server");
                    return;
                }
                if(e instanceof  SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException){
                    callback.onErrorCode(-1011,"IOException happened while request server");
                    if(McsLog.isLogEnabled()) McsLog.debugTagged(TAG,"enqueue callback onFailure");
                    return;
                }
                callback.onErrorCode(-1002, "IOException happened while request server");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(getCallback(HttpRequestTask.this)==null){
                    if(McsLog.isLogEnabled()) McsLog.debugTagged(TAG,"enqueue callback onResponse , but business callback is null and will return .");
                    return;
                }
                if(response == null){
                    callback.onErrorCode(-1001,"Server response is null.");
                    return;
                }
                // Any status other than exactly 200, e.g. 204 or 301, is reported with the HTTP
                // code and message; the response is closed because its body is never read.
                if(response.code() != 200){
                    callback.onErrorCode(response.code(),response.message());
                    response.close();
                    return;
                }
                ResponseBody responseBody = response.body();
                if(responseBody == null){
                    // This code is positive, unlike the other locally made codes.
                    callback.onErrorCode(1099,"Server Response Content Is Null");
                    return;
                }
                // string() reads the whole body into memory and closes the body.
                String rawContent = responseBody.string();
                // In raw mode the body goes to onFailure(String), the callbacks' raw result hook, even
                // when empty; resultType is not needed.
                if(!isParseResponse(HttpRequestTask.this)) {
                    callback.onFailure(rawContent);
                    return;
                }
                // Parse mode without a result class cannot convert, so it reports -1003 instead of
                // guessing.
                if(getResultType(HttpRequestTask.this)==null){
                    if(McsLog.isLogEnabled())  McsLog.debugTagged(TAG,"Type of T is null , Can not parse object .");
                    callback.onErrorCode(-1003,"Server Result Parse Class Type Is Missing");
                    return;
                }
                if(McsLog.isLogEnabled()) {
                    StringLogHelper.logConcatenated("response rawContent : ",rawContent,TAG);
                }
                // Also returns null for result classes the converter does not handle, which ends
                // in -1005 below.
                T result = ResponseDataConverter.getInstance().parseResult(rawContent,getResultType(HttpRequestTask.this));
                if(result != null){
                    // The body is already consumed, so cancelling the call before delivery only
                    // releases it.
                    call.cancel();
                    callback.onDone(result);
                    return;
                }
                if(McsLog.logEnabled) {
                    McsLog.debugTagged(TAG,"after parse current result is null ,");
                }
                callback.onErrorCode(-1005,"Server result is null after local parse .");
            }
        });
    }

    /**
     * Blocks the calling thread and skips the URL check and callback; note the sender takes params
     * and headers before body here, unlike send. The caller owns the returned Response and must
     * close it.
     */
    public Response executeSync() throws IOException{
        HttpRequestSender httpRequestSender = HttpRequestSender.getInstance();
        return httpRequestSender.execute(this.url, this.method, this.params, this.headers,this.body);
    }


    @Override
    public void run() {
        // Lets a PushRunnable scheduler start the asynchronous request.
        execute();
    }



    public static ResultCallback getCallback(HttpRequestTask httpRequestTask){
        return httpRequestTask.callback;
    }

    public static boolean isParseResponse(HttpRequestTask httpRequestTask){
        return httpRequestTask.parseResponse;
    }

    public static Class getResultType(HttpRequestTask httpRequestTask){
        return httpRequestTask.resultType;
    }

    public static String getTag(){
        return TAG;
    }



    public static class ResponseDataConverter {

        public static final String TAG = "Debug_ResponseDataConverter";

        /**
         * Created eagerly at class load; getInstance returns this one shared converter.
         */
        public static final ResponseDataConverter INSTANCE = new ResponseDataConverter();
        public final JSONObject json;


        public static ResponseDataConverter getInstance() {
            return INSTANCE;
        }

        public ResponseDataConverter() {
            json = new JSONObject();
        }



        // Only HttpDnsResult and HttpDtResult are converted; any other type yields null.
        public <T> T parseResult(String rawResult, Type type) {
            if(McsLog.isLogEnabled()) McsLog.debugTagged(TAG,"parseResultFromRawResponse() begin ");

            // Empty or null input returns null before the type is examined.
            if (TextUtils.isEmpty(rawResult)) {
                if(McsLog.logEnabled) McsLog.debugTagged(TAG,"rawResult string is empty and will return .");
                return null;
            }
            Object convertObj = null;
            if (type == null) {
                if(McsLog.logEnabled) McsLog.debugTagged(TAG,"convert type is null and will return .");
                return null;
            }
            if (json == null) {
                if(McsLog.logEnabled) McsLog.debugTagged(TAG,"gson object is null and will return .");
                return null;
            }
            // Matching is by type name, so only the plain Class objects HttpDnsResult.class or
            // HttpDtResult.class select a parser; a parameterized type would not match.
            if (type.getTypeName().equals(HttpDnsResult.class.getName())) {
                convertObj = HttpDnsIpPicker.parseResult(rawResult);
            } else if(type.getTypeName().equals(HttpDtResult.class.getName())){
                convertObj = ClientPushNetworkHelper.parseHttpDtResult(rawResult);
            }
            // Unchecked cast: a mismatch between T and the parsed class surfaces only where the
            // caller uses the result.
            if (convertObj != null) {
                return (T) convertObj;
            }
            return null;
        }

    }
}
