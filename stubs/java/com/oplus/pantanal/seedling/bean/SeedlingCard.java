// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingCard, a card that the system's "seedling"
// card host shows for this app: its instance id and the surface that hosts it.
package com.oplus.pantanal.seedling.bean;

public class SeedlingCard {
    private final String serviceInstanceId;
    private final SeedlingHostEnum host;

    public SeedlingCard(String serviceInstanceId, SeedlingHostEnum host) {
        this.serviceInstanceId = serviceInstanceId;
        this.host = host;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    public SeedlingHostEnum getHost() {
        return host;
    }
}
