/*
 * Adds to the connection view: sending byte messages, ranking a message's priority as an int and
 * taking a unit number.
 */
package app.connection;

import androidx.annotation.NonNull;

public interface ConnectionHandler extends Connection2 {
    /**
     * 判断消息优先级
     */
    int priorityOf(String message);

    /**
     * 发送数据
     */
    void send(ByteMessage message);

    /**
     * 设置 UnitNumber
     */
    void setUnitNumber(@NonNull String unitNumber);
}
