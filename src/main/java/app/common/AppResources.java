/*
 * Groups fixed integer identifiers by kind, with one nested holder class for each of booleans,
 * colors, drawables, view ids, layouts, strings and XML, so code can refer to them by name. Every
 * field is public static but not final, so its value is read at run time rather than inlined into
 * callers, and any code can reassign it. Within each holder the values rise in declaration order.
 * The seven holders' ranges do not overlap, and each block sits above the one declared before it.
 */
package app.common;

/**
 * Final, so it cannot be subclassed; its only members are the static nested holders.
 */
public final class AppResources {

    /**
     * The field type is int, so reading it yields the number 2131034124 rather than a true or
     * false value, and it cannot be used directly as a condition.
     */
    public static final class ResBool {

        public static int notification_bg_drawable_global_theme_disable = 2131034124;

    }

    /**
     * The base content and title entries are each followed by four suffixed variants with
     * consecutive ids, for example color_content at 2131099824, then color_content_os12 to
     * color_content_os15 at 2131099825 to 2131099828.
     */
    public static final class ResColor {
        public static int background_notification_snapshot_color = 2131099804;
        public static int color_content = 2131099824;
        public static int color_content_os12 = 2131099825;
        public static int color_content_os13 = 2131099826;
        public static int color_content_os14 = 2131099827;
        public static int color_content_os15 = 2131099828;
        public static int color_rank_content = 2131099829;
        public static int color_rank_title = 2131099830;
        public static int color_title = 2131099831;
        public static int color_title_os12 = 2131099832;
        public static int color_title_os13 = 2131099833;
        public static int color_title_os14 = 2131099834;
        public static int color_title_os15 = 2131099835;
        /**
         * The two mcs_notification entries and the two permission_action entries jump from
         * 2131099835 to 2131101451 and above, so ids in this block are not contiguous.
         */
        public static int mcs_notification_primary_text_color = 2131101451;
        public static int mcs_notification_secondary_text_color = 2131101452;
        public static int permission_action = 2131101507;
        public static int permission_action_forbid = 2131101508;
    }

    /**
     * Gaps such as 2131231260 to 2131231484 show that neighbouring names need not have
     * neighbouring numbers.
     */
    public static final class ResDrawable {

        public static int bg_notifiation_permission_pop_mark = 2131231257;
        public static int bg_notification_permission = 2131231258;
        public static int bg_notification_permission_close = 2131231259;
        public static int bg_webcast = 2131231260;
        public static int empty_content = 2131231484;
        public static int ic_mcs = 2131231504;
        public static int ic_notification = 2131231511;
        public static int ic_notification_permission_alarm = 2131231512;
        public static int mcs_ic_answer_video = 2131231535;
        public static int mcs_ic_answer_voice = 2131231536;
        public static int mcs_ic_contacts_avatar = 2131231537;
        public static int mcs_ic_hang_up = 2131231538;
        public static int notification_permission_btn_bg = 2131231559;
        public static int notification_permission_btn_svg = 2131231560;
        public static int notification_permission_shape = 2131231561;
        public static int webcast_svg = 2131231585;
    }

    /**
     * This is the largest holder, and many ids come in numbered or sized families, such as iv_1 to
     * iv_5 at 2131296585 to 2131296589, or textNotifyTitle at 2131296924 with textNotifyTitleSmall
     * at 2131296925.
     */
    public static final class ResId {

