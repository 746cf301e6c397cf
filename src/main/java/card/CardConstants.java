/*
 * Key names and fixed values used to build card JSON. They are grouped into annotation types that
 * serve only as holders for string constants.
 */
package card;

public class CardConstants {

    // 点击事件键名
    public static final String INIT_DATA_KEY = "initData";
    /**
     * These are the default keys returned by BodyClickEvent and ButtonClickEvent. A card stores
     * each event object under its key.
     */
    public static final String MESSAGE_BODY_CLICK_EVENT = "messageBodyClickEvent";
    public static final String MESSAGE_BUTTON_CLICK_EVENT = "messageButtonClickEvent";

    public static final String BODY_CLICK_CODE = "268452010";
    public static final String BUTTON_CLICK_CODE = "268452013";
    public static final String STATUS_CODE = "536878731";

    public static final String NOTIFICATION = "Notification";
    public static final String STATUS_BAR = "StatusBar";
    public static final String LOCK_SCREEN = "LockScreen";

    // 接口定义
    public @interface CardKeys {
        /**
         * Members of an annotation type are implicitly public static final, so each group works as
         * a set of plain constants, for example CardKeys.TITLE.
         */
        String ICON = "icon";
        String TITLE = "title";
        String CONTENT = "content";
    }

    public @interface ButtonKeys {
        String BUTTON_TEXT = "buttonText";
    }

    // 动作键定义
    public @interface ClickActionKeys {
        /**
         * Filled by BodyClickEvent.load from the click provider's getters.
         */
        String CLICK_TYPE = "clickType";
        String ACTION_ACTIVITY = "actionActivity";
        String ACTION_URL = "actionUrl";
        String ACTION_PARAMS = "actionParams";
        String TARGET_PKG_NAME = "targetPkgName";
    }

    //  深度链接键定义
    public @interface DeeplinkKeys {
        /**
         * Set by ButtonCard.buildButtons. METHOD is written only on the message route, and DATA
         * only on the deeplink route.
         */
        String TYPE = "type";
        String URI = "uri";
        String METHOD = "method";
        String DATA = "data";
    }

    // 下载相关键定义
    public @interface DownloadKeys {
        String DOWNLOAD_CARD = "downloadCard";
        String DOWNLOAD_SWITCH = "downloadSwitch";
        String GAME_COUNT_DOWN = "gameCountDown";
    }

    // 计数器相关键定义
    public @interface CountdownKeys {
        /**
         * CapsuleCard writes all four keys. The two icon keys and IS_COUNTING hold "true" or
         * "false" strings.
         */
        String COUNT_DOWN = "countDown";
        String IS_SUCCESS_ICON = "isSuccessIcon";
        String IS_FAILED_ICON = "isFailedIcon";
        String IS_COUNTING = "isCounting";
    }

    //  追踪相关键定义
    public @interface TrackKeys {
        String TRACK_ID = "trackId";
    }

    // 胶囊卡片键定义
    public @interface CapsuleKeys {
        /**
         * CardEvent.addCardFields fills CAPSULE_ICON and CAPSULE_SUMMARY; CapsuleCard fills
         * CAPSULE_TITLE.
         */
        String CAPSULE_TITLE = "capsuleTitle";
        String CAPSULE_SUMMARY = "capsuleSummary";
        String CAPSULE_ICON = "capsuleIcon";
    }

}
