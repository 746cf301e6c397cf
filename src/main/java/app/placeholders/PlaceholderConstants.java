package app.placeholders;

/**
 * Constants used for placeholder replacement.
 */
public class PlaceholderConstants {

    /**
     * APPLICATION_ID_PLACEHOLDER is the whole literal text, with the dollar sign and braces
     * included.
     */
    public static final String COMPONENT_TYPE = "COMPONENT";

    /**
     * Application ID placeholder.
     */
    public static final String APPLICATION_ID_PLACEHOLDER = "${applicationId}";
}
