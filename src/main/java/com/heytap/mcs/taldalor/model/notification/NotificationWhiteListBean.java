/*
 * Holds one package's notification whitelist settings as eight string switches, each "0" or "1"
 * (badgeOption also "2") or null when absent. A parallel operateArr of eight operation codes,
 * joined with "|" by getOperateList, is derived from them: "-1" where a switch is absent,
 * otherwise the value itself, or the value behind the "9" prefix when it comes from defaults.
 * Attaching a NotificationWhiteListStatus rewrites to "-2" each slot whose status is not on, so it
 * must happen after operateArr is built. fillingData and makeResetNotificationWhiteListBean then
 * fill or clear switches, keeping field, slot and status in step.
 */
package com.heytap.mcs.taldalor.model.notification;

import android.text.TextUtils;

import app.log.McsLog;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import settings.NotificationWhiteListStatus;

public class NotificationWhiteListBean implements Serializable {
    /**
     * Bit flags combined by getBadgeValue: FLAG_OPEN and FLAG_BADGE_NUMBER are ORed, and
     * FLAG_USER_SET, being Integer.MIN_VALUE, sets only the sign bit, so any user-set result is
     * negative.
     */
    private final int FLAG_CLOSE = 0;
    private final int FLAG_OPEN = 1;
    private final int FLAG_USER_SET = Integer.MIN_VALUE;
    private final int FLAG_BADGE_NUMBER = 2;
    /**
     * Returned by getBadgeValue when badgeOption is missing, not numeric, or outside 0..2.
     */
    public static final int FLAG_ERROR = -1;

    /**
     * Numeric values of badgeOption that getBadgeValue maps onto the FLAG_ bits.
     */
    private final int SERVER_BADGE_CLOSE_VALUE = 0;
    private final int SERVER_BADGE_NUMBER_VALUE = 1;
    private final int SERVER_BADGE_DOTS_VALUE = 2;

    public static final String CLOSE_PERMISSION = "0";

    /**
     * Operation code for a slot whose switch is absent; the channel bean writes it for its empty
     * slots too.
     */
    public static final String SKIP_OPERATE = "-1";

    public static final String PERMISSION_VALUE_CLOSE = "0";

    public static final String PERMISSION_VALUE_OPEN = "1";

    /**
     * Put before a value in operateArr when that value comes from a copy made with
     * useDefaultPrefix or from default data, e.g. "1" becomes "91".
     */
    public static final String DEFAULT_RESET_PREFIX = "9";
    /**
     * 2代表角标小点，1 代表角标数字，0代表无角标
     */
    public static final String PERMISSION_VALUE_ROUND_DOT = "2";
    private String packageName;

    private String permission;

    private String version;

    private String sound;

    private String vibrate;

    private String banner;

    private String lock;

    private String badgeOption;

    private String badgeSupport;

    private String promote;

    /**
     * Optional; its off entries override operateArr slots with "-2". fillingData calls its setters
     * whenever it fills or clears a switch, so it must be non-null by then.
     */
    private NotificationWhiteListStatus notificationWhiteListStatusBean;

    /**
     * 数量固定8个，
     * [0] permission,
     * [1] banner,
     * [2] lock,
     * [3] vibrate,
     * [4] sound,
     * [5] badgeOption,
     * [6] badgeSupport,
     * [7] promote
     */
    private String[] operateArr = new String[8];

    /**
     * Live list returned by getChannelBeans and replaced by setChannelBeans; only
     * getCopyChannelBeans hands out a separate list.
     */
    private List<NotificationWhiteListChannelBean> channelBeans = new ArrayList<>();

    public static final String NOTIFICATION_WHITE_LIST_CONFIG_ID = "pangu_load_notification_white_list";
    public static final String RUS_XML_NOTIFICATION_WHITE_LIST = "rus_xml_notification_white_list";

    /**
     * 标识是否正在运行中
     */
    public boolean isRunning = false;

    /**
     * 为true时角标值带上用户设定标志
     */
    private boolean isUserSet = false;

    /**
     * Leaves every field null and all eight operateArr slots null; the setters fill fields without
     * touching operateArr, so getOperateList on such a bean prints "null" for each slot.
     */
    public NotificationWhiteListBean() {
    }

    /**
     * Builds the copy without prefixes, then overwrites all eight slots with the source's
     * operateArr, so the copy reports exactly the source's codes, including any "9" prefixes or
     * "-2" markers. The status object is the same instance as the source's, so changes through
     * either bean show in both.
     */
    public NotificationWhiteListBean(NotificationWhiteListBean notificationWhiteListBean) {
        this(notificationWhiteListBean, false);
        System.arraycopy(notificationWhiteListBean.operateArr, 0, operateArr, 0, notificationWhiteListBean.operateArr.length);
        McsLog.d("NotificationWhiteListBean", "notificationWhiteListBean: arraycopy " + notificationWhiteListBean);
    }

