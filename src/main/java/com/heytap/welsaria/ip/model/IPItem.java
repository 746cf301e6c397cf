/*
 * Immutable endpoint value holding a host name, an IPv4 address string, a port and an optional
 * source type. The static factories build items from a HostAddress or from a bare IP. Both take
 * the port from ServerHosts.randomPort(), and the bare-IP factory also takes the host from
 * ServerHosts.pilotHost(). isAvailable combines the dotted-quad check and the port range check, so
 * callers can reject unusable items before connecting. Equality and hashing use only ip and port,
 * so items that differ only in host or type count as the same endpoint.
 */
package com.heytap.welsaria.ip.model;

import app.config3.ServerHosts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class IPItem {
    public final @NonNull String host;
    public final @NonNull String ip;
    public final int port;
    public final IPSourceType type;

    public IPItem(@NonNull String host, @NonNull String ip, int port, @Nullable IPSourceType type) {
        this.host = host;
        this.ip = ip;
        this.port = port;
        this.type = type;
    }

    public static boolean isValidIpv4(String ipAddress) {
        if (ipAddress == null || ipAddress.isEmpty()) {
            return false;
        }

        // The -1 limit keeps trailing empty pieces, so "1.2.3." yields four parts whose last is
        // empty and is rejected below, instead of being trimmed to three.
        String[] parts = ipAddress.split("\\.", -1);

        // 如果parts的长度不是4，则不是一个有效的IP地址
        if (parts.length != 4) {
            return false;
        }

        // 检查每个分段是否为1到3位数字，且每个分段的值在0到255之间
        for (String part : parts) {
            if (part == null || part.isEmpty() || part.length() > 3) {
                return false;
            }
            if (part.length() > 1 && part.charAt(0) == '0') {
                return false;
            }
            try {
                int number = Integer.parseInt(part);
                // The lower bound catches a signed piece such as "-1", which fits in three
                // characters and parses.
                if (number < 0 || number > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

    public static boolean isValidPort(int port) {
        // Accepts 1 to 65535; port 0 is rejected.
        return port > 0 && port < 65536;
    }

    public static IPItem fromHostAddress(HostAddress hostAddress, IPSourceType type) {
        return new IPItem(hostAddress.host, hostAddress.ip, ServerHosts.randomPort(), type);
    }

    public static IPItem fromIp(String ip, IPSourceType type) {
        return new IPItem(ServerHosts.pilotHost(), ip, ServerHosts.randomPort(), type);
    }

    public static IPItem of(String host, String ip, int port, @Nullable IPSourceType type) {
        return new IPItem(host, ip, port, type);
    }

    public static int getLocalPort()  {
        return ServerHosts.randomPort();
    }

    public @NonNull String getIp() {
        return ip;
    }

    public @NonNull String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public IPSourceType getType() {
        return type;
    }

    public boolean isAvailable() {
        return isValidIpv4(ip) && isValidPort(port);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IPItem ipItem = (IPItem) o;
        if (this.port != ipItem.port) {
            return false;
        }
        return Objects.equals(this.ip, ipItem.ip);
    }

    @Override
    public int hashCode() {
        int result = ip != null ? ip.hashCode() : 0;
        // Mixes only ip and port to stay consistent with equals; an ip hash h and port 443 give
        // 31*h+443.
        result = 31 * result + port;
        return result;
    }

    @Override
    public @NonNull String toString() {
        return '{' +
                "" + type +
                " host=" + host +
                ", ip=" + ip +
                ", port=" + port  +
                '}';
    }
}
