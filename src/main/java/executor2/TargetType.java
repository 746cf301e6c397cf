package executor2;

/**
 * Worker selectors for getTargetMessageExecutor. TARGET_RESERVED has no worker and yields null.
 */
public @interface TargetType {
    int TARGET_BIZ = 0;
    int TARGET_COMMON = 1;
    int TARGET_TRANSMIT = 2;
    int TARGET_RESERVED = 3;
}
