package upload;

/**
 * Constants for upload module
 */
public class UploadConstants {

    /**
     * id column name
     */
    public static final String ID_COLUMN = "_id";

    /** default charset */
    public static final String CHARSET_UTF8 = "UTF-8";


    /**
     * definition for time unit
     */
    public static final long SECOND_MILLIS = 1000L;

    /**
     * 1000 × 60 = 60,000 ms.
     */
    public static final long MINUTE_MILLIS = SECOND_MILLIS * 60L;

    /**
     * 60,000 × 60 = 3,600,000 ms.
     */
    public static final long HOUR_MILLIS = MINUTE_MILLIS * 60L;

    /**
     * 3,600,000 × 24 = 86,400,000 ms.
     */
    public static final long DAY_MILLIS = HOUR_MILLIS * 24L;

    /**
     * definition for stats keys
     */
    public interface StatsKeys {
        String SEPARATOR = "||";

        String EVENT_ID_KEY = "event_id";
        String TOTAL_COUNT_KEY = "total_count";
        String CLIENT_TIMES_KEY = "client_times";
        String UPLOAD_PERIOD_KEY = "upload_period";
        String UPLOAD_TIME_KEY = "upload_time";

        long DEFAULT_VALUE = 0L;
    }

    /**
     * definition for status codes
     */
    public interface StatusCodes {
        int STATE_SUCCESS = 1;
        int STATE_FAILED = -1;
        /**
         * Zero is unknown, so an int left at its default reads as unknown.
         */
        int STATE_UNKNOWN = 0;
    }
}
