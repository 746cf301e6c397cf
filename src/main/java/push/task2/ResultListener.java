/*
 * Listener with a string key and a typed result callback; WaitKeys holds key constants whose
 * values equal their own names.
 */
package push.task2;

public interface ResultListener<T> {
    String getKey();

    void onResult(T t);

    @interface WaitKeys {
        String LONG_CONNECT_WAIT_IP = "LONG_CONNECT_WAIT_IP";

        String LONG_CONNECT_WAIT_DEVICE_ID = "LONG_CONNECT_WAIT_DEVICE_ID";

        String INIT_SMS_PUSH_MANAGER_WAIT_DEVICE_ID = "INIT_SMS_PUSH_MANAGER_WAIT_DEVICE_ID";

        String NOTIFY_WELSARIA_WAIT_DEVICE_ID_READY = "NOTIFY_WELSARIA_WAIT_DEVICE_ID_READY";
    }

}
