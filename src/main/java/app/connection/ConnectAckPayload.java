/*
 * Carries what a connection acknowledgement delivers: a unit number that is fixed once built and a
 * list of redirect IP strings.
 */
package app.connection;

import java.util.List;

public class ConnectAckPayload {

    public final String unitNumber;

    /**
     * Not final and not copied, so the getter returns the very list passed in, which may be null.
     */
    public List<String> redirectIpList;

    public ConnectAckPayload(String unitNumber, List<String> redirectIpList) {
        this.unitNumber = unitNumber;
        this.redirectIpList = redirectIpList;
    }

    public List<String> getRedirectIpList() {
        return redirectIpList;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    @Override
    public String toString() {
        return "ConnectAckPayload{" +
                "unitNumber=" + unitNumber +
                ", redirectIpList=" + redirectIpList +
                '}';
    }
}
