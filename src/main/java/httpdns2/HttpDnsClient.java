package httpdns2;

import app.callback2.ResultCallback;
import com.heytap.mcs.base.http.core.HttpMethod;
import com.heytap.mcs.httpdns.model.HttpDnsResult;
import com.heytap.mcs.utils.ThreadUtils;
import net.rentarex.HttpRequestTask;

import java.util.HashMap;

/**
 * Thin wrappers that queue HTTP requests whose response is parsed into HttpDnsResult.
 */
public class HttpDnsClient {
    /**
     * 执行HTTP请求
     *
     * @param url            请求的URL
     * @param method         请求方法，GET、POST等
     * @param postEntity     请求的数据
     * @param urlParams      链接后的入参
     * @param params         请求参数
     * @param isRedirect     是否重定向
     * @param isDownload     是否下载文件
     * @param resultCallback 请求结果回调
     */
    public static void sendRequest(String url, HttpMethod method, String postEntity, HashMap<String, String> urlParams,
                                   HashMap<String, String> params, boolean isRedirect, boolean isDownload,
                                   ResultCallback<HttpDnsResult> resultCallback) {
        HttpRequestTask job = new HttpRequestTask(url, method, postEntity, urlParams, params, isRedirect, isDownload,
                HttpDnsResult.class, resultCallback);
        // Returns right away. The request runs on the ThreadUtils fixed executor, and results
        // arrive only through resultCallback.
        ThreadUtils.executeFixed(job);
    }

    /**
     * 执行HTTP请求
     *
     * @param url            请求的URL
     * @param method         请求方法，GET、POST等
     * @param resultCallback 请求结果回调
     */
    public static void sendSimpleRequest(String url, HttpMethod method, ResultCallback<HttpDnsResult> resultCallback) {
        // Sends no body, no URL or request params, no redirect and no download.
        sendRequest(url, method, null, null, null, false, false, resultCallback);
    }

}
