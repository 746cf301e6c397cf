/*
 * Ties a target address to the ConnectSession used for it and keeps the session's connect id as
 * the request id.
 */
package app.connection;

import com.heytap.onepush.connect.ConnectSession;

/**
 * 连接请求信息
 */
public class Request2 {
    public final String requestId;

    public final Address2 address;
    public final ConnectSession details;

    /**
     * Has no address and a new session built with "default"; getAddress returns null, and
     * CallEventListener passes that null to the tracker on close and on success.
     */
    public Request2() {
        this.address = null;
        this.details = new ConnectSession("default");
        requestId = this.details.getConnectId();
    }

    public Request2(Address2 address, ConnectSession details) {
        this.address = address;
        this.details = details;
        // The id is read once here, so a later change to the session's id is not reflected in it.
        requestId = this.details.getConnectId();
    }

    public Address2 getAddress() {
        return address;
    }

    public ConnectSession getDetails() {
        return details;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Request{" + "id=" + requestId + ", address=" + address +
                ", details=" + details +
                '}';
    }
}
