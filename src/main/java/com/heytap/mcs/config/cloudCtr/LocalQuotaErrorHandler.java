/*
 * Forwards each error passed to invoke to CloudConfigManager.logLocalQuotaError after a Throwable
 * cast, returning that call's result.
 */
package com.heytap.mcs.config.cloudCtr;

import functions.SingleArgFunction;

public final class LocalQuotaErrorHandler implements SingleArgFunction {
	public LocalQuotaErrorHandler() {
	}

	@Override
	public final Object invoke(Object error) {
		return CloudConfigManager.logLocalQuotaError((Throwable) error);
	}

	public LocalQuotaErrorHandler(int i) {
	}
}
