/*
 * Gson target that pairs each package name in the data array with an integer max_tasks limit.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class LiquidAppTaskConfigBean extends BaseConfigBean {
	/**
	 * Null if data is missing from the JSON.
	 */
	@SerializedName("data")
	private List<LiquidAppTaskItem> data;

	public LiquidAppTaskConfigBean() {
	}

	public List<LiquidAppTaskItem> getData() {
		return data;
	}

	/**
	 * Prints only data; unlike most of the other beans it leaves out super.toString().
	 */
	@Override
	public String toString() {
		return "LiquidAppTaskConfigBean{" +
				"data=" + data +
				'}';
	}

	public static class LiquidAppTaskItem {
		@SerializedName("app_package_name")
		private String appPackageName;
		/**
		 * Primitive int, so a missing max_tasks reads 0.
		 */
		@SerializedName("max_tasks")
		private int maxTasks;

		public String getAppPackageName() {
			return appPackageName;
		}

		public int getMaxTasks() {
			return maxTasks;
		}

		@Override
		public String toString() {
			return "LiquidAppTaskConfigDataBean{" +
					"appPackageName='" + appPackageName + '\'' +
					", maxTask=" + maxTasks +
					'}';
		}
	}
}
