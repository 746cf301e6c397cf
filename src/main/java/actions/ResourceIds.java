/*
 * Maps resource names to int identifiers, grouped into nested classes by kind: colors, dimensions,
 * drawables, view ids, layouts, plurals, strings, a style and an XML preference file. The fields
 * are public static but not final, so they are not compile-time constants. Each read goes through
 * the field at run time, and an assignment anywhere would change the value that every later reader
 * sees.
 */
package actions;

public final class ResourceIds {

    /**
     * Color identifiers; within this class the values increase in declaration order, which is also
     * alphabetical order.
     */
    public static final class Colors {
        public static int black = 2131099805;
        public static int notificationmanager_theme_text_gey_color_normal = 2131101506;
        public static int purple_200 = 2131101518;
        public static int purple_500 = 2131101519;
        public static int purple_700 = 2131101520;
        public static int teal_200 = 2131101569;
        public static int teal_700 = 2131101570;
        public static int white = 2131101580;
    }

    public static final class Dimens {
        public static int preference_headerView_height = 2131166707;
    }

    public static final class Drawables {
        public static int empty_page = 2131231485;
        public static int ic_launcher_background = 2131231500;
    }

    /**
     * View identifiers. preference_header also exists in Layouts with a different value, so the
     * enclosing class, not the field name alone, selects the right one.
     */
    public static final class Ids {
        public static int preference_header = 2131296774;
        public static int settings = 2131296842;
    }

    /**
     * Layout identifiers, including the preference_header layout that shares its name with a view
     * id.
     */
    public static final class Layouts {
        public static int empty_content = 2131493014;
        public static int preference_header = 2131493102;
        public static int settings_activity = 2131493116;
    }

    /**
     * Plural-form identifiers, one for apps and one for files by their names.
     */
    public static final class Plurals {
        public static int liquid_cloud_summary_app_plurals = 2131558400;
        public static int liquid_cloud_summary_file_plurals = 2131558401;
    }

    /**
     * String identifiers; the liquid_cloud entries sort alphabetically and hold consecutive
     * values, while the last two stand apart from that run.
     */
    public static final class Strings {
        public static int liquid_cloud_action_install = 2131689622;
        public static int liquid_cloud_action_open = 2131689623;
        public static int liquid_cloud_action_pause = 2131689624;
        public static int liquid_cloud_action_resume = 2131689625;
        public static int liquid_cloud_action_view = 2131689626;
        public static int liquid_cloud_countdown_minute = 2131689627;
        public static int liquid_cloud_download_service_enable_button = 2131689628;
        public static int liquid_cloud_download_service_instruction_content = 2131689629;
        public static int liquid_cloud_download_service_screen_title = 2131689630;
        public static int liquid_cloud_download_service_status_summary = 2131689631;
        public static int liquid_cloud_progress_downloaded = 2131689632;
        public static int liquid_cloud_progress_downloaded_multi_task = 2131689633;
        public static int liquid_cloud_progress_exception = 2131689634;
        public static int liquid_cloud_progress_failed = 2131689635;
        public static int liquid_cloud_progress_finished = 2131689636;
        public static int liquid_cloud_progress_install_failed = 2131689637;
        public static int liquid_cloud_progress_installed = 2131689638;
        public static int liquid_cloud_progress_paused = 2131689639;
        public static int liquid_cloud_progress_paused_multi = 2131689640;
        public static int liquid_cloud_settings_aod = 2131689641;
        public static int liquid_cloud_settings_download_service = 2131689642;
        public static int liquid_cloud_settings_enabled = 2131689643;
        public static int liquid_cloud_settings_fluid_cloud = 2131689644;
        public static int liquid_cloud_settings_game_countdown = 2131689645;
        public static int liquid_cloud_settings_game_network_error = 2131689646;
        public static int liquid_cloud_settings_lock_screen = 2131689647;
        public static int liquid_cloud_settings_more_options = 2131689648;
        public static int liquid_cloud_settings_notification_center = 2131689649;
        public static int liquid_cloud_settings_reminder_activity = 2131689650;
        public static int liquid_cloud_settings_reminder_mode = 2131689651;
        public static int liquid_cloud_settings_status_bar = 2131689652;
        public static int liquid_cloud_settings_supported_apps = 2131689653;
        public static int liquid_cloud_status_completed = 2131689654;
        public static int liquid_cloud_status_downloading = 2131689655;
        public static int liquid_cloud_status_failed = 2131689656;
        public static int liquid_cloud_status_installing = 2131689657;
        public static int liquid_cloud_status_paused = 2131689658;
        public static int no_apps_found_message = 2131689738;
        public static int notification_setting_unavailable = 2131689755;
    }

    public static final class Styles {
        public static int Theme_Transparent = 2131755961;
    }

    /**
     * Holds one XML identifier, for the download preferences.
     */
    public static final class Xml2 {
        public static int liquid_download_preferences = 2131886081;
    }
}
