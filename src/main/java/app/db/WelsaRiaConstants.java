/*
 * Shared constants: the enabled and disabled flag values, and the map keys for a condition's name
 * and values.
 */
package app.db;

public class WelsaRiaConstants {

    public static final int VALUE_ENABLED = 1;
    public static final int VALUE_DISABLED = -1;
    public static final String CONDITION_NAME_KEY = "conditionName";
    public static final String CONDITION_VALUES_KEY = "conditionValues";

}
