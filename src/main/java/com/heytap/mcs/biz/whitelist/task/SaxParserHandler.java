/*
 * Fetches a notification permission whitelist from the server and streams the XML response through
 * a SAX handler that stores each app's settings. getSettings seeds dataVersion with the stored
 * version and requests the list. setVersion parses the returned text with this object as the
 * handler. startElement walks a one-way ParserStatus machine over the expected element order,
 * builds one bean per notification element and attaches its channel elements, while characters
 * captures the version and checks the type. endElement stores each bean and flushes batches of
 * ten. endDocument adds reset beans for packages missing from the list, flushes the rest and
 * records the new version.
 */
package com.heytap.mcs.biz.whitelist.task;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.addition.category.CategoryChannelManager;
import com.heytap.mcs.addition.category.CategoryConfigStore;
import com.heytap.mcs.addition.category.CategoryRecordStore;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListChannelBean;
import com.heytap.mcs.utils.ThreadUtils;

import app.notifications.NotificationSettingsProvider;
import app.task2.InitPermissionTask;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.device3.DeviceParamsBuilder;
import app.db3.NotificationWhiteListStore;
import notify.whitelist.NotificationWhiteListCache;
import taldalor.api.TaldalorHelper;
import rom.update.ConfigSnapshot;
import rom.update.ConfigSource;
import settings.NotificationWhiteListStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import logging.BoolLogAppender;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds the state of a single fetch-and-parse run. dataVersion, parserStatus, the
 * pending batch and the parsed package list are never reset, so parsing a second document on the
 * same instance would meet a parserStatus that is no longer IDLE.
 */
public class SaxParserHandler extends DefaultHandler implements ConfigSource {
    public static final String TAG = "Debug_" + SaxParserHandler.class.getSimpleName();
    /**
     * Element qualified names matched against qName in startElement and endElement, so the
     * document must use them without a namespace prefix.
     */
    public static final String TAG_VERSION = "version";
    public static final String TAG_TYPE = "type";
    public static final String TAG_NOTIFICATION = "notification";
    public static final String TAG_CHANNEL = "channel";
    public static final String TAG_DEFAULT = "default";
    public static final String TAG_DEFAULT_VERSION = "defaultVersion";
    public static final String TAG_DEFAULT_NOTIFICATION = "defaultNotification";
    /**
     * Text values of the type element: "1" lets parsing continue, "2" aborts it with the
     * xml_data_no_changes message that setVersion recognises, and any other value aborts it as
     * unsupported.
     */
    public static final String TYPE_SUPPORTED = "1";
    public static final String TYPE_NO_CHANGES = "2";
    public final Context context;
    /**
     * Read once at construction. It decides in flushPendingBeans whether batches go to the
     * permission task or only to a one-time statistics event.
     */
    public final boolean notificationEnabled;
    /**
     * When true, getSettings adds force_update=true to the request, and characters skips its
     * same-version log message.
     */
    public final boolean forceUpdate;
    /**
     * Package list loaded from NotificationWhiteListCache, which endDocument writes with
     * parsedPackages. endDocument removes this run's packages from it in place to find the ones to
     * reset.
     */
    public final List<String> systemPackages;
    public static final int RETRY_COUNT = 3;
    /**
     * Request path for the list. getSettings sends it together with RETRY_COUNT and the built
     * service parameters.
     */
    public static final String NOTIFICATION_PERMISSION_LIST_PATH =
            "/api/push/device/notificationPermission/list/v2";

    /**
     * State of the XML parser.
     */
    public enum ParserStatus {IDLE, PARSING_DEFAULT_DATA, PARSING_DEFAULT_VERSION, PARSING_DEFAULT_NOTIFICATION,
        /**
         * Values advance only in startElement and nothing moves them back. Start tags must
         * therefore come in the order default, defaultVersion, defaultNotification (the three
         * together, or none of them), then version, type and any number of notification elements,
         * each of which may contain channel elements.
         */
        PARSING_VERSION, PARSING_TYPE, PARSING_NOTIFICATION}

