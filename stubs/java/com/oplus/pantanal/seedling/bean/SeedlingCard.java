// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingCard, a card that the system's "seedling"
// card host shows for this app: its service id, its instance id and the surface that hosts it.
package com.oplus.pantanal.seedling.bean;

public class SeedlingCard {
    private final String serviceId;
    private final String serviceInstanceId;
    private final SeedlingHostEnum host;

    public SeedlingCard(String serviceInstanceId, SeedlingHostEnum host) {
        this(null, serviceInstanceId, host);
    }

    public SeedlingCard(String serviceId, String serviceInstanceId, SeedlingHostEnum host) {
        this.serviceId = serviceId;
        this.serviceInstanceId = serviceInstanceId;
        this.host = host;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    public SeedlingHostEnum getHost() {
        return host;
    }
}
