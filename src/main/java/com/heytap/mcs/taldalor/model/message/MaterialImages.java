/*
 * Holds a message's notification option and moves it to and from the JSON kept in the
 * messageNotificationOption column. fromJson and toJson are the storage round trip, and toString
 * writes the same JSON. Several accessors reach a field under another name. getActionType,
 * getActionUrl and getActionActivity read the third* fields, while setActionType, setActionUrl and
 * setActionActivity write the separate action* fields. The picture getters read imageInfos by
 * position.
 */
package com.heytap.mcs.taldalor.model.message;

import com.google.gson.Gson;

import java.util.List;

/**
 * The notification option of a message: its icon, label, backgrounds, pictures and texts, the
 * third-party jump, and the display settings that materials and the permission guide change.
 * It is kept with the message as JSON in the messageNotificationOption column.
 */
public class MaterialImages {
    /**
     * One Gson instance is shared by fromJson, toJson and toString.
     */
    private static final Gson GSON = new Gson();

    public String bgPictureUrl;
    public String icon;
    public String label;
    public boolean unfold;
    public List<String> bgColors;
    public int iconGroupNum;
    public int unfoldGroupNum;
    public int bgGroupNum;
    public boolean topNotificationBarShow;
    public int labelNum;
    public String thirdPackageName;
    public int thirdClickActionType;
    public String thirdActionParameters;
    public String thirdClickActionUrl;
    public String thirdClickActivity;
    public String category;
    public boolean showAppName;
    public boolean screenOnShow;
    public boolean bigPictureDowngrade;
    public boolean isVoip;
    public List<ImageInfo> imageInfos;
    public List<TextInfo> textInfos;
    public boolean thirdPartyJump;
    public List<String> secondBackgroundUrls;
    public int recommendType;
    public String excellentAppName;
    public String recommendIconUrl;
    public String appName;
    public String labelUrl;
    public String labelValue;
    public String thirdAppPageParams;
    public boolean correctPicture;
    public boolean ring;
    public boolean vibrate;
    public boolean flagOne;
    public boolean flagTwo;
    public String pkgSwitchString;
    public int earlyLimit;
    public int highLimit;
    public int typeLimit;
    public int keepLimit;
    public int optionType;
    public int typedCount;
    public String typedImageUrl;
    public boolean timedEnabled;
    public int timedCount;
    public String timedText;
    public int timedValue;
    public String pickupText;
    public int pickupCount;
    public String materialKey;
    public String badgeText;
    public String badgeIconUrl;
    public int displayMode;
    public boolean fromMaterial;
    public String actionActivity;
    public String actionUrl;
    public String actionPackage;
    public String actionParams;
    public int actionType;
    public boolean crossApp;

