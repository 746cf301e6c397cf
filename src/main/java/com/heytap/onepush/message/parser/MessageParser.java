/*
 * Declares the single step that turns a raw push object into a message bean.
 */
package com.heytap.onepush.message.parser;

import com.heytap.onepush.message.bean.BaseMessage;

public interface MessageParser {
    <T> BaseMessage parse(T t);
}
