/*
 * Holds the bid and expHitId fields that Gson fills in for each config bean that extends this
 * class.
 */
package com.heytap.mcs.config.ola.bean;

import com.google.gson.annotations.SerializedName;

public class BaseConfigBean {
    @SerializedName("bid")
    protected String bid;

    @SerializedName("expHitId")
    protected String expHitId;

    public String getBid() {
        return bid;
    }

    public String getExpHitId() {
        return expHitId;
    }

    /**
     * The leading comma lets subclasses append this string after their own fields, as in
     * "...data=[...],bid=b1".
     */
    @Override
    public String toString() {
        return ",bid=" + bid;
    }
}
