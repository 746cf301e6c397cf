/*
 * Chooses a launcher for a request. When the host is "mk" and the market check for version 5100
 * fails, LegacyLauncher runs with mode 0 for normal and 1 for legacy launches. Every other request
 * goes to a new DefaultLauncher. Both methods return the chosen launcher's result and keep no
 * state.
 */
package app.data;

import android.content.Context;

import java.util.Map;

import app.util7.PackageChecker;

public class LaunchHandler implements IntentLauncher {

	public LaunchHandler() {
	}

	@Override
	public boolean tryLaunch(Context context, Map<String, Object> remoteMap) {
		OapsParams params = new OapsParams(remoteMap, 0);

		boolean launched = false;

		// The "mk" host on a market below version 5100 goes to the legacy launcher. Everything
		// else goes to DefaultLauncher.
		if( "mk".equals(params.getHost()) && !PackageChecker.isMarketAtLeast(context, 5100) ) {
            launched = LegacyLauncher.launch(context, remoteMap, 0);
		}
		else {
            launched = new DefaultLauncher(0).tryLaunch(context, remoteMap);
		}

		return launched;
	}

	@Override
	public boolean tryLaunchLegacy(Context context, Map<String, Object> remoteMap) {
		OapsParams params = new OapsParams(remoteMap, 0);

		boolean launched = false;

		if( "mk".equals(params.getHost()) && !PackageChecker.isMarketAtLeast(context, 5100) ) {
            launched = LegacyLauncher.launch(context, remoteMap, 1);
		}
		else {
            // DefaultLauncher is built with 0 here too; only the method called differs from
            // tryLaunch.
            launched = new DefaultLauncher(0).tryLaunchLegacy(context, remoteMap);
		}
		
		return launched;
	}

	public LaunchHandler(int i) {
	}

}