    /**
     * Re-validates the source's raw switches, so operateArr is rebuilt rather than copied; with
     * useDefaultPrefix true, a source sound of "0" gives slot 4 "90". Channel beans are copied one
     * by one; version, isRunning and isUserSet are taken as they are.
     */
    public NotificationWhiteListBean(NotificationWhiteListBean notificationWhiteListBean, boolean useDefaultPrefix) {
        this(notificationWhiteListBean.packageName, notificationWhiteListBean.permission, notificationWhiteListBean.sound, notificationWhiteListBean.vibrate, notificationWhiteListBean.banner, notificationWhiteListBean.lock, notificationWhiteListBean.badgeOption, notificationWhiteListBean.badgeSupport, useDefaultPrefix, notificationWhiteListBean.promote);
        this.version = notificationWhiteListBean.version;
        this.isRunning = notificationWhiteListBean.isRunning;
        this.isUserSet = notificationWhiteListBean.isUserSet;
        this.channelBeans = notificationWhiteListBean.getCopyChannelBeans();

        NotificationWhiteListStatus notificationWhiteListStatusBean1 = notificationWhiteListBean.getNotificationWhiteListStatusBean();
        if (notificationWhiteListStatusBean1 != null) {
            this.notificationWhiteListStatusBean = notificationWhiteListStatusBean1;
            // Runs after the delegated constructor has filled operateArr, so the "-2" markers win
            // over the rebuilt codes.
            updateOperateList();
        }
    }

    public NotificationWhiteListBean(String packageName, String permission, String sound, String vibrate, String banner, String lock, String badgeOption, String badgeSupport, String promote) {
        this(packageName, permission, sound, vibrate, banner, lock, badgeOption, badgeSupport, false, promote);
    }

    public NotificationWhiteListBean(String packageName, String permission, String sound, String vibrate, String banner, String lock, String badgeOption, String badgeSupport, boolean useDefaultPrefix, String promote) {
        this(permission, sound, vibrate, banner, lock, badgeOption, badgeSupport, useDefaultPrefix, promote);
        this.packageName = packageName;
    }

    /**
     * Each switch passes through validation first, so anything but "0" or "1" ("0" to "2" for
     * badgeOption) is stored as null. Example: permission "1" with useDefaultPrefix true gives
     * operateArr[0] "91"; permission "yes" becomes null and its slot "-1".
     */
    public NotificationWhiteListBean(String permission, String sound, String vibrate, String banner, String lock, String badgeOption, String badgeSupport, boolean useDefaultPrefix, String promote) {
        this.permission = validatePermissionData(permission);
        this.banner = validatePermissionData(banner);
        this.lock = validatePermissionData(lock);
        this.vibrate = validatePermissionData(vibrate);
        this.sound = validatePermissionData(sound);
        this.badgeOption = validatePermissionBadgeData(badgeOption);
        this.badgeSupport = validatePermissionData(badgeSupport);
        this.promote = validatePermissionData(promote);
        // The prefix branch uses the raw argument, but it only runs when the validated field is
        // non-empty, which means the argument passed validation unchanged.
        operateArr[0] = TextUtils.isEmpty(this.permission) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + permission : permission;
        operateArr[1] = TextUtils.isEmpty(this.banner) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + banner : banner;
        operateArr[2] = TextUtils.isEmpty(this.lock) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + lock : lock;
        operateArr[3] = TextUtils.isEmpty(this.vibrate) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + vibrate : vibrate;
        operateArr[4] = TextUtils.isEmpty(this.sound) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + sound : sound;
        operateArr[5] = TextUtils.isEmpty(this.badgeOption) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + badgeOption : badgeOption;
        operateArr[6] = TextUtils.isEmpty(this.badgeSupport) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + badgeSupport : badgeSupport;
        operateArr[7] = TextUtils.isEmpty(this.promote) ? SKIP_OPERATE : useDefaultPrefix ? DEFAULT_RESET_PREFIX + promote : promote;
    }

    /**
     * Example: value 3 with isUserSet true gives 3 | Integer.MIN_VALUE = -2147483645; with
     * isUserSet false, 3 is returned unchanged.
     */
    private int isUserSet(int value) {
        return isUserSet ? (value | FLAG_USER_SET) : value;
    }

