/*
 * Chooses how a request map is launched. Requests whose host is "gc" are checked against the
 * version from OapsVersionReader, and every other request goes to a new DefaultLauncher instance.
 */
package app.data;

import android.content.Context;

import java.util.Map;

public class DefaultRequestHandler implements IntentLauncher {

    public DefaultRequestHandler() {
    }

    // "gc" requests go through the scheme launcher while the version is below 2.0
    @Override
    public boolean tryLaunch(Context context, Map<String, Object> params) {

        OapsParams oapsParams = OapsParams.wrap(params);
        if (
            "gc".equals(oapsParams.getHost())) {
            if (OapsVersionReader.readOapsVersion(context) < 2.0F) {
                return DefaultLauncher.launch(context, params);
            }
        }

        // The local variable shares the class name and shadows it, so the next line calls the
        // instance method.
        DefaultLauncher DefaultLauncher = new DefaultLauncher(0);
        return DefaultLauncher.tryLaunch(context, params);
    }

    @Override
    public boolean tryLaunchLegacy(Context context, Map<String, Object> params) {

        OapsParams oapsParams = OapsParams.wrap(params);
        if (
            "gc".equals(oapsParams.getHost())) {
            if (OapsVersionReader.readOapsVersion(context) < 2.0F) {
                // The legacy path gives up entirely for "gc" below version 2.0 instead of falling
                // back.
                return false;
            }
        }

        DefaultLauncher DefaultLauncher = new DefaultLauncher(0);
        return DefaultLauncher.tryLaunchLegacy(context, params);
    }

    public DefaultRequestHandler(int flag) {
    }
}