    /**
     * Starts empty, is set to the stored version by getSettings, then to the text of the version
     * element. It tags every stored bean, task and statistics event of this run and is written
     * back as the last version at the end.
     */
    public String dataVersion = "";
    public ParserStatus parserStatus = ParserStatus.IDLE;
    /**
     * Current batch keyed by package name, so a package repeated within one batch replaces the
     * earlier bean. flushPendingBeans empties it.
     */
    public final Map<String, NotificationWhiteListBean> pendingBeans = new HashMap<>();
    /**
     * Every non-empty package name in document order, duplicates included. endDocument excludes
     * these from the reset step and saves them to the cache.
     */
    public final List<String> parsedPackages = new ArrayList<>();
    /**
     * Built from the defaultNotification attributes. While it is null, notification beans get no
     * default filling and endDocument skips the reset step.
     */
    public NotificationWhiteListBean defaultBean = null;
    // 保证一次解析只上报一次
    public boolean statisticsReported = false;
    /**
     * Package of the notification element now open. It is set at the element's start, cleared at
     * its end, and read by channel elements to find their parent bean; it stays null when a
     * notification has no packageName.
     */
    public String curPackageName = null;
    /**
     * Keys from CategoryRecordStore, or null when category config is disabled or either config
     * string is empty. A package found here is passed to the bean helpers with the category flag
     * set.
     */
    public String[] cachedAppKeys = null;

    public SaxParserHandler(Context context, boolean forceUpdate) {
        this.context = context;
        this.forceUpdate = forceUpdate;
        this.notificationEnabled = NotificationSettingsProvider.isSelfRegistered(context);
        this.systemPackages = NotificationWhiteListCache.getCache(context);

        if (!CategoryChannelManager.getInstance().isCategoryConfigDisabled()) {
            String appInfo = CategoryConfigStore.getInstance().getStringData("cat_channel_config_apps", "");
            String channelInfo = CategoryConfigStore.getInstance().getStringData("cat_channel_config_channels", "");

            // Both config strings must be non-empty for cachedAppKeys to be loaded. This early
            // return also skips the debug log at the end of the constructor.
            if (TextUtils.isEmpty(appInfo) || TextUtils.isEmpty(channelInfo)) {
                return;
            }
            cachedAppKeys = new CategoryRecordStore().getAllCachedKeys();
            StringLogAppender.appendAndLog(new StringBuilder("parseAndCreateCategoryChannels: appInfoList :"),
                    Arrays.toString(cachedAppKeys), TAG);
        }

        McsLog.debugTagged(TAG, "systemPkgData = " + systemPackages);
    }

    @Override
    public ConfigSnapshot getSettings() {
        // Seeds dataVersion with the last stored version, so it is both sent to the server and
        // kept if the response carries no version element.
        dataVersion = NotifiPermissionManager.getInstance().getLastPackage();

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", OpenIdInfo.getInstance().getDeviceId());
        if (forceUpdate) {
            params.put("force_update", "true");
        }
        params.put("version", dataVersion);

        // The response body is returned unparsed inside the snapshot. Parsing it is done by
        // setVersion, not here.
        String response = TaldalorHelper.getResult(NOTIFICATION_PERMISSION_LIST_PATH,
                DeviceParamsBuilder.buildServiceParams(context, params), RETRY_COUNT, false,
                "push_device_id_register", true);

        return new ConfigSnapshot(response, "");
    }

    @Override
    public String getVersion() {
        // Returns the server version once a version element has been parsed, otherwise the stored
        // one set by getSettings.
        return dataVersion;
    }