        public static int content_layout = 2131296419;
        /**
         * Small counterparts are not always adjacent: imgRight is 2131296568 but imgRightSmall is
         * 2131296571, with the two imgRightNotifyBigIcon ids between them.
         */
        public static int imgCenter = 2131296564;
        public static int imgCenterSmall = 2131296565;
        public static int imgLeft = 2131296566;
        public static int imgLeftSmall = 2131296567;
        public static int imgRight = 2131296568;
        public static int imgRightNotifyBigIcon = 2131296569;
        public static int imgRightNotifyBigIconSmall = 2131296570;
        public static int imgRightSmall = 2131296571;
        public static int iv_1 = 2131296585;
        public static int iv_2 = 2131296586;
        public static int iv_3 = 2131296587;
        public static int iv_4 = 2131296588;
        public static int iv_5 = 2131296589;
        public static int iv_avatar = 2131296590;
        public static int iv_bg = 2131296591;
        /**
         * The content_suffix family exists in both iv_ and tv_ forms, with three slots each, at
         * 2131296592 to 2131296594 and 2131296980 to 2131296982.
         */
        public static int iv_content_suffix_1 = 2131296592;
        public static int iv_content_suffix_2 = 2131296593;
        public static int iv_content_suffix_3 = 2131296594;
        public static int iv_icon = 2131296595;
        /**
         * iv_icon_1 to iv_icon_5 (2131296596 to 2131296600) and lv_content_1 to lv_content_5
         * (2131296633 to 2131296637) follow the same five-slot numbering as iv_1 to iv_5.
         */
        public static int iv_icon_1 = 2131296596;
        public static int iv_icon_2 = 2131296597;
        public static int iv_icon_3 = 2131296598;
        public static int iv_icon_4 = 2131296599;
        public static int iv_icon_5 = 2131296600;
        public static int iv_left_menu = 2131296601;
        public static int iv_right_menu = 2131296602;
        public static int iv_ring = 2131296603;
        public static int iv_title_suffix = 2131296604;
        public static int iv_wallpaper = 2131296605;
        public static int iv_webcast = 2131296606;
        public static int lv_content_1 = 2131296633;
        public static int lv_content_2 = 2131296634;
        public static int lv_content_3 = 2131296635;
        public static int lv_content_4 = 2131296636;
        public static int lv_content_5 = 2131296637;
        public static int menu_group = 2131296663;
        public static int notification_permission_btn_close = 2131296723;
        public static int notification_permission_btn_confirm = 2131296724;
        public static int notification_permission_container = 2131296725;
        public static int notification_permission_img_bg = 2131296726;
        public static int notification_permission_img_icon = 2131296727;
        public static int notification_permission_txt_subtitle = 2131296728;
        public static int notification_permission_txt_title = 2131296729;
        public static int pb_webcast = 2131296754;
        public static int rl_view = 2131296801;
        public static int settings = 2131296842;
        public static int textNotifyContent = 2131296922;
        public static int textNotifyContentSmall = 2131296923;
        public static int textNotifyTitle = 2131296924;
        public static int textNotifyTitleSmall = 2131296925;
        public static int textRightNotifyContent = 2131296926;
        public static int textRightNotifyContentSmall = 2131296927;
        public static int textRightNotifyTitle = 2131296928;
        public static int textRightNotifyTitleSmall = 2131296929;
        public static int tv_anchor = 2131296974;
        public static int tv_app_name = 2131296975;
        public static int tv_content = 2131296976;
        public static int tv_content_1 = 2131296977;
        public static int tv_content_2 = 2131296978;
        public static int tv_content_3 = 2131296979;
        public static int tv_content_suffix_1 = 2131296980;
        public static int tv_content_suffix_2 = 2131296981;
        public static int tv_content_suffix_3 = 2131296982;
        /**
         * The tv_point, tv_content and tv_content_suffix families have three numbered slots each,
         * while tv_title has five, at 2131296988 to 2131296992.
         */
        public static int tv_point = 2131296983;
        public static int tv_point_1 = 2131296984;
        public static int tv_point_2 = 2131296985;
        public static int tv_point_3 = 2131296986;
        public static int tv_title = 2131296987;
        public static int tv_title_1 = 2131296988;
        public static int tv_title_2 = 2131296989;
        public static int tv_title_3 = 2131296990;
        public static int tv_title_4 = 2131296991;
        public static int tv_title_5 = 2131296992;
        public static int tv_title_suffix = 2131296993;
        public static int tv_webcast = 2131296994;
        public static int vg_root = 2131297016;
        public static int vg_title = 2131297017;
    }

    /**
     * Several names come in plain and _small or _big pairs, and the ids skip from 2131493087 to
     * 2131493092.
     */
    public static final class ResLayout {

