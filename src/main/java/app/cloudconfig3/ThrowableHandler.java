/*
 * Kotlin Function1 that casts its argument to Throwable and passes it to
 * CloudConfigManager2.logStrategyUpdateError; both constructors do nothing.
 */
package app.cloudconfig3;

import kotlin.jvm.functions.Function1;

/**
 * Logs errors of the {@link IpConfigApi#getIpConfigs} subscription.
 */
public final class ThrowableHandler implements Function1 {

	public ThrowableHandler() {
	}

	@Override
	public final Object invoke(Object arg) {
		return CloudConfigManager2.logStrategyUpdateError((Throwable) arg);
	}

	public ThrowableHandler(int i) {
	}

}
