/*
 * Routes deep-link requests to launchers chosen by host, starting from an encoded string, a parsed
 * parameter map or a URI. The map paths first normalize the host through resolveVariant and write
 * it back into the map through one AppIdInjector. They then read the host through an OapsParams
 * view over the same map and let StorageStrategyFactory pick the IntentLauncher. The URI path
 * splits the URI into host and path and hands them to routeHostPath, which dispatches "gc" and the
 * "mk" family directly.
 */
package app.log5;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import app.params.AppIdInjector;

import app.data.GameCenterChecker;
import app.data.LegacyLauncher;
import app.data.MarketRouter;
import app.data.OapsParams;
import app.data.ParamParser;
import app.data.IntentLauncher;
import app.data.StorageStrategyFactory;

import app.util7.PackageChecker;
import app.util7.EncodedPackageNames;

public class DeepLinkRouter {
    
    // Switches the "mk" family to "mk_op" when only the third checked target is available.
    public static String resolveVariant(Context context, String variant) {
        String result = variant;
        // Any other value, including null or empty, comes back unchanged. An input of "mk_op" is
        // first reset to "mk", so the result depends only on which packages are enabled.
        if (!TextUtils.isEmpty(result) && ("mk".equals(result) || "mk_op".equals(result))) {
            result = "mk";
            // Example: with the first package enabled, the input "mk_op" yields "mk".
            if (!PackageChecker.isPackageEnabled(context, EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFya2V0"))
                    && !PackageChecker.isPackageEnabled(context, EncodedPackageNames.decodeBase64("Y29tLmhleXRhcC5tYXJrZXQ="))
                    && PackageChecker.isPackageEnabled(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"))) {
                result = "mk_op";
            }
        }
        return result;
    }
    
    /**
     * Shares the routeUrlParams flow, which ends in tryLaunchLegacy; routeEncodedQuery ends in
     * tryLaunch instead.
     */
    public static boolean routeEncodedUrl(Context context, String encodedUrl) {
        return routeUrlParams(context, ParamParser.parse(encodedUrl));
    }
    
    
    public static boolean routeEncodedQuery(Context context, String encodedQuery) {
        return routeParams(context, ParamParser.parse(encodedQuery));
    }
    
    public static boolean routeUrlParams(Context context, Map<String, Object> params) {
        AppIdInjector mkParams = new AppIdInjector(params, 0);
        // A second injector reads the incoming host, and mkParams writes the normalized one back
        // into params before the strategy is chosen.
        String originalVariant = new AppIdInjector(params, 0).getHost();
        String realVariant = resolveVariant(context, originalVariant);
        mkParams.setHost(realVariant);
        OapsParams oapsParams = new OapsParams(params, 0);
        String host = oapsParams.getHost();
        IntentLauncher strategy = StorageStrategyFactory.create(host);
        // This is the only step that differs from routeParams.
        return strategy.tryLaunchLegacy(context, params);
    }
    
    public static boolean routeParams(Context context, Map<String, Object> params) {
        AppIdInjector mkParams = new AppIdInjector(params, 0);
        String originalVariant = new AppIdInjector(params, 0).getHost();
        String realVariant = resolveVariant(context, originalVariant);
        mkParams.setHost(realVariant);
        OapsParams oapsParams = new OapsParams(params, 0);
        String host = oapsParams.getHost();
        IntentLauncher strategy = StorageStrategyFactory.create(host);
        return strategy.tryLaunch(context, params);
    }
    
    
    public static boolean routeUri(Context context, String uri) {
        String host = null;
        String path = null;
        try {
            Uri parsed = Uri.parse(uri);
            host = parsed.getHost();
            path = parsed.getPath();
        } catch (Throwable rr) {
            Logger2.error(rr);
        }
        return routeHostPath(context, host, path);
    }
    
    
    public static boolean routeHostPath(Context context, String host, String path) {
        if ("gc".equals(host)) {
            return GameCenterChecker.launch(context, path);
        }
        String variant = resolveVariant(context, host);
        // Any variant other than "mk" or "mk_op" returns false without launching.
        return "mk".equals(variant) ?
                LegacyLauncher.launch(context, path)
                :
                "mk_op".equals(variant) ?
                        MarketRouter.isTrustedCaller(context, path) : false;
    }
    
}
