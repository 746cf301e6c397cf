/*
 * Forwards each error passed to invoke to CloudConfigManager.logLaunchAppMonitorError, casting it
 * to Throwable; any other argument type throws ClassCastException.
 */
package com.heytap.mcs.config.cloudCtr;

import functions.SingleArgFunction;

public final class LaunchAppMonitorErrorHandler implements SingleArgFunction {
	public LaunchAppMonitorErrorHandler() {
	}

	@Override
	public final Object invoke(Object error) {
		return CloudConfigManager.logLaunchAppMonitorError((Throwable) error);
	}

	public LaunchAppMonitorErrorHandler(int i) {
	}
}
