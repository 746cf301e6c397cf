/*
 * A single callback that takes a message as a plain Object.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

public interface MessageConsumer {

    public void onMessage(Object msg);

}