    @Override
    public void setVersion(String serverVersion) {
        // The argument is treated as the whole XML document and parsed with this object as the
        // handler. All results are produced by the callbacks below.
        try {
            // getBytes encodes the text with the platform default charset before the parser reads
            // it.
            InputStream is = new ByteArrayInputStream(serverVersion.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // External general entities are not loaded, so entity references in the response do
            // not pull in outside content.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
// 禁止外部参数实体的加载
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            // Returns when the document ends or a callback throws. SAXExceptions thrown by
            // startElement and characters come out here.
            parser.parse(is, this);
        } catch (Exception e) {
            McsLog.debugTagged(TAG, "parseResult() error." + e);
            // Matches the message thrown for type "2". Everything else, including malformed XML
            // and an unexpected element order, goes to the failure statistics branch.
            if ("xml_data_no_changes".equals(e.getMessage())) {
                // Only the no-changes case stores the server's version. A real parse error keeps
                // the stored one, so the next fetch asks for the list again.
                NotifiPermissionManager.getInstance().setLastPackage(dataVersion);
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.infoLogTagged(TAG, "The version number has not changed");
                }
            } else {
                // If reporting with the current version throws, reporting is retried once with an
                // empty version, so a failure event is still attempted.
                try {
                    OplusStatistics.onCloudConfigGet(context,
                            "pangu_load_notification_white_list",
                            getVersion(), null, "xml_parse_exception");
                } catch (Exception ex) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "parseResult() error. Exception " + e);
                    }
                    OplusStatistics.onCloudConfigGet(context, "pangu_load_notification_white_list",
                            "", null, "xml_parse_exception");
                }
            }
        }
    }

    @Override
    public void startDocument() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "start document");
        }
    }

    /**
     * Hands the current batch on and empties it. endElement calls it once the batch reaches ten
     * packages, and endDocument calls it for the remainder. A list of 25 packages is therefore
     * sent as 10, 10 and 5, with any reset beans added to the last batch.
     */
    public final void flushPendingBeans() {
        ArrayList<NotificationWhiteListBean> whiteListBeans = new ArrayList<>();
        for (Map.Entry<String, NotificationWhiteListBean> bean : pendingBeans.entrySet()) {
            // Each pending bean goes into the list as a new NotificationWhiteListBean built from
            // it. Only the list reaches the task; the map is cleared below and reused for the next
            // batch.
            whiteListBeans.add(new NotificationWhiteListBean(bean.getValue()));

        }
        if (McsLog.isLogEnabled()) {
            BoolLogAppender.appendAndLog(new StringBuilder(
                            "isNotificationManagerEnable: "), notificationEnabled, TAG);
        }
        // With the setting enabled, the batch is wrapped in NotificationPermissionConfigTask,
        // tagged with dataVersion, and submitted through ThreadUtils.executeFixed.
        if(notificationEnabled){
            InitPermissionTask task = new InitPermissionTask("NotificationPermissionConfigTask", new NotificationPermissionConfigTask(context, whiteListBeans,
                    "list_update", dataVersion, "pangu_white_list"));
            ThreadUtils.executeFixed(task);
        }else{
            if (!statisticsReported) {
                statisticsReported = true;
                String packageNMGUID = UUID.randomUUID().toString();
                OplusStatistics.onNotificationSwitchAction(context, packageNMGUID, dataVersion,
                        "list_update", null, null, null, null, null, null, null,
                        "2", "pangu_white_list");
            }
        }
        // Cleared in both branches, so the next ten notifications start a new batch.
        pendingBeans.clear();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String data = new String(ch, start, length);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "characters:" + data);
        }
        switch (parserStatus) {
            case PARSING_VERSION:
                // A matching version without forceUpdate only logs. Parsing continues and the same
                // value is still taken into dataVersion.
                if (NotifiPermissionManager.getInstance().getLastPackage().equals(data) && !forceUpdate) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "The version is the same and does not need to be updated");
                    }
                }
                dataVersion = data;
                break;
            case PARSING_TYPE:
                // Type "1" continues. Type "2" ends the parse through the exception whose message
                // setVersion checks, and any other value ends it as a parse failure.
                if (TYPE_SUPPORTED.equals(data)) {
                } else if (TYPE_NO_CHANGES.equals(data)) {
                    throw new SAXException("xml_data_no_changes");
                } else {
                    throw new SAXException("type = " + data + " not supported");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "start element:" + "localName " + localName + ", qName " + qName);
            McsLog.debugTagged(TAG, "parserStatus:" + parserStatus.name());
        }

        switch (qName) {
            case TAG_TYPE:
                // type is accepted only directly after version.
                if (ParserStatus.PARSING_VERSION.equals(parserStatus)) {
                    parserStatus = ParserStatus.PARSING_TYPE;
                } else {
                    throw new SAXException("parserStatus error start element:" + localName + qName
                            + " parserStatus:" + parserStatus.name());

                }
                break;
            case TAG_VERSION:
                // version may open the document directly or follow the default block. A second
                // version element after type throws.
                if (ParserStatus.PARSING_DEFAULT_NOTIFICATION.equals(parserStatus)) {
                    parserStatus = ParserStatus.PARSING_VERSION;
                } else if (ParserStatus.IDLE.equals(parserStatus)) {
                    parserStatus = ParserStatus.PARSING_VERSION;
                } else {
                    throw new SAXException("parserStatus error start element:" + localName + qName
                            + " parserStatus:" + parserStatus.name());

                }
                break;
            case TAG_DEFAULT:
                if (ParserStatus.IDLE.equals(parserStatus)) {
                    parserStatus = ParserStatus.PARSING_DEFAULT_DATA;
                } else {
                    throw new SAXException("parserStatus error start element:" + localName + qName
                            + " parserStatus:" + parserStatus.name());

                }
                break;
            case TAG_DEFAULT_VERSION:
                if (ParserStatus.PARSING_DEFAULT_DATA.equals(parserStatus)) {
                    parserStatus = ParserStatus.PARSING_DEFAULT_VERSION;
                } else {
                    throw new SAXException("parserStatus error start element:" + localName + qName
                            + " parserStatus:" + parserStatus.name());

                }
                break;
            case TAG_DEFAULT_NOTIFICATION:
                if (ParserStatus.PARSING_DEFAULT_VERSION.equals(parserStatus)) {
                    parserStatus = ParserStatus.PARSING_DEFAULT_NOTIFICATION;
                } else {
                    throw new SAXException("parserStatus error start element:" + localName + qName
                            + " parserStatus:" + parserStatus.name());

                }
                // Attributes that are absent stay null in the default bean.
                String defaultPermission = null;
                String defaultSound = null;
                String defaultVibrate = null;
                String defaultBanner = null;
                String defaultLock = null;
                String defaultBadge = null;
                String defaultBadgeSupport = null;
                for (int i = 0; (attributes != null) && (i < attributes.getLength()); i++) {
                    if ("permission".equals(attributes.getQName(i))) {
                        defaultPermission = attributes.getValue(i);
                    } else if ("sound".equals(attributes.getQName(i))) {
                        defaultSound = attributes.getValue(i);
                    } else if ("vibrate".equals(attributes.getQName(i))) {
                        defaultVibrate = attributes.getValue(i);
                    } else if ("banner".equals(attributes.getQName(i))) {
                        defaultBanner = attributes.getValue(i);
                    } else if ("lock".equals(attributes.getQName(i))) {
                        defaultLock = attributes.getValue(i);
                    } else if ("badge".equals(attributes.getQName(i))) {
                        defaultBadge = attributes.getValue(i);
                    } else if ("badgeSupport".equals(attributes.getQName(i))) {
                        defaultBadgeSupport = attributes.getValue(i);
                    }
                }
                if (McsLog.logEnabled) {
                    StringLogAppender.appendAndLog(new StringBuilder()
                            .append("defaultPermission = ").append(defaultPermission)
                            .append(",defaultSound = ").append(defaultSound)
                            .append(", defaultVibrate = ").append(defaultVibrate)
                            .append(",defaultBanner = ").append(defaultBanner)
                            .append(", defaultLock = ").append(defaultLock)
                            .append(",defaultBadge = ").append(defaultBadge)
                            .append(",defaultBadgeSupport = "), defaultBadgeSupport, TAG);
                }
                // Built at most once per parse and always before any notification, since the
                // status checks allow the default block to start only from IDLE.
                defaultBean = new NotificationWhiteListBean(defaultPermission, defaultSound, defaultVibrate,
                        defaultBanner, defaultLock, defaultBadge, defaultBadgeSupport, true, null);
                break;
            case TAG_NOTIFICATION:
                // Repeated notification elements keep the PARSING_NOTIFICATION status. The first
                // one must follow type.
                if (ParserStatus.PARSING_NOTIFICATION.equals(parserStatus)) {
                } else if (ParserStatus.PARSING_TYPE.equals(parserStatus)) {
                    parserStatus = ParserStatus.PARSING_NOTIFICATION;
                } else {
                    throw new SAXException("parserStatus error start element:" + localName + qName
                            + " parserStatus:" + parserStatus.name());
                }
                // packageName defaults to empty, and any missing setting or status attribute stays
                // null.
                String packageName = "";
                String permission = null, sound = null, vibrate = null, banner = null, lock = null, badge = null,
                        badgeSupport = null;
                String settingPermissionStatus = null, settingSoundStatus = null, settingVibrateStatus = null,
                        settingBannerStatus = null, settingLockStatus = null, settingBadgeStatus = null,
                        settingBadgeSupportStatus = null;
                for (int i = 0; (attributes != null) && i < attributes.getLength(); i++) {
                    if ("packageName".equals(attributes.getQName(i))) {
                        packageName = attributes.getValue(i);
                    } else if ("permission".equals(attributes.getQName(i))) {
                        permission = attributes.getValue(i);
                    } else if ("sound".equals(attributes.getQName(i))) {
                        sound = attributes.getValue(i);
                    } else if ("vibrate".equals(attributes.getQName(i))) {
                        vibrate = attributes.getValue(i);
                    } else if ("banner".equals(attributes.getQName(i))) {
                        banner = attributes.getValue(i);
                    } else if ("lock".equals(attributes.getQName(i))) {
                        lock = attributes.getValue(i);
                    } else if ("badge".equals(attributes.getQName(i))) {
                        badge = attributes.getValue(i);
                    } else if ("badgeSupport".equals(attributes.getQName(i))) {
                        badgeSupport = attributes.getValue(i);
                    } else if ("permissionStatus".equals(attributes.getQName(i))) {
                        settingPermissionStatus = attributes.getValue(i);
                    } else if ("soundStatus".equals(attributes.getQName(i))) {
                        settingSoundStatus = attributes.getValue(i);
                    } else if ("vibrateStatus".equals(attributes.getQName(i))) {
                        settingVibrateStatus = attributes.getValue(i);
                    } else if ("bannerStatus".equals(attributes.getQName(i))) {
                        settingBannerStatus = attributes.getValue(i);
                    } else if ("lockStatus".equals(attributes.getQName(i))) {
                        settingLockStatus = attributes.getValue(i);
                    } else if ("badgeStatus".equals(attributes.getQName(i))) {
                        settingBadgeStatus = attributes.getValue(i);
                    } else if ("badgeSupportStatus".equals(attributes.getQName(i))) {
                        settingBadgeSupportStatus = attributes.getValue(i);
                    }
                }
                if (McsLog.logEnabled) {
                    StringLogAppender.appendAndLog(new StringBuilder()
                            .append("packageName = ").append(packageName)
                            .append(", permission = ").append(permission)
                            .append(",sound = ").append(sound)
                            .append(", vibrate = ").append(vibrate)
                            .append(",banner = ").append(banner)
                            .append(", lock = ").append(lock)
                            .append(",badge = ").append(badge)
                            .append(",badgeSupport = ").append(badgeSupport)
                            .append(",permissionStatus = ").append(settingPermissionStatus)
                            .append(",soundStatus = ").append(settingSoundStatus)
                            .append(",vibrateStatus = ").append(settingVibrateStatus)
                            .append(",bannerStatus = ").append(settingBannerStatus)
                            .append(",lockStatus = ").append(settingLockStatus)
                            .append(",badgeStatus = ").append(settingBadgeStatus)
                            .append(",badgeSupportStatus = "), settingBadgeSupportStatus, TAG);
                }
                // A notification without a package name is dropped and curPackageName stays null,
                // so its channel elements are skipped too.
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                curPackageName = packageName;
                NotificationWhiteListBean whiteListBean = new NotificationWhiteListBean(
                        packageName, permission, sound, vibrate, banner, lock, badge, badgeSupport, null);
                boolean useCategory = false;
                // Linear search of cachedAppKeys. For example, keys [a, b] and package b give
                // useCategory true, while a null array leaves it false.
                if (cachedAppKeys != null) {
                    for (String key : cachedAppKeys) {
                        if (whiteListBean.getPackageName().equals(key)) {
                            useCategory = true;
                            break;
                        }
                    }
                }
                // The attributes ending in Status are kept in a separate status object attached to
                // the main bean.
                whiteListBean.setNotificationWhiteListStatusBean(new NotificationWhiteListStatus(
                        settingPermissionStatus, settingSoundStatus, settingVibrateStatus, settingBannerStatus,
                        settingLockStatus, settingBadgeStatus, settingBadgeSupportStatus, null));

                // Passes the defaults and the category flag to the bean. Without a default block,
                // fillingData is not called.
                if (defaultBean != null) {
                    whiteListBean.fillingData(defaultBean, useCategory, false);
                }
                // The bean is put into the batch before its channel elements arrive, so they can
                // be added to it by package name.
                pendingBeans.put(whiteListBean.getPackageName(), whiteListBean);
                parsedPackages.add(whiteListBean.getPackageName());
                break;
            case TAG_CHANNEL:
                if (ParserStatus.PARSING_NOTIFICATION.equals(parserStatus)) {
                } else {
                    throw new SAXException("parserStatus error start element:" + localName + qName
                            + " parserStatus:" + parserStatus.name());
                }
                // Skips channels that belong to a notification with no package name.
                if (TextUtils.isEmpty(curPackageName)) {
                    return;
                }
                String channelPackageName = curPackageName;
                // Missing channel attributes default to empty strings, unlike the notification
                // attributes, which default to null.
                String channeId = "", channelPermission = "", channelSound = "", channelVibrate = "",
                        channelBanner = "", channelLock = "";
                for (int i = 0; (attributes != null) && i < attributes.getLength(); i++) {
                    if ("channelId".equals(attributes.getQName(i))) {
                        channeId = attributes.getValue(i);
                    } else if ("permission".equals(attributes.getQName(i))) {
                        channelPermission = attributes.getValue(i);
                    } else if ("sound".equals(attributes.getQName(i))) {
                        channelSound = attributes.getValue(i);
                    } else if ("vibrate".equals(attributes.getQName(i))) {
                        channelVibrate = attributes.getValue(i);
                    } else if ("banner".equals(attributes.getQName(i))) {
                        channelBanner = attributes.getValue(i);
                    } else if ("lock".equals(attributes.getQName(i))) {
                        channelLock = attributes.getValue(i);
                    }
                }
                if (McsLog.logEnabled) {
                    StringLogAppender.appendAndLog(new StringBuilder()
                            .append("packageName = ").append(channelPackageName)
                            .append(",channelId = ").append(channeId)
                            .append(", permission = ").append(channelPermission)
                            .append(",sound = ").append(channelSound)
                            .append(", vibrate = ").append(channelVibrate)
                            .append(",banner = ").append(channelBanner)
                            .append(", lock = "), channelLock, TAG);
                }

                NotificationWhiteListChannelBean channelBean = new NotificationWhiteListChannelBean(channelPackageName,
                        channeId, channelPermission, channelSound, channelVibrate, channelBanner,
                        channelLock, "specify");
                // The parent bean is present: it was put into pendingBeans at the notification's
                // start, and a flush only happens after a notification ends.
                pendingBeans.get(curPackageName).getChannelBeans().add(channelBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        switch (qName) {
            case TAG_NOTIFICATION: {
                // The finished bean, channels included, is stored with dataVersion before the
                // batch check. curPackageName is cleared so that a channel element outside any
                // notification finds no parent and is skipped.
                NotificationWhiteListBean bean = pendingBeans.get(curPackageName);
                curPackageName = null;
                NotificationWhiteListStore.addWhiteList(context, bean, dataVersion);
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "end element: localName " + localName + ", qName " + qName);
                }
                // Flushes every ten distinct packages. Duplicates replace their map entry and do
                // not count twice.
                if (pendingBeans.size() >= 10) {
                    flushPendingBeans();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void endDocument() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "end document");
        }
        // The reset step runs only with a default block, since each reset bean is built from
        // defaultBean.
        if (defaultBean != null) {
            List<String> packages;
            // The cached list is preferred: packages from the last saved list that are missing now
            // get reset. For example, cache [a, b, c] and parsed [a, c] leave [b]. With no cache,
            // NotificationWhiteListStore supplies the packages for this version and parsed list.
            if (systemPackages != null && !systemPackages.isEmpty()) {
                systemPackages.removeAll(parsedPackages);
                packages = systemPackages;
            } else {
                packages = NotificationWhiteListStore.getPackagesToReset(context, dataVersion,
                        parsedPackages);
            }
            if (packages != null) {
                for (String packageName : packages) {
                    boolean useCategory = false;
                    if (cachedAppKeys != null) {
                        for (String key : cachedAppKeys) {
                            if (packageName.equals(key)) {
                                useCategory = true;
                                break;
                            }
                        }
                    }
                    // Each reset bean gets the package name, an empty channel list and the new
                    // version, then joins the final batch.
                    NotificationWhiteListBean bean = NotificationWhiteListBean.makeResetNotificationWhiteListBean(defaultBean, useCategory);
                    bean.setPackageName(packageName);
                    bean.setChannelBeans(new ArrayList<NotificationWhiteListChannelBean>());
                    bean.setVersion(dataVersion);
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "copyResetPackage:" + bean);
                    }
                    pendingBeans.put(packageName, bean);
                }
            }
        }
        // Remaining beans from the last partial batch and the reset beans are sent together here.
        if (pendingBeans.size() > 0) {
            flushPendingBeans();
        }
        if (McsLog.logEnabled) {
            StringLogAppender.appendAndLog(new StringBuilder("data version:"), dataVersion, TAG);
        }
        // Commits dataVersion as the last version and passes it to deleteOldData. It then saves
        // parsedPackages as the cache that the next run's reset step compares against.
        NotifiPermissionManager.getInstance().setLastPackage(dataVersion);
        NotificationWhiteListStore.deleteOldData(context, dataVersion);
        NotificationWhiteListCache.saveCache(context, parsedPackages);
        OplusStatistics.onCloudConfigGet(context, "pangu_load_notification_white_list",
                dataVersion, null, "success");
        if (McsLog.logEnabled) {
            // Counts all stored rows, used only for the debug log.
            List<?> beans = NotificationWhiteListStore.queryAllData(context);
            McsLog.debugTagged(TAG, "data list:" + beans.size());
        }
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "error:" + e);
        }
    }
}
