/*
 * Maps a BadgeCovertAppItem to its app package name through the raw Function interface; any other
 * input type throws ClassCastException.
 */
package com.heytap.mcs.config.ola;

import com.heytap.mcs.config.ola.bean.BadgeCovertAppConfigBean;

import java.util.function.Function;

public final class BadgeAppPackageFunction implements Function {
	@Override
	public Object apply(Object app) {
		BadgeCovertAppConfigBean.BadgeCovertAppItem item = (BadgeCovertAppConfigBean.BadgeCovertAppItem) app;
		return item.getAppPackageName();
	}
}
