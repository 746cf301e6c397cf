/*
 * Supplies the candidate addresses for a connection session, and is told for each address when a
 * connection to it failed and with what result.
 */
package app.connection;

import com.heytap.onepush.connect.ConnectResult;
import com.heytap.onepush.connect.ConnectSession;

import java.util.List;

/**
 * 解析目标地址接口
 */
public interface AddressProvider {
    List<Address2> resolveAddresses(ConnectSession identity);

    void onAddressFailure(Address2 address, ConnectResult result);
}
