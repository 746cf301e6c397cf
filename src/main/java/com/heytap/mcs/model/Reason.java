package com.heytap.mcs.model;

/**
 * Both fields start null; nothing here sets them except the setters.
 */
public class Reason {
	private Ereason reasonType;
	private IpInfo ipInfo;
	
	private enum Ereason {
		// List null.
		LIST_NULL, 
		// List sign error.
		LIST_SIGNATURE_ERROR,  
		// Network error.
		NETWORK_ERROR, 
		// Server refuse.
		SERVER_REFUSE, 
		// Unknown reason.
		UNKNOWN, 
	}


	public IpInfo getIpInfo() {
		return ipInfo;
	}

	public void setIpInfo(IpInfo ipInfo) {
		this.ipInfo = ipInfo;
	}

	public Ereason getReasonType() {
		return reasonType;
	}

	public void setReasonType(Ereason reasonType) {
		this.reasonType = reasonType;
	}
	
}
