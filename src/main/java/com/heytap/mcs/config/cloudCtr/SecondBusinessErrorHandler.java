/*
 * Forwards each error passed to invoke to CloudConfigManager.logSecondBusinessError, casting it to
 * Throwable; any other argument type throws ClassCastException.
 */
package com.heytap.mcs.config.cloudCtr;

import functions.SingleArgFunction;

public final class SecondBusinessErrorHandler implements SingleArgFunction {
	public SecondBusinessErrorHandler() {
	}

	@Override
	public final Object invoke(Object error) {
		return CloudConfigManager.logSecondBusinessError((Throwable) error);
	}

	public SecondBusinessErrorHandler(int i) {
	}
}
