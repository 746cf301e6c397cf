/*
 * Callback contract for step and interval changes, each given an int argument.
 */
package app.heartbeat;

public interface HeartBeatListener {

    void onStepChanged(int where);


    void onIntervalChanged(int where);
}