        public static int notification_auth = 2131493073;
        public static int notification_auth_center_picture_layout = 2131493074;
        public static int notification_auth_center_picture_layout_small = 2131493075;
        public static int notification_auth_small = 2131493076;
        public static int notification_center_picture_layout = 2131493077;
        public static int notification_center_picture_layout_small = 2131493078;
        public static int notification_multi_app_down = 2131493079;
        public static int notification_multi_app_down_big = 2131493080;
        public static int notification_permission = 2131493081;
        public static int notification_permission_default = 2131493082;
        public static int notification_permission_oppo = 2131493083;
        public static int notification_pictures_layout = 2131493084;
        public static int notification_pictures_layout_small = 2131493085;
        public static int notification_ranking = 2131493086;
        public static int notification_ranking_backup = 2131493087;
        public static int notification_voip_with_avatar = 2131493092;
        public static int notification_voip_with_icon = 2131493093;
        public static int notification_webcast = 2131493094;
        public static int settings_activity = 2131493116;
    }

    /**
     * Related entries cluster together, for instance the nine instant_ entries fill 2131689608 to
     * 2131689616 without a gap.
     */
    public static final class ResString {

        public static int apiKey_or_apiSecret_is_null = 2131689501;
        public static int api_call_too_frequently = 2131689502;
        public static int app_name = 2131689503;
        public static int app_notification_settings = 2131689504;
        public static int attachment_summary_off = 2131689506;
        public static int attachment_summary_on = 2131689507;
        public static int attachment_title = 2131689508;
        public static int check_voip_video_notification = 2131689524;
        public static int check_voip_voice_notification = 2131689525;
        public static int enable_all_button = 2131689591;
        public static int enable_notifications_description = 2131689592;
        public static int enabled_apps_list_title = 2131689593;
        public static int failed_apps_list_title = 2131689599;
        public static int foreground_service_channel_name = 2131689601;
        public static int importance_notiification_channel_name = 2131689607;
        public static int instant_download_error = 2131689608;
        public static int instant_download_error_button = 2131689609;
        public static int instant_download_error_title = 2131689610;
        public static int instant_downloading_button = 2131689611;
        public static int instant_downloading_title = 2131689612;
        public static int instant_install_error_title = 2131689613;
        public static int instant_installing_title = 2131689614;
        public static int instant_pause_button = 2131689615;
        public static int instant_pause_title = 2131689616;
        public static int messages_header = 2131689697;
        public static int none_important_nortification_channel_name = 2131689739;
        public static int normal_notification_channel_name = 2131689740;
        public static int notification_assistant = 2131689742;
        public static int notification_bar = 2131689743;
        /**
         * The four notification_dialog entries have consecutive ids, 2131689744 to 2131689747, in
         * the order message, negative, positive, title.
         */
        public static int notification_dialog_message = 2131689744;
        public static int notification_dialog_negative = 2131689745;
        public static int notification_dialog_positive = 2131689746;
        public static int notification_dialog_title = 2131689747;
        public static int notification_permission_enabled = 2131689748;
        public static int notification_permission_failure = 2131689749;
        public static int notification_permission_forbid = 2131689750;
        public static int notification_permission_refuse = 2131689751;
        public static int notification_permission_text_desc = 2131689752;
        public static int notification_permission_think = 2131689753;
        public static int notification_ranking_fold_title = 2131689754;
        public static int taldalor_channel_name = 2131689756;
        public static int push_latest_updates = 2131689768;
        public static int recommend_more_apps = 2131689769;
        public static int reply_title = 2131689772;
        public static int signature_title = 2131689774;
        public static int single_failed_view_details = 2131689775;
        public static int summary_tos_for_suw = 2131689779;
        public static int sync_header = 2131689788;
        public static int sync_title = 2131689789;
        public static int system_default_channel = 2131689790;
        public static int system_slient_channel = 2131689791;
        public static int title_activity_base_perference = 2131689794;
        public static int title_tos_for_suw = 2131689795;
        public static int view_details = 2131689804;
        /**
         * The voip_ strings run from 2131689805 to 2131689809 and close the block, while the
         * check_voip_ pair sits apart at 2131689524 and 2131689525.
         */
        public static int voip_answer = 2131689805;
        public static int voip_channel_name = 2131689806;
        public static int voip_hangup = 2131689807;
        public static int voip_video_notification_no_answer = 2131689808;
        public static int voip_voice_notification_no_answer = 2131689809;
    }


    /**
     * Holds a single id, 2131886084, the highest value in the file.
     */
    public static final class ResXml {
        public static int root_preferences = 2131886084;
    }
}
