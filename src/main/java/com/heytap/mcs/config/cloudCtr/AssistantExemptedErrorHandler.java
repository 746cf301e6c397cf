/*
 * Forwards each error passed to invoke to CloudConfigManager.logAssistantExemptedError; an
 * argument that is not a Throwable fails the cast with ClassCastException.
 */
package com.heytap.mcs.config.cloudCtr;

import functions.SingleArgFunction;

public final class AssistantExemptedErrorHandler implements SingleArgFunction {
	public AssistantExemptedErrorHandler() {
	}

	@Override
	public final Object invoke(Object error) {
		return CloudConfigManager.logAssistantExemptedError((Throwable) error);
	}

	public AssistantExemptedErrorHandler(int i) {
	}
}
