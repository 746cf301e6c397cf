/*
 * Gson target listing apps by name and package, each item with its own integer screenshot limit
 * read from app_screenshot_limit.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class LocalNotificationStyleAppMgrBean extends BaseConfigBean {
	/**
	 * Null when data is absent.
	 */
	@SerializedName("data")
	private List<LocalNotificationStyleAppItem> data;

	public LocalNotificationStyleAppMgrBean() {
	}

	public List<LocalNotificationStyleAppItem> getData() {
		return data;
	}

	/**
	 * Prints only data, without the base-class fields.
	 */
	@Override
	public String toString() {
		return "LocalNotificationStyleAppMgrBean{" +
				"data=" + data +
				'}';
	}

	public static class LocalNotificationStyleAppItem {
		@SerializedName("app_name")
		private String appName;
		/**
		 * Read from package_name, while the other beans use app_package_name.
		 */
		@SerializedName("package_name")
		private String packageName;
		/**
		 * Primitive, so an absent key gives 0.
		 */
		@SerializedName("app_screenshot_limit")
		private int appScreenshotLimit;

		public String getAppName() {
			return appName;
		}

		public int getAppScreenshotLimit() {
			return appScreenshotLimit;
		}

		public String getPackageName() {
			return packageName;
		}

		/**
		 * Puts the numeric limit in quotes and leaves packageName unquoted.
		 */
		@Override
		public String toString() {
			return "AppItem{" +
					"appName='" + appName + '\'' +
					", packageName=" + packageName+
					", appScreenShotLimit='" + appScreenshotLimit + '\'' +
					'}';
		}
	}
}
