/*
 * Carries two integer limit counts, tagged 1 and 2 by the d annotation; only apiMaxCount can be
 * read or set through methods or the constructor.
 */
package com.heytap.mcs.model;

public class CloudAppLimitConfigBean {
    @com.heytap.nearx.cloudconfig.a.d(a = 1)
    int staticMaxCount;
    @com.heytap.nearx.cloudconfig.a.d(a = 2)
    int apiMaxCount;

    public int getApiMaxCount() {
		return apiMaxCount;
	}

	public void setApiMaxCount(int apiMaxCount) {
		this.apiMaxCount = apiMaxCount;
	}

	public CloudAppLimitConfigBean() {
    }
    
    public CloudAppLimitConfigBean(int apiMaxCount) {
    	this.apiMaxCount = apiMaxCount;
    }

}
