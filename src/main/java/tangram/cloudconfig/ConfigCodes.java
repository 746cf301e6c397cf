/*
 * Two int constants, named as primary and secondary error codes.
 */
package tangram.cloudconfig;

/**
 * 配置码
 */
public class ConfigCodes {
    public static final int ERROR_CODE_PRIMARY = 12458;

    public static final int ERROR_CODE_SECONDARY = 12358;
}
