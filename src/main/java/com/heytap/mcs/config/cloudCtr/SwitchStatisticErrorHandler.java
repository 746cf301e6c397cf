/*
 * Forwards each error passed to invoke to CloudConfigManager.logSwitchStatisticError, casting it
 * to Throwable; any other argument type throws ClassCastException.
 */
package com.heytap.mcs.config.cloudCtr;

import functions.SingleArgFunction;

public final class SwitchStatisticErrorHandler implements SingleArgFunction {
	public SwitchStatisticErrorHandler() {
	}

	@Override
	public final Object invoke(Object error) {
		return CloudConfigManager.logSwitchStatisticError((Throwable) error);
	}

	public SwitchStatisticErrorHandler(int i) {
	}
}