    /**
     * Copies oldBean with the "9" prefix on every present switch, then attaches a fresh status
     * object, which reruns the marking pass against it. With forceV3Permission, banner, lock,
     * vibrate and sound drop to null, their slots become "-1" and their statuses "0" before the
     * status is attached, so the marking pass sees those closed statuses.
     */
    public static NotificationWhiteListBean makeResetNotificationWhiteListBean(NotificationWhiteListBean oldBean, boolean forceV3Permission) {
        NotificationWhiteListBean notificationWhiteListBean = new NotificationWhiteListBean(oldBean, true);
        NotificationWhiteListStatus notificationWhiteListStatus = new NotificationWhiteListStatus();
        if (forceV3Permission) {
            //清空横幅、锁屏、振动、声音的设置
            notificationWhiteListBean.banner = null;
            notificationWhiteListBean.operateArr[1] = SKIP_OPERATE;
            notificationWhiteListStatus.bannerStatus = CLOSE_PERMISSION;
            notificationWhiteListBean.lock = null;
            notificationWhiteListBean.operateArr[2] = SKIP_OPERATE;
            notificationWhiteListStatus.lockStatus = CLOSE_PERMISSION;
            notificationWhiteListBean.vibrate = null;
            notificationWhiteListBean.operateArr[3] = SKIP_OPERATE;
            notificationWhiteListStatus.vibrateStatus = CLOSE_PERMISSION;
            notificationWhiteListBean.sound = null;
            notificationWhiteListBean.operateArr[4] = SKIP_OPERATE;
            notificationWhiteListStatus.soundStatus = CLOSE_PERMISSION;
        }
        notificationWhiteListBean.setNotificationWhiteListStatusBean(notificationWhiteListStatus);
        return notificationWhiteListBean;
    }

