/*
 * Maps the carrier name reported by CarrierUtil to per-carrier timing values in the MCS config: a
 * connect time, a heartbeat time and a maximum heartbeat time, plus a setter for the heartbeat
 * time. Each method reads the carrier again and picks among wifi, cm, cu, ct and a catch-all data
 * bucket, so results follow the carrier at call time.
 */
package connect;

import app.config7.ConfigManager;
import app.network2.CarrierUtil;

public class CarrierConnectConfig {

	/**
	 * Feeds ConnectIntervalCalculator's sleep time. For example, carrier "cu" returns
	 * getConnectTimeDataCu, while an unrecognised name or null falls to getConnectTimeData, since
	 * the literal-first equals cannot throw on null.
	 */
	public static long getCarrierConnectTime() {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getConnectTimeWifi();
		} else if ("cm".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getConnectTimeDataCm();
		} else if ("cu".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getConnectTimeDataCu();
		} else if ("ct".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getConnectTimeDataCt();
		} else {
			return ConfigManager.getInstance().getMcsConfig().getConnectTimeData();
		}
	}

	/**
	 * Reads the same heartbeat bucket that setCarrierConnectTime writes, using the same carrier
	 * dispatch as the connect time.
	 */
	public static long getCarrierRetryTime() {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeWifi();
		} else if ("cm".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeDataCm();
		} else if ("cu".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeDataCu();
		} else if ("ct".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeDataCt();
		} else {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeData();
		}
	}

	/**
	 * Gives the upper heartbeat bound for the current carrier; the catch-all branch reads
	 * getBeatTimeMaxData.
	 */
	public static long getCarrierMaxTime() {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeMaxWifi();
		} else if ("cm".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeMaxCm();
		} else if ("cu".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeMaxCu();
		} else if ("ct".equals(carrierName)) {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeMaxCt();
		} else {
			return ConfigManager.getInstance().getMcsConfig().getBeatTimeMaxData();
		}
	}

	/**
	 * Writes the heartbeat time that getCarrierRetryTime reads, to the bucket of the carrier current
	 * at call time. A get after the carrier changes reads a different bucket.
	 */
	public static void setCarrierConnectTime(long time) {
		String carrierName = CarrierUtil.getCarrierStatus();
		if ("wifi".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setBeatTimeWifi(time);
		} else if ("cm".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setBeatTimeDataCm(time);
		} else if ("cu".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setBeatTimeDataCu(time);
		} else if ("ct".equals(carrierName)) {
			ConfigManager.getInstance().getMcsConfig().setBeatTimeDataCt(time);
		} else {
			ConfigManager.getInstance().getMcsConfig().setBeatTimeData(time);
		}

	}

}
