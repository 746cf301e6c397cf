/*
 * Applies a batch of notification whitelist entries to apps and reports the resulting switch
 * states to statistics. run first drops entries whose package has no uid and reports their app and
 * channel entries, then flags running packages. It then pushes app-level permission and switch
 * updates through NotificationSettingsProvider and pairs each result with queried settings and
 * locally read permission states before reporting. Channel entries of the remaining beans are then
 * updated and queried in batches of ten and reported the same way. Every report goes through
 * reportWithFields, which stamps it with the task's operation and listVersion.
 */
package com.heytap.mcs.biz.whitelist.task;

import android.content.Context;
import android.util.ArraySet;

import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListChannelBean;

import app.log.McsLog;
import app.notifications.ChannelNotificationSwitchSummary;
import app.notifications.NotificationSettingsProvider;
import app.notifications.NotificationSwitchSummary;
import app.notifications.PermissionDataConvert;
import app.notifications.PermissionItem;
import notifypermission.NotifyCountManager;
import settings.NotificationWhiteListStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NotificationPermissionConfigTask implements Runnable {
    /**
     * Maximum channel entries per provider call; channel updates and queries are split into slices
     * of this size.
     */
    private static final int GET_SWITCH_BATCH_NUM = 10;
    public final Context context;
    public final List<NotificationWhiteListBean> beans;
    /**
     * Null until run needs it. It is then filled once from the running processes and reused, so a
     * later run on the same instance sees the snapshot taken first.
     */
    public ArraySet<String> runningPackages = null;
    public final String tag = NotificationPermissionConfigTask.class.getSimpleName();
    public final String listVersion;
    public final String operation;
    public final String source;

    /**
     * Wraps the single bean in a fresh ArrayList so run can remove it through the iterator.
     */
    public NotificationPermissionConfigTask(Context context, NotificationWhiteListBean bean, String operation, String listVersion) {
        this.context = context;
        beans = new ArrayList<>();
        beans.add(bean);
        this.operation = operation;
        // When NotifyCountManager's count is exactly 1, the given listVersion and the pangu source
        // are used. Any other count takes the version from NotifiPermissionManager.getLastKey and
        // labels the source rus_xml, ignoring the listVersion argument.
        boolean update = (NotifyCountManager.InstanceHolder.INSTANCE.getCount() == 1);
        this.listVersion = update ? listVersion
            : NotifiPermissionManager.getInstance().getLastKey();
        this.source = update ? "pangu_white_list"
            : "rus_xml";
    }

    /**
     * Keeps the caller's list itself. run removes beans for packages with no uid from it, so the
     * list must support Iterator.remove and the caller sees the removals.
     */
    public NotificationPermissionConfigTask(Context context, List<NotificationWhiteListBean> beans, String operation, String cloudVersion, String source) {
        this.context = context;
        this.beans = beans;
        this.operation = operation;
        this.listVersion = cloudVersion;
        this.source = source;
    }

    /**
     * Maps operation to a type code and forwards the report to OplusStatistics with a new random
     * UUID as request id. Only list_update, install, init and app_launch are reported;
     * switch_open_retry and unknown operations are dropped, and a null operation throws
     * NullPointerException from the string switch.
     */
    public static void reportSwitchAction(Context context, String packageName, String operation, String version,
                                          String permissionVersion, String state, String banner, String soundTones,
                                          String channelName, String ui, String updateTime, String reportResult,
                                          String changeReason) {
        int operationType = -1;
        switch (operation) {
            case "list_update":
                operationType = 0;
                break;
            case "install":
                operationType = 1;
                break;
            case "init":
                operationType = 2;
                break;
            case "app_launch":
                operationType = 3;
                break;
            case "switch_open_retry":
                operationType = 4;
                break;
        }

        if (operationType != 0 && operationType != 1 && operationType != 2 && operationType != 3) {
        } else {
            String requestId = UUID.randomUUID().toString();
            OplusStatistics.onNotificationSwitchAction(context, requestId, version, operation, packageName,
                permissionVersion, state, banner, soundTones, channelName, ui, updateTime, reportResult, changeReason);
        }
    }

    /**
     * Fills in the context and the task's operation and listVersion, so every report from one task
     * carries the same operation and version.
     */
    public final void reportWithFields(String packageName, String permissionVersion, String state, String banner,
                                       String soundTones, String channelName, String ui, String result, String source, String changeReason) {
        NotificationPermissionConfigTask.reportSwitchAction(context, packageName, operation, listVersion,
            permissionVersion, state, banner, soundTones, channelName, ui, result, source,
            changeReason);
    }

    /**
     * With no status bean the item is left unchanged.
     */
    public final void applyWhiteListStatus(NotificationWhiteListBean bean, NotificationSwitchSummary item) {
        NotificationWhiteListStatus status = bean.getNotificationWhiteListStatusBean();
        if (status != null) {
            status.applyTo(item);
        }
    }

    @Override
    public void run() {
        McsLog.debugTagged(this.tag, "run NotificationPermissionConfigTask");
        // The explicit iterator lets beans be removed while walking the list; every later step
        // sees only the remaining beans.
        Iterator iterator = beans.iterator();
        ArrayList runingBeans = new ArrayList();
        ArrayList<String> packageNames = new ArrayList();
        if (McsLog.logEnabled) {
            McsLog.debugTagged(this.tag, "PermissionConfigTask notificationWhiteListBeans: " + beans.size());
        }

        while (iterator.hasNext()) {
            NotificationWhiteListBean bean = (NotificationWhiteListBean) iterator.next();
            if (McsLog.logEnabled) {
                McsLog.debugTagged(this.tag, "PermissionConfigTask NotificationWhiteListBean: " + bean.toString());
            }

            // A uid of -1 means the package is not installed. Its app entry (when it carries a
            // permission) and each channel entry are reported with result "1", and the bean is
            // dropped from beans.
            if (!NotificationWhiteListHelper.hasApplicationInfo(context, bean)) {
                packageNames.add(bean.getPackageName());
                //report 开关行为+渠道
                if (bean.getPermission() != null) {
                    this.reportWithFields(bean.getPackageName(), "app", null, null, null, null, null, "1", this.source, null);
                }
                List<NotificationWhiteListChannelBean> channels = bean.getChannelBeans();
                for (NotificationWhiteListChannelBean channel : channels) {
                    this.reportWithFields(bean.getPackageName(), "channel", channel.getChannelId(), null, null, null, null, "1", this.source, channel.getChangeReason());
                }

                iterator.remove();
            }

            // The running set is read on the first bean and reused. The check also runs for a bean
            // removed just above.
            if (runningPackages == null) {
                runningPackages = NotificationWhiteListHelper.getRunningPackages(context);
            }

            // Running beans are flagged here and later added to permissionItems with state "8".
            if (runningPackages.contains(bean.getPackageName())) {
                McsLog.debugTagged(this.tag, "PermissionConfigTask  state: AppRunning NotificationWhiteListBean: " + bean);
                bean.isRunning = true;
                runingBeans.add(bean);
            }
        }

        NotifiPermissionManager.getInstance().recordPackages(packageNames);
        // With every bean dropped, no provider call and no further report is made.
        if (!beans.isEmpty()) {
            // Beans with a non-null permission get their permission state read locally; beans with
            // hasValue get their switches queried. A bean can be in both lists, one or neither.
            ArrayList permissionPackages = new ArrayList();
            ArrayList valuePackages = new ArrayList();

            for (NotificationWhiteListBean bean : beans) {
                if (bean.getPermission() != null) {
                    permissionPackages.add(bean.getPackageName());
                }

                if (bean.hasValue()) {
                    valuePackages.add(bean.getPackageName());
                }
            }

            String[] permissionPkgs = (String[]) permissionPackages.toArray(new String[0]);
            String[] valuePkgs = (String[]) valuePackages.toArray(new String[0]);
            //NotificationSettingsProvider update 权限
            List<PermissionItem> permissionItems = PermissionDataConvert.parseGrantResultList(
                NotificationSettingsProvider.revokePermissionForPkgs(context, beans, listVersion));

            // Running packages are appended after the provider's grant results. The matching below
            // takes the first hit, so a provider state for the same package wins over "8".
            for (Object o : runingBeans) {
                NotificationWhiteListBean bean = (NotificationWhiteListBean) o;
                permissionItems.add(new PermissionItem(bean.getPackageName(), "8"));
            }

            List<NotificationSwitchSummary> appSwitchData = PermissionDataConvert.parseUpdateAppPermissionData(
                NotificationSettingsProvider.updateNotificationSwitchesForPkgs(context, beans, listVersion));

            //根据pkg 获取
            Map<String, String> valuesFromPkgs = PermissionDataConvert.buildStringMap(
                NotificationWhiteListHelper.getPermissionStateStrings(context, permissionPkgs), permissionPkgs);

            //query 开关信息
            List<NotificationSwitchSummary> queryInfos = PermissionDataConvert.parseQueryAppPermissionList(NotificationSettingsProvider.queryNotificationForPkg(context, valuePkgs));

            // In these summaries getPermission holds the package name and setPackageName stores a
            // state string, so packages are matched on getPermission.
            for (NotificationSwitchSummary info : appSwitchData) {
                NotificationSwitchSummary detailsInfo = null;

                // The first matching grant item supplies the state; with no match the summary
                // keeps the value the parser set.
                for (PermissionItem item : permissionItems) {
                    if (info.getPermission().equals(item.getPackageName())) {
                        info.setPackageName(item.getState());
                        break;
                    }
                }

                // Taking the local state out of valuesFromPkgs marks that package as handled.
                // Whatever stays in the map is reported in the pass after this loop.
                for (NotificationSwitchSummary queryInfo : queryInfos) {
                    if (queryInfo.getPermission().equals(info.getPermission())) {
                        queryInfo.setPackageName(valuesFromPkgs.remove(queryInfo.getPermission()));
                        detailsInfo = queryInfo;
                        break;
                    }
                }

                // A report is sent only when the switch query also returned this package;
                // otherwise its local state stays in valuesFromPkgs for the next pass.
                for (NotificationWhiteListBean bean : beans) {
                    if (bean.getPackageName().equals(info.getPermission())) {
                        if (detailsInfo != null) {
                            applyWhiteListStatus(bean, info);
                            McsLog.debugTagged(this.tag, "PermissionConfigTask operateList" + bean.getOperateList());
                            this.reportWithFields(bean.getPackageName(), "app", null, bean.getOperateList(), detailsInfo.toKeyString(), null, info.toKeyString(), null, this.source, null);
                        }
                        break;
                    }
                }
            }

            // Covers permission packages not handled above, e.g. one whose update returned no
            // summary or whose query found nothing. Their report is built from the local state and
            // the grant items.
            if (valuesFromPkgs.size() > 0) {
                for (Map.Entry<String, String> entry : valuesFromPkgs.entrySet()) {
                    for (NotificationWhiteListBean bean : beans) {
                        if (bean.getPackageName().equals(entry.getKey())) {
                            // Summaries are built by hand here with the same field meanings:
                            // permission holds the package, packageName the state.
                            NotificationSwitchSummary info = new NotificationSwitchSummary(0);
                            info.permission = entry.getKey();
                            NotificationWhiteListStatus status = bean.getNotificationWhiteListStatusBean();
                            // With no status object, or with the permission status on, the state
                            // comes from permissionItems. Otherwise the fixed value "-2" is
                            // reported.
                            if (status == null || status.isOn(status.getPermissionStatus())) {
                                for (PermissionItem item : permissionItems) {
                                    if (info.permission.equals(item.getPackageName())) {
                                        info.packageName = item.getState();
                                        break;
                                    }
                                }
                            } else {
                                info.packageName = "-2";
                            }

                            // Carries the locally read state from valuesFromPkgs as the details
                            // part of the report.
                            NotificationSwitchSummary detailsInfo = new NotificationSwitchSummary(0);
                            detailsInfo.packageName = entry.getValue();
                            McsLog.debugTagged(this.tag, "PermissionConfigTask operateList" + bean.getOperateList());
                            this.reportWithFields(bean.getPackageName(), "app", null, bean.getOperateList(), detailsInfo.toKeyString(), null, info.toKeyString(), null, this.source, null);
                            break;
                        }
                    }
                }
            }

            // Collects every channel entry of the remaining beans in bean order. Channels of
            // uninstalled packages were already reported and are not included.
            List<NotificationWhiteListChannelBean> unvalidChannels = new ArrayList();

            int batchNum;
            for (Object o : beans) {
                NotificationWhiteListBean bean = (NotificationWhiteListBean) o;
                List<NotificationWhiteListChannelBean> channels = bean.getChannelBeans();
                unvalidChannels.addAll(channels);
            }

            List<ChannelNotificationSwitchSummary> channelSwitchItems = new ArrayList();
            List<ChannelNotificationSwitchSummary> queryChannelItems = new ArrayList();
            // Ceiling division: 23 channels give 23/10 = 2 with remainder 3, so 3 batches; 20 give
            // exactly 2; none gives 0, and no channel call is made.
            batchNum = unvalidChannels.size() / GET_SWITCH_BATCH_NUM;
            if (unvalidChannels.size() % GET_SWITCH_BATCH_NUM != 0) {
                ++batchNum;
            }

            // Full batches take the first branch and the last batch takes the else branch. For 23
            // channels the slices are 0-10, 10-20 and 20-23. For 20, the second check 20 > 20
            // fails, so the else branch takes 10-20.
            for (int i = 0; i < batchNum; ++i) {
                if (unvalidChannels.size() > (i + 1) * GET_SWITCH_BATCH_NUM) {
                    // subList is a view over unvalidChannels; each slice is both updated and
                    // queried before the next slice.
                    List<NotificationWhiteListChannelBean> tmpList = unvalidChannels.subList(i * GET_SWITCH_BATCH_NUM, (i + 1) * GET_SWITCH_BATCH_NUM);

                    channelSwitchItems.addAll(PermissionDataConvert.parseUpdateChannelPermissionData(
                        NotificationSettingsProvider.updateChannelForPkgs(context, tmpList, listVersion)));
                    queryChannelItems.addAll(PermissionDataConvert.parseQueryChannelList(
                        NotificationSettingsProvider.queryNotificationChannelForPkg(context, tmpList, listVersion)));
                } else {
                    List<NotificationWhiteListChannelBean> tmpList = unvalidChannels.subList(i * GET_SWITCH_BATCH_NUM, unvalidChannels.size());

                    channelSwitchItems.addAll(
                        PermissionDataConvert.parseUpdateChannelPermissionData(
                            NotificationSettingsProvider.updateChannelForPkgs(context, tmpList, this.listVersion)
                        )
                    );
                    queryChannelItems.addAll(
                        PermissionDataConvert.parseQueryChannelList(
                            NotificationSettingsProvider.queryNotificationChannelForPkg(context, tmpList, this.listVersion)
                        )
                    );
                }
            }
            // Each update result is paired with the query result and the channel entry that share
            // its package and channel id.
            Iterator itChnInfo = channelSwitchItems.iterator();

            while (itChnInfo.hasNext()) {
                ChannelNotificationSwitchSummary info = (ChannelNotificationSwitchSummary) itChnInfo.next();
                // Stays null when the query returned nothing for this channel, and the report then
                // carries no channel details.
                String record = null;
                Iterator itQueryInfo = queryChannelItems.iterator();
                while (itQueryInfo.hasNext()) {
                    ChannelNotificationSwitchSummary detail = (ChannelNotificationSwitchSummary) itQueryInfo.next();
                    if (detail.getPackageName().equals(info.getPackageName()) && detail.getChannelId().equals(info.getChannelId())) {
                        record = detail.toKeyString();
                        break;
                    }
                }
                // An update result with no matching channel entry is not reported.
                Iterator itUnvalid = unvalidChannels.iterator();
                while (itUnvalid.hasNext()) {
                    NotificationWhiteListChannelBean bean = (NotificationWhiteListChannelBean) itUnvalid.next();
                    if (bean.getPackageName().equals(info.getPackageName()) && bean.getChannelId().equals(info.getChannelId())) {
                        this.reportWithFields(info.getPackageName(), "channel", info.getChannelId(), bean.getOperateList(), null, record, info.toKeyString(), null, this.source, bean.getChangeReason());
                        break;
                    }
                }
            }
        }
    }

}
