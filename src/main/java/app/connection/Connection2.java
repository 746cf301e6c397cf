/*
 * Minimal view of a network connection: whether it is connected or still connecting, and the
 * request it was opened for.
 */
package app.connection;

/**
 * 网络连接接口
 */
public interface Connection2 {

    /**
     * 当前状态
     */
    boolean isConnected();
    boolean isConnecting();

    /**
     * 请求详情信息
     */
    Request2 request();

}
