/*
 * An OkHttp interceptor that stamps each outgoing request with the TAP-APP-CONF-VER header,
 * listing both products' current config versions. After the response arrives, it reads the same
 * header back and tells the matching controller about the version the gateway reports. Both steps
 * get their controllers from the CloudConfigManager2 singleton, which builds them on first use. A
 * failure in either step is logged and swallowed, so the request still proceeds.
 */
package tangram.cloudconfig;

import android.text.TextUtils;

import app.log3.Logger2;

import app.util2.ParseUtils;

import com.heytap.nearx.tangramconfig.TangramConfigCtrl;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * <p>配置信息版本号拦截器。</p>
 *
 */
public class ConfigVersionInterceptor implements Interceptor {

    public static final String HEADER_NAME = "TAP-APP-CONF-VER";

    public static final String TAG = "CloudConfigManager";

    /**
     * Returns value only when param is null; an empty param is kept as it is.
     */
    public final String orDefault(String param, String value) {
        if (param == null) {
            return value;
        }
        return param;
    }

    @Override
    public @NonNull Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // 请求头中添加配置信息
        try {
            // Any failure here, such as building a controller, leaves the request unchanged and is
            // logged.
            originalRequest = addConfigVersionHeader(originalRequest);
        } catch (Throwable e) {
            Logger2.errorWithTagPlain(TAG,"cloudconfig add header fail : " + e.getMessage());
        }
        Logger2.debugWithTag(TAG,"headers = " + originalRequest.headers());
        // 执行请求
        Response response = chain.proceed(originalRequest);
        // 处理响应头中的配置信息
        try {
            // Only header processing is guarded; an IOException from chain.proceed above
            // propagates to the caller unchanged.
            processResponseHeaders(response);
        } catch (Throwable e) {
            Logger2.errorWithTagPlain(TAG,"cloudconfig process fail : " + e.getMessage());
        }
        Logger2.debugWithTag(TAG,"Response header: " + response.headers());
        return response;
    }

    /**
     * 处理响应头
     * @param response
     */
    public final void processResponseHeaders(Response response) {
        // The expected value is comma-separated "productId:version" pairs, e.g.
        // "mdp_2286:12,mdp_2283:7", the same shape addConfigVersionHeader sends.
        String headerValue = response.header(HEADER_NAME);
        Logger2.debugWithTag(TAG,"intercept headerValue = " + headerValue);
        if (headerValue != null) {
            String[] parts = headerValue.split(",");
            for (String part : parts) {
                // Parts without a colon are skipped, and any colon segments after the second are
                // ignored.
                String[] keyVal = part.split(":");
                if (keyVal.length >= 2) {
                    String key = keyVal[0];
                    TangramConfigCtrl configCtrl = null;
                    // Every key other than PRODUCT_MAIN selects the secondary controller, so the
                    // equality check below is what filters unknown keys. Example: "other:3" picks
                    // the secondary controller, its product id "mdp_2283" does not match, and
                    // nothing is notified.
                    if (CloudConfigManager2.PRODUCT_MAIN.equals(key)) {
                        configCtrl = CloudConfigManager2.getInstance().getMainCtrl();
                    } else {
                        configCtrl = CloudConfigManager2.getInstance().getSecondaryCtrl();
                    }
                    int version = ParseUtils.parseIntDefault(keyVal[1]);
                    String productId = configCtrl.productVersion().getFirst();
                    // Notifies the controller only when the key equals the first element of its
                    // productVersion pair.
                    if (TextUtils.equals(key, productId)) {
                        Logger2.debugWithTag(TAG,"产品:"+key+" 网关获取到新配置信息, 版本:"+version);
                        configCtrl.notifyProductUpdated(version);
                    }
                }
            }
        }
    }

    /**
     * 在请求头中添加值 主产品:版本,次产品:版本
     *
     * @param original Request
     * @return Request
     */
    public final Request addConfigVersionHeader(Request original) {
        // The header value is built as main id and version, then secondary id and version, e.g.
        // "mdp_2286:5,mdp_2283:9". Calling either getter here may build its controller on the
        // network thread the first time.
        TangramConfigCtrl center = CloudConfigManager2.getInstance().getMainCtrl();
        String mainProductId = center.productVersion().getFirst();
        int mainVersion = center.productVersion().getSecond();
        TangramConfigCtrl latest = CloudConfigManager2.SingletonHolder.getInstance().getSecondaryCtrl();
        String latestProductId = latest.productVersion().getFirst();
        int latestVersion = latest.productVersion().getSecond();
        String allProductVersion = mainProductId + ":" + mainVersion + "," + latestProductId + ":" + latestVersion;
        allProductVersion = orDefault(allProductVersion, "");
        Request.Builder requestBuilder = original.newBuilder();
        // header() replaces any existing value under this name instead of adding a second header
        // line.
        return requestBuilder.header(HEADER_NAME, allProductVersion).build();
    }

}
