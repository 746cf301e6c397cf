/*
 * Holds the string keys that JumpAction implementations return from getTypeKey() and
 * getFailureKey(), grouped in two nested annotation types used purely as constant holders. Fields
 * declared in an annotation type are implicitly public static final, so each key is a compile-time
 * constant read as TypeKeys.X or FailureKeys.X.
 */
package app.launch;

/* 跳转相关常量 */
public class JumpConstants {

    /**
     * Keys returned by getTypeKey(); three action classes here share APP_INNER_PAGE_TYPE.
     */
    public @interface TypeKeys {
        String APP_TYPE = "app";
        String APP_INNER_PAGE_TYPE = "app_inner_page";
        String BROWSER_H5_TYPE = "browser_h5";
        String THIRD_APP_TYPE = "third_app";
        String THIRD_APP_INNER_PAGE_TYPE = "third_app_inner_page";
        String DISAPPEAR_TYPE = "disappear";
    }

    /**
     * Keys returned by getFailureKey(); several are not returned by any action class shown here.
     */
    public @interface FailureKeys {
        String MSG_NOT_FOUND = "msg_not_found";
        String APP_NOT_FOUND = "app_not_found";
        String APP_INNER_PAGE_NOT_FOUND = "app_inner_page_not_found";
        String MAIN_LINK_FAILED = "main_link_failed";
        String SECONDARY_LINK_FAILED = "secondary_link_failed";
        String THIRD_LINK_FAILED = "third_link_failed";
        String THIRD_APP_NOT_FOUND = "third_app_not_found";
        String THIRD_APP_INNER_PAGE_NOT_FOUND = "third_app_inner_page_not_found";
        String THIRD_APP_INNER_PAGE_MISSING = "third_app_inner_page_not_found";
        String JUMP_INFO_MISSING = "jump_info_missing";
        String JUMP_INFO_NOT_SUITABLE = "jump_info_not_suite";
    }


}
