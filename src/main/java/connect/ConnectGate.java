package connect;

public class ConnectGate {

    private ConnectGate() {

    }

    public static ConnectGate getInstance() {
        return ConnectGateHolder.instance;
    }

    private static class ConnectGateHolder {
        private static ConnectGate instance = new ConnectGate();
    }


    /**
     * @return judge enable connect
     */
    public boolean isAllowed() {
        // Always returns true, so selectImmediatelyOrNot depends only on the frequency check.
        return true;
    }




}
