/*
 * Pairs a host name with an IP string; the factories take both as given, fill the host from
 * ServerHosts.pilotHost(), or read both from an InetAddress. IPList holds these and turns each one
 * into an IPItem.
 */
package com.heytap.welsaria.ip.model;

import app.config3.ServerHosts;

import androidx.annotation.NonNull;

import java.net.InetAddress;

public class HostAddress {
    public @NonNull String host;
    public @NonNull String ip;

    public HostAddress(@NonNull String host, @NonNull String ip) {
        this.host = host;
        this.ip = ip;
    }

    public static HostAddress ofIp(String ip) {
        return new HostAddress(ServerHosts.pilotHost(), ip);
    }

    public static HostAddress create(String host, String ip) {
        return new HostAddress(host, ip);
    }

    /**
     * The host name comes from InetAddress.getHostName(), which may run a reverse lookup when no
     * name is recorded. Both values are checked so the object never holds a null host or IP.
     */
    public static HostAddress fromInetAddress(InetAddress inetAddress) throws IllegalArgumentException{
        String host = inetAddress.getHostName();
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Host name is null or empty");
        }

        String ip = inetAddress.getHostAddress();
        if (ip == null) {
            throw new IllegalArgumentException("IP is null");
        }
        return new HostAddress(host, ip);
    }

    public @NonNull String getIp() {
        return ip;
    }

    @Override
    public @NonNull String toString() {
        // The host field is printed under the label originHost.
        return "{" +
                "originHost=" + host +
                ", ip=" + ip +
                '}';
    }
}
