/*
 * Sends a launch request either to a special router or to the default launcher. When the parsed
 * host is "mk_op" and an encoded package's installed version is below 2000000, tryLaunch hands off
 * to MarketRouter and tryLaunchLegacy returns false. Otherwise both methods delegate to a new
 * DefaultLauncher.
 */
package app.data;

import android.content.Context;

import app.util7.PackageChecker;
import app.util7.EncodedPackageNames;

import java.util.Map;

public class MarketLaunchGuard implements IntentLauncher {

    public MarketLaunchGuard() {
    }

    public MarketLaunchGuard(int i) {
    }

    @Override
    public boolean tryLaunch(Context context, Map<String, Object> params) {
        OapsParams config = new OapsParams(params, 0);
        // The version lookup runs only for the "mk_op" host, because && short-circuits.
        if ("mk_op".equals(config.getHost())
                && PackageChecker.getPackageVersion(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0")) < 2000000) {
            return MarketRouter.routeRequest(context, params);
        }
        return new DefaultLauncher(0).tryLaunch(context, params);
    }

    @Override
    public boolean tryLaunchLegacy(Context context, Map<String, Object> params) {
        OapsParams config = new OapsParams(params, 0);
        if ("mk_op".equals(config.getHost())
                && PackageChecker.getPackageVersion(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0")) < 2000000) {
            return false;
        }
        return new DefaultLauncher(0).tryLaunchLegacy(context, params);
    }
}
