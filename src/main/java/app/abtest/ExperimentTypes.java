/*
 * Integer codes for the experimentType field of server payloads, used to route entries and pick
 * storage keys.
 */
package app.abtest;

/**
 * Experiment types.
 */
public class ExperimentTypes {
    public @interface ExperimentType {
        int HEART_BEAT = 1;
        int RANK = 2;
        int TOP_TIME_GAP = 3;
        int CIRCULAR_TIME_GAP = 4;
        int SCREEN_ON_TIME_GAP = 5;

    }

}
