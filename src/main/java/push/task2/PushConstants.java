/*
 * Groups integer codes for task type and task status, each set marked with IntDef so lint checks
 * int arguments against it.
 */
package push.task2;

import androidx.annotation.IntDef;

public class PushConstants {

    public static final int NONE = 0;

    /**
     * NONE and TYPE_FIRST are both 0, so the two cannot be told apart by value.
     */
    @IntDef({NONE, TypeConstants.TYPE_FIRST, TypeConstants.TYPE_SECOND, TypeConstants.TYPE_THIRD})
    public @interface TypeConstants {
        int TYPE_FIRST = 0;
        int TYPE_SECOND = 1;
        int TYPE_THIRD = 2;
    }


    @IntDef({StatusConstants.STATUS_IDLE, StatusConstants.STATUS_PENDING,
            StatusConstants.STATUS_SUCCESS, StatusConstants.STATUS_FAILED})
    public @interface StatusConstants {
        int STATUS_IDLE = 0;
        int STATUS_PENDING = 4;
        int STATUS_SUCCESS = 5;
        int STATUS_FAILED = 6;
    }

}