    /**
     * 状态无效的项标记为-2
     */
    private void updateOperateList() {
        // Precondition: the status is non-null, which both callers check. Slots 0 to 7 follow the
        // operateArr layout, each tested with isOn on its matching status entry.
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getPermissionStatus())) {
            operateArr[0] = "-2";
        }
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getBannerStatus())) {
            operateArr[1] = "-2";
        }
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getLockStatus())) {
            operateArr[2] = "-2";
        }
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getVibrateStatus())) {
            operateArr[3] = "-2";
        }
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getSoundStatus())) {
            operateArr[4] = "-2";
        }
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getBadgeStatus())) {
            operateArr[5] = "-2";
        }
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getBadgeSupportStatus())) {
            operateArr[6] = "-2";
        }
        if (!notificationWhiteListStatusBean.isOn(notificationWhiteListStatusBean.getPromoteStatus())) {
            operateArr[7] = "-2";
        }
    }

    /**
     * 用默认数据填充为空的权限项
     *
     * @param defaultData 默认数据
     */
    public void fillingData(NotificationWhiteListBean defaultData, boolean isForceV3Permission, boolean clearPermission) {
        // Only switches still null here are taken from defaultData; existing values, including
        // "0", are never replaced. Each filled value gets the "9" prefix in its slot and its
        // status set to "1", e.g. lock null with default "0" gives lock "0", slot 2 "90" and lock
        // status "1".
        McsLog.d("NotificationWhiteListBean", "originalData:" + this + " defaultData:" + defaultData);
        String defaultDataPermission = defaultData.permission;
        //填充全局开关
        if (permission == null && defaultDataPermission != null) {
            // With clearPermission the default is ignored: permission stays null, slot 0 becomes
            // "-1" and the permission status is closed.
            if (clearPermission) {
                operateArr[0] = SKIP_OPERATE;
                notificationWhiteListStatusBean.setPermissionStatus(CLOSE_PERMISSION);
            } else {
                permission = defaultDataPermission;
                operateArr[0] = DEFAULT_RESET_PREFIX + permission;
                notificationWhiteListStatusBean.setPermissionStatus(PERMISSION_VALUE_OPEN);
            }
        }
        //强制v3权限时清除横幅、锁屏、振动、声音开关
        if (isForceV3Permission) {
            // These four are cleared even when this bean had its own values, whatever defaultData
            // holds.
            banner = null;
            operateArr[1] = SKIP_OPERATE;
            notificationWhiteListStatusBean.setBannerStatus(CLOSE_PERMISSION);
            lock = null;
            operateArr[2] = SKIP_OPERATE;
            notificationWhiteListStatusBean.setLockStatus(CLOSE_PERMISSION);
            vibrate = null;
            operateArr[3] = SKIP_OPERATE;
            notificationWhiteListStatusBean.setVibrateStatus(CLOSE_PERMISSION);
            sound = null;
            operateArr[4] = SKIP_OPERATE;
            notificationWhiteListStatusBean.setSoundStatus(CLOSE_PERMISSION);
        } else {
            if (this.banner == null && defaultData.banner != null) {
                this.banner = defaultData.banner;
                operateArr[1] = DEFAULT_RESET_PREFIX + banner;
                notificationWhiteListStatusBean.setBannerStatus(PERMISSION_VALUE_OPEN);
            }
            if (this.lock == null && defaultData.lock != null) {
                this.lock = defaultData.lock;
                operateArr[2] = DEFAULT_RESET_PREFIX + lock;
                notificationWhiteListStatusBean.setLockStatus(PERMISSION_VALUE_OPEN);
            }
            if (this.vibrate == null && defaultData.vibrate != null) {
                this.vibrate = defaultData.vibrate;
                operateArr[3] = DEFAULT_RESET_PREFIX + vibrate;
                notificationWhiteListStatusBean.setVibrateStatus(PERMISSION_VALUE_OPEN);
            }
            if (this.sound == null && defaultData.sound != null) {
                this.sound = defaultData.sound;
                operateArr[4] = DEFAULT_RESET_PREFIX + sound;
                notificationWhiteListStatusBean.setSoundStatus(PERMISSION_VALUE_OPEN);
            }
        }

        // Badge, badge-support and promote are filled from defaults whatever the two flags say; a
        // default badgeOption of "2" gives slot 5 "92".
        if (this.badgeOption == null && defaultData.badgeOption != null) {
            this.badgeOption = defaultData.badgeOption;
            operateArr[5] = DEFAULT_RESET_PREFIX + badgeOption;
            notificationWhiteListStatusBean.setBadgeStatus(PERMISSION_VALUE_OPEN);
        }

        if (this.badgeSupport == null && defaultData.badgeSupport != null) {
            this.badgeSupport = defaultData.badgeSupport;
            operateArr[6] = DEFAULT_RESET_PREFIX + badgeSupport;
            notificationWhiteListStatusBean.setBadgeSupportStatus(PERMISSION_VALUE_OPEN);
        }

        if (this.promote == null && defaultData.promote != null) {
            this.promote = defaultData.promote;
            operateArr[7] = DEFAULT_RESET_PREFIX + promote;
            notificationWhiteListStatusBean.setPromoteStatus(PERMISSION_VALUE_OPEN);
        }

    }

    public String getBadgeOption() {
        return badgeOption;
    }

    public String getBadgeSupport() {
        return badgeSupport;
    }

    /**
     * Collapses the three badge options to two: "0" stays "0", and anything else, including null
     * or "2", gives "1".
     */
    public String getBadgeSupportValueToBadge() {
        if (PERMISSION_VALUE_CLOSE.equals(badgeOption)) {
            return PERMISSION_VALUE_CLOSE;
        } else if (PERMISSION_VALUE_OPEN.equals(badgeOption)) {
            return PERMISSION_VALUE_OPEN;
        } else if (PERMISSION_VALUE_ROUND_DOT.equals(badgeOption)) {
            return PERMISSION_VALUE_OPEN;
        }
        return PERMISSION_VALUE_OPEN;
    }

    /**
     * Example: badgeOption "1" gives FLAG_OPEN | FLAG_BADGE_NUMBER = 3, "2" gives 1, "0" gives 0;
     * null or "abc" makes parseInt throw and yields FLAG_ERROR, as does "5".
     */
    public int getBadgeValue() {
        try {
            int badgeValue = Integer.parseInt(badgeOption);
            if (badgeValue == SERVER_BADGE_CLOSE_VALUE) {
                return isUserSet(FLAG_CLOSE);
            } else if (badgeValue == SERVER_BADGE_NUMBER_VALUE) {
                return isUserSet(FLAG_OPEN | FLAG_BADGE_NUMBER);
            } else if (badgeValue == SERVER_BADGE_DOTS_VALUE) {
                return isUserSet(FLAG_OPEN);
            }
        } catch (Exception e) {
            return FLAG_ERROR;
        }
        return FLAG_ERROR;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * Returns the live list, so edits change this bean; use getCopyChannelBeans for an independent
     * list.
     */
    public List<NotificationWhiteListChannelBean> getChannelBeans() {
        return channelBeans;
    }

    /**
     * 获取通道开关列表的副本
     */
    public List<NotificationWhiteListChannelBean> getCopyChannelBeans() {
        // Keeps null as null rather than turning it into an empty list.
        if (channelBeans == null) {
            return null;
        } else {
            List<NotificationWhiteListChannelBean> mTemBeans = new ArrayList<NotificationWhiteListChannelBean>();
            for (NotificationWhiteListChannelBean channelBean : channelBeans) {
                //逐个复制，重建对象引用
                mTemBeans.add(new NotificationWhiteListChannelBean(channelBean));
            }
            return mTemBeans;
        }
    }

    public String getLock() {
        return lock;
    }

    @Nullable
    public NotificationWhiteListStatus getNotificationWhiteListStatusBean() {
        return notificationWhiteListStatusBean;
    }

    /**
     * Returns the live array, so writing a slot changes what getOperateList reports.
     */
    public String[] getOperateArr() {
        return operateArr;
    }

    /**
     * Example output: "1|-1|-1|0|0|2|1|-1", slots 0 to 7 in the order listed at operateArr.
     */
    public String getOperateList() {
        return String.join("|", operateArr);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPermission() {
        return permission;
    }

    public String getPromote() {
        return promote;
    }

    public String getSound() {
        return sound;
    }

    public String getVersion() {
        return version;
    }

    public String getVibrate() {
        return vibrate;
    }

    /**
     * True only for "0" or "1"; null or any other string gives false.
     */
    public boolean hasPermissionValue() {
        return PERMISSION_VALUE_CLOSE.equals(permission) || PERMISSION_VALUE_OPEN.equals(permission);
    }

    /**
     * Permission is left out, so a bean with only permission set reports false.
     */
    public boolean hasValue() {
        return sound != null || vibrate != null || banner != null || lock != null || badgeOption != null || badgeSupport != null || promote != null;
    }


    /**
     * Only a badgeOption parsing to 1 counts, so "01" also does; null or non-numeric text is
     * caught and gives false, as does "2".
     */
    public boolean isBadgeNumber() {
        try {
            return SERVER_BADGE_NUMBER_VALUE == Integer.parseInt(badgeOption);
        } catch (Exception e) {

        }
        return false;
    }

    public boolean isClosePermission() {
        return PERMISSION_VALUE_CLOSE.equals(permission);
    }

    /**
     * Like the other setters here, stores the value as given, without validation and without
     * updating operateArr or the status, so the field and its slot may then differ.
     */
    public void setBadgeOption(String badgeOption) {
        this.badgeOption = badgeOption;
    }

    public void setBadgeSupport(String badgeSupport) {
        this.badgeSupport = badgeSupport;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setChannelBeans(List<NotificationWhiteListChannelBean> channelBeans) {
        this.channelBeans = channelBeans;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * A null status is stored but skips the marking pass, leaving operateArr as it is; a non-null
     * one overrides slots at once.
     */
    public void setNotificationWhiteListStatusBean(NotificationWhiteListStatus notificationWhiteListStatusBean) {
        this.notificationWhiteListStatusBean = notificationWhiteListStatusBean;
        if (this.notificationWhiteListStatusBean != null) {
            updateOperateList();
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPromote(String promote) {
        this.promote = promote;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVibrate(String vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * 校验角标权限值，只接受0、1、2，否则返回null
     *
     * @param operate 权限值
     * @return 合法的权限值或null
     */
    private String validatePermissionBadgeData(String operate) {
        return (PERMISSION_VALUE_CLOSE.equals(operate) || PERMISSION_VALUE_OPEN.equals(operate) || PERMISSION_VALUE_ROUND_DOT.equals(operate)) ? operate : null;
    }

    /**
     * 校验权限值，只接受0、1，否则返回null
     *
     * @param operate 权限值
     * @return 合法的权限值或null
     */
    private String validatePermissionData(String operate) {
        return (PERMISSION_VALUE_CLOSE.equals(operate) || PERMISSION_VALUE_OPEN.equals(operate)) ? operate : null;
    }

    /**
     * Drops permission and sets slot 0 to "-1" but leaves the status's permission entry untouched.
     */
    public void skipPermission() {
        this.permission = null;
        operateArr[0] = SKIP_OPERATE;
    }

    @Override
    public String toString() {
        // The status and channel list print as empty text when null.
        return "NotificationWhiteListBean{" +
                "packageName=" + packageName +
                ", permission=" + permission +
                ", version=" + version +
                ", sound=" + sound +
                ", vibrate=" + vibrate +
                ", banner=" + banner +
                ", lock=" + lock +
                ", badgeOption=" + badgeOption +
                ", badgeSupport=" + badgeSupport +
                ", notificationWhiteListStatusBean=" + (notificationWhiteListStatusBean != null ? notificationWhiteListStatusBean.toString() : "") +
                ", operateArr=" + String.join("|", operateArr) +
                ", Channel=" + (channelBeans != null ? channelBeans.toString() : "") +
                '}';
    }
}
