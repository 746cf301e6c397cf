package com.oplus.cardwidget;

public final class R {
    private R() {}

    public static final class attr {
        public static int cardLoadingBgIcon = 2130968760;
        public static int cardLoadingBgIconCompVersion = 2130968761;
        public static int cardLoadingIcon = 2130968762;
        public static int cardLoadingIconCompVersion = 2130968763;
        public static int cardMinHeight = 2130968765;
        public static int cardMinWidth = 2130968766;
        public static int dependentPackage = 2130969438;
        public static int displayArea = 2130969452;
        public static int groupImage = 2130969614;
        public static int groupTitle = 2130969615;
        public static int launcherPreloadImage = 2130969740;
        public static int minUiEngineVer = 2130969903;
        public static int oplus_card_desc = 2130969955;
        public static int oplus_card_dragonfly_category = 2130969956;
        public static int oplus_card_dragonfly_secure = 2130969957;
        public static int oplus_card_is_dark_style = 2130969958;
        public static int oplus_card_miniapp_icon = 2130969959;
        public static int oplus_card_name = 2130969960;
        public static int oplus_card_protocol = 2130969961;
        public static int oplus_card_replaced_by_miniapp = 2130969962;
        public static int oplus_card_resizeable = 2130969963;
        public static int oplus_card_settingUrl = 2130969964;
        public static int oplus_card_show_when_locked = 2130969965;
        public static int oplus_card_size = 2130969966;
        public static int oplus_card_type = 2130969967;
        public static int previewImage = 2130970035;
        public static int previewImageNew = 2130970036;
        public static int priority = 2130970038;

        private attr() {}
    }

    public static final class id {
        public static int ASSISTANT_LAUNCHER = 2131296257;
        public static int ASSISTANT_ONLY = 2131296258;
        public static int JSON = 2131296263;
        public static int LAUNCHER_ONLY = 2131296264;
        public static int PROTOBUF = 2131296267;
        public static int dynamic = 2131296496;
        public static int four2four = 2131296533;
        public static int home = 2131296552;
        public static int lab = 2131296610;
        public static int n2four = 2131296704;
        public static int normal = 2131296719;
        public static int one2two = 2131296735;
        public static int two2four = 2131296995;
        public static int two2two = 2131296996;

        private id() {}
    }

    public static final class styleable {
        public static int AppCardWidgetProviderInfo_cardLoadingBgIcon;
        public static int AppCardWidgetProviderInfo_cardLoadingBgIconCompVersion = 1;
        public static int AppCardWidgetProviderInfo_cardLoadingIcon = 2;
        public static int AppCardWidgetProviderInfo_cardLoadingIconCompVersion = 3;
        public static int AppCardWidgetProviderInfo_cardMinHeight = 4;
        public static int AppCardWidgetProviderInfo_cardMinWidth = 5;
        public static int AppCardWidgetProviderInfo_dependentPackage = 6;
        public static int AppCardWidgetProviderInfo_displayArea = 7;
        public static int AppCardWidgetProviderInfo_groupImage = 8;
        public static int AppCardWidgetProviderInfo_groupTitle = 9;
        public static int AppCardWidgetProviderInfo_launcherPreloadImage = 10;
        public static int AppCardWidgetProviderInfo_minUiEngineVer = 11;
        public static int AppCardWidgetProviderInfo_oplus_card_desc = 12;
        public static int AppCardWidgetProviderInfo_oplus_card_dragonfly_category = 13;
        public static int AppCardWidgetProviderInfo_oplus_card_dragonfly_secure = 14;
        public static int AppCardWidgetProviderInfo_oplus_card_is_dark_style = 15;
        public static int AppCardWidgetProviderInfo_oplus_card_miniapp_icon = 16;
        public static int AppCardWidgetProviderInfo_oplus_card_name = 17;
        public static int AppCardWidgetProviderInfo_oplus_card_protocol = 18;
        public static int AppCardWidgetProviderInfo_oplus_card_replaced_by_miniapp = 19;
        public static int AppCardWidgetProviderInfo_oplus_card_resizeable = 20;
        public static int AppCardWidgetProviderInfo_oplus_card_settingUrl = 21;
        public static int AppCardWidgetProviderInfo_oplus_card_show_when_locked = 22;
        public static int AppCardWidgetProviderInfo_oplus_card_size = 23;
        public static int AppCardWidgetProviderInfo_oplus_card_type = 24;
        public static int AppCardWidgetProviderInfo_previewImage = 25;
        public static int AppCardWidgetProviderInfo_previewImageNew = 26;
        public static int AppCardWidgetProviderInfo_priority = 27;
        public static int[] AppCardWidgetProviderInfo = {2130968760, 2130968761, 2130968762, 2130968763, 2130968765,
                2130968766, 2130969438, 2130969452, 2130969614, 2130969615, 2130969740, 2130969903, 2130969955,
                2130969956, 2130969957, 2130969958, 2130969959, 2130969960, 2130969961, 2130969962, 2130969963,
                2130969964, 2130969965, 2130969966, 2130969967, 2130970035, 2130970036, 2130970038};
        private styleable() {}
    }
}
