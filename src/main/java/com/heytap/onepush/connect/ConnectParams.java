package com.heytap.onepush.connect;

/**
 * 描    述: 连接参数
 */
public final class ConnectParams {
}
