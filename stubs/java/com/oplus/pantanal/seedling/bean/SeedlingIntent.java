// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingIntent of the system's "seedling" card
// host: a request to start or end the card of an action, with its data and options.
package com.oplus.pantanal.seedling.bean;

import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

public class SeedlingIntent {
    public final long time;
    public final String action;
    public final SeedlingIntentFlagEnum flag;
    public final JSONObject data;
    public final JSONObject cardData;
    public final SeedlingCardOptions options;
    private boolean supportMultiInstance;
    private String serviceInstanceId;

    public SeedlingIntent(long time, String action, SeedlingIntentFlagEnum flag, JSONObject data,
                          JSONObject cardData, SeedlingCardOptions options) {
        this.time = time;
        this.action = action;
        this.flag = flag;
        this.data = data;
        this.cardData = cardData;
        this.options = options;
    }

    public void setSupportMultiInstance(boolean supportMultiInstance) {
        this.supportMultiInstance = supportMultiInstance;
    }

    public boolean isSupportMultiInstance() {
        return supportMultiInstance;
    }

    public void setServiceInstanceId(String serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }
}
