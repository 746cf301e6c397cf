package connect;

import app.config7.ConfigManager;
import app.network2.CarrierUtil;

/**
 * Maps the current carrier name to per-carrier config values. Only an exact, case-sensitive
 * "wifi", "cm", "cu" or "ct" selects its own value. Anything else, including null, falls to the
 * "other" value because "x".equals(null) is false.
 */
public class CarrierConnectConfig {

	public static long getCarrierConnectTime() {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getWifiConnectTime();
		} else if ("cm".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCmConnectTime();
		} else if ("cu".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCuConnectTime();
		} else if ("ct".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCtConnectTime();
		} else {
			return ConfigManager.getInstance().getMcsConfig().getOtherConnectTime();
		}
	}

	/**
	 * Same carrier mapping as getCarrierConnectTime, for the retry time.
	 */
	public static long getCarrierRetryTime() {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getWifiRetryTime();
		} else if ("cm".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCmRetryTime();
		} else if ("cu".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCuRetryTime();
		} else if ("ct".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCtRetryTime();
		} else {
			return ConfigManager.getInstance().getMcsConfig().getOtherRetryTime();
		}
	}

	/**
	 * Same carrier mapping, for the maximum time.
	 */
	public static long getCarrierMaxTime() {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getWifiMaxTime();
		} else if ("cm".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCmMaxTime();
		} else if ("cu".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCuMaxTime();
		} else if ("ct".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getCtMaxTime();
		} else {
			return ConfigManager.getInstance().getMcsConfig().getOtherMaxTime();
		}
	}

	/**
	 * Writes to the bucket of the carrier current at call time. A get after the carrier changes
	 * reads a different bucket.
	 */
	public static void setCarrierConnectTime(long time) {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setWifiConnectTime(time);
		} else if ("cm".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setCmConnectTime(time);
		} else if ("cu".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setCuConnectTime(time);
		} else if ("ct".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setCtConnectTime(time);
		} else {
			ConfigManager.getInstance().getMcsConfig().setOtherConnectTime(time);
		}

	}

}