    public static MaterialImages fromJson(String json) {
        // Null or empty input returns null without calling Gson.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Fields missing from the JSON keep their Java defaults, so an old record without the
            // newer keys still loads. Malformed JSON throws a RuntimeException from Gson, which is
            // turned into null, so a null result means either no option or an unreadable one.
            return GSON.fromJson(json, MaterialImages.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(MaterialImages option) {
        // A null option is stored as "" rather than "null", and fromJson turns "" back into null,
        // so the round trip of an absent option stays null.
        return option == null ? "" : GSON.toJson(option);
    }

    public boolean isTypeThree() {
        // True for optionType 3 only; any other value, including the default 0, gives false.
        return optionType == 3;
    }

    public String getFirstImage() {
        return imageUrlAt(0);
    }

    public String getSecondImage() {
        return imageUrlAt(1);
    }

    public String getThirdImage() {
        return imageUrlAt(2);
    }

    private String imageUrlAt(int index) {
        // Guards the null list, a list too short for the index and a null entry. With two images,
        // getThirdImage returns null while getSecondImage returns the url at index 1, which may
        // itself be null.
        return imageInfos != null && imageInfos.size() > index && imageInfos.get(index) != null
                ? imageInfos.get(index).url : null;
    }

    public String getBackgroundUrl() {
        return bgPictureUrl;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getAppLabel() {
        return label;
    }

    public String getThirdPackageName() {
        return thirdPackageName;
    }

    public int getActionType() {
        // Reads thirdClickActionType, not actionType; setActionType writes the other field, so a
        // value set there is not seen here.
        return thirdClickActionType;
    }

    public String getActionParameters() {
        return thirdActionParameters;
    }

    public void setActionParameters(String thirdActionParameters) {
        this.thirdActionParameters = thirdActionParameters;
    }

    public String getActionUrl() {
        return thirdClickActionUrl;
    }

    public String getActionActivity() {
        // Reads thirdClickActivity; setActionActivity writes actionActivity, a different field.
        return thirdClickActivity;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public List<TextInfo> getTextInfos() {
        return textInfos;
    }

    public void setTextInfos(List<TextInfo> textInfos) {
        this.textInfos = textInfos;
    }

    public boolean isThirdApp() {
        return thirdPartyJump;
    }

    public void setThirdPartyJump(boolean thirdPartyJump) {
        this.thirdPartyJump = thirdPartyJump;
    }

    public List<String> getSecondBackgroundUrls() {
        return secondBackgroundUrls;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public String getExcellentAppName() {
        return excellentAppName;
    }

    public String getRecommendIconUrl() {
        return recommendIconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public void setLabelImageUrl(String labelUrl) {
        // Writes labelUrl, the field getLabelUrl reads, despite the different method name.
        this.labelUrl = labelUrl;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public String getThirdAppPageParams() {
        return thirdAppPageParams;
    }

    public void setThirdAppPageParams(String thirdAppPageParams) {
        this.thirdAppPageParams = thirdAppPageParams;
    }

    public boolean isCorrectPicture() {
        return correctPicture;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isFlagEnabled() {
        // Reflects flagOne only; flagTwo is written by setFlagTwo but no method in this class
        // reads it.
        return flagOne;
    }

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public String getPkgSwitchString() {
        return pkgSwitchString;
    }

    public int getEarlyLimit() {
        return earlyLimit;
    }

    public int getHighLimit() {
        return highLimit;
    }

    public int getTypeLimit() {
        return typeLimit;
    }

    public int getKeepLimit() {
        return keepLimit;
    }

    public int getOptionType() {
        return optionType;
    }

    public int getTypedCount() {
        return typedCount;
    }

    public String getTypedImageUrl() {
        return typedImageUrl;
    }

    public void setTypedImageUrl(String typedImageUrl) {
        this.typedImageUrl = typedImageUrl;
    }

    public boolean isTimedEnabled() {
        return timedEnabled;
    }

    public int getTimedCount() {
        return timedCount;
    }

    public String getTimedText() {
        return timedText;
    }

    public int getTimedValue() {
        return timedValue;
    }

    public String getPickupText() {
        return pickupText;
    }

    public int getPickupCount() {
        return pickupCount;
    }

    public void setMaterialKey(String materialKey) {
        this.materialKey = materialKey;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public void setBadgeIconUrl(String badgeIconUrl) {
        this.badgeIconUrl = badgeIconUrl;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setFromMaterial(boolean fromMaterial) {
        this.fromMaterial = fromMaterial;
    }

    public void setActionActivity(String actionActivity) {
        this.actionActivity = actionActivity;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getTargetPackage() {
        // Returns actionPackage, the field setActionPackage writes, not thirdPackageName.
        return actionPackage;
    }

    public void setActionPackage(String actionPackage) {
        this.actionPackage = actionPackage;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setCrossApp(boolean crossApp) {
        this.crossApp = crossApp;
    }

    @Override
    public String toString() {
        // The full JSON of this option, the same text toJson gives for it.
        return GSON.toJson(this);
    }

    /**
     * One picture of the option: its url, its type, and the colours drawn with it.
     */
    public static class ImageInfo {
        /**
         * Set by the constructor; CountDownConverter passes the image type here and into type, so
         * the two match for converted images.
         */
        public int infoType;
        public int type;
        public String url;
        public List<String> colors;

        /**
         * When Gson reads an ImageInfo from JSON it creates the object without calling this
         * constructor, so infoType then comes only from the JSON.
         */
        public ImageInfo(int infoType) {
            this.infoType = infoType;
        }

        public int getInfoType() {
            return infoType;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public List<String> getColors() {
            return colors;
        }
    }

    /**
     * One text of the option: its content, its type, and its colours.
     */
    public static class TextInfo {
        public int infoType;
        public int type;
        public String content;
        public List<String> colors;

        public TextInfo(int infoType) {
            // Unlike ImageInfo, this class has no getter for infoType, so it is read only through
            // the public field.
            this.infoType = infoType;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public List<String> getColors() {
            return colors;
        }
    }
}
