/*
 * Holds shared key names, numeric codes, negative error values and a ten-second timeout used by
 * the voice integration.
 */
package cyrara.config;

/**
 * Constants for CyraraVoice integration.
 */
public class CyraraVoiceConstants {

    /**
     * Each key string matches its field name in camel case, except MODE_CYRARA_KEY, whose value is
     * snake case.
     */
    public static final String MODE_CYRARA_KEY = "mode_cyrara";
    public static final String PAY_MONEY_KEY = "payMoney";
    public static final String OTHER_MONEY_KEY = "otherMoney";
    public static final String TEMPLATE_TYPE_KEY = "templateType";
    public static final String MIN_VOLUME_KEY = "minVolume";
    public static final String TTS_SPEAKER_KEY = "ttsSpeaker";
    public static final String TTS_MODEL_KEY = "ttsModel";
    public static final String SUPPORT_SILENCE_KEY = "supportSilence";
    public static final String SUPPORT_NOT_DISTURB_KEY = "supportNotDisturb";
    public static final String SPEAK_CONTENT_KEY = "speakContent";
    public static final String EXT_KEY = "ext";
    public static final String LOCK_TIME_KEY = "lockTime";

    /**
     * Each CODE constant equals the number in its name, running without gaps from 60 to 67.
     */
    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;
    public static final int CODE_62 = 62;
    public static final int CODE_63 = 63;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;

    /**
     * The error values are all negative: -1 for unknown, -2 for network and -3 for invalid.
     */
    public static final int ERROR_NETWORK = -2;

    public static final int ERROR_INVALID = -3;

    public static final int ERROR_UNKNOWN = -1;

    // Milliseconds.
    public static final long TIMEOUT_MILLIS = 10_000L;
}
