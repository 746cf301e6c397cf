/*
 * Receives broadcasts about download progress and app opens for a package, and turns them into
 * debug logs, statistics events and database updates for the push message tied to that package.
 * onReceive only checks the "type" and "pkgName" extras and queues handlePostback on a worker.
 * handlePostback maps the type code to a branch index; for type "2000" it then branches on the
 * "downloadStatus" extra. Messages are found by package name through InstantDownloadDbUtil. A
 * failed check result, or download status 9, unregisters the receiver through
 * PostbackReceiveManager.
 */
package com.heytap.mcs.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;

import app.openid.OpenIdInfo;

import app.push.notify.AppConfigManager;

import app.push.dispatch2.MessageServiceProvider;
import app.push.dispatch2.PushMessageUtil;

import download.InstantDownloadDbUtil;
import download.DownloadHelper;
import download.PostbackReceiveManager;

public class PostbackReceiver extends BroadcastReceiver {
    public static final String TAG = "PostbackReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras are required: a broadcast missing either one is dropped without any work or
        // log.
        final String type = intent.getStringExtra("type");
        final String pkgName = intent.getStringExtra("pkgName");
        if (type != null && pkgName != null) {
            // onReceive returns at once and the handling runs later on ThreadUtils.executeFixed.
            // The captured intent and context are used after onReceive has returned.
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    PostbackReceiver.handlePostback(intent, type, context, pkgName);
                }
            });
        }
    }

    /**
     * Every outcome is a side effect: logs, statistics events, database writes, message
     * reprocessing or unregistering. Nothing is returned, and exceptions never leave the method.
     */
    public static void handlePostback(Intent intent, String postbackType, Context context, String packageName) {
        NotificationMessage2 messageByPackageStatus;
        try {
            intent.getStringExtra("ext");
            int i;
            // Maps the type code to an index from 0 to 5 so the nested checks below can branch on
            // it. For example, "3001" becomes 3 and only logs an open-from-notification line. An
            // unknown code gives -1, which matches no branch and does nothing. A null postbackType
            // makes the String switch throw NullPointerException, which the outer catch swallows.
            switch (postbackType) {
                case "1000":
                    i = 0;
                    break;
                case "2000":
                    i = 1;
                    break;
                case "3000":
                    i = 2;
                    break;
                case "3001":
                    i = 3;
                    break;
                case "4000":
                    i = 4;
                    break;
                case "4001":
                    i = 5;
                    break;
                default:
                    i = -1;
                    break;
            }
            // Index 0 ("1000") takes the check-result branch in the final else, index 1 ("2000")
            // takes the download-status branch, and indexes 2 to 5 only write debug logs.
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i == 5) {
                                    McsLog.d("PostbackReceiver", "app: " + packageName + " close detail page!");
                                }
                            } else {
                                McsLog.d("PostbackReceiver", "app: " + packageName + " open detail page!");
                            }
                        } else {
                            McsLog.d("PostbackReceiver", "open app: " + packageName + " from notification!");
                        }
                    } else {
                        McsLog.d("PostbackReceiver", "open app: " + packageName + " from app detail page!");
                    }
                } else {
                    // A missing downloadStatus reads as -9999, which matches none of 0, 9, 10, 4,
                    // 5 or 7, so it is ignored.
                    int intExtra = intent.getIntExtra("downloadStatus", -9999);
                    // Status 0 goes to the start branch at the end. Status 9 goes to the success
                    // branch, 10 reports install_failed, 4 only logs progress, 5 records a cancel
                    // and 7 records a download failure.
                    if (intExtra != 0) {
                        if (intExtra != 9) {
                            if (intExtra != 10) {
                                if (intExtra != 4) {
                                    if (intExtra != 5) {
                                        if (intExtra == 7) {
                                            // The end-of-download paths look up the message with
                                            // getPendingMessageByPackage; the start paths use
                                            // getMessageByPackageStatus instead. When no message
                                            // is found, nothing is reported.
                                            NotificationMessage2 messageByPackageStatus2 = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                                            if (messageByPackageStatus2 != null) {
                                                // Reports push_download_end with download_status "0"
                                                // and failed_type "download_failed". Status 7 makes
                                                // no database change and does not unregister.
                                                OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(messageByPackageStatus2).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", messageByPackageStatus2.getTargetPackage()).appendKey("download_status", "0").appendKey("failed_type", "download_failed").appendKey("material_id", messageByPackageStatus2.getMaterialId()).create());
                                            }
                                        }
                                    } else {
                                        NotificationMessage2 messageByPackageStatus2 = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                                        if (messageByPackageStatus2 != null) {
                                            // Same end event as status 7, but tagged
                                            // download_cancel.
                                            OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(messageByPackageStatus2).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", messageByPackageStatus2.getTargetPackage()).appendKey("download_status", "0").appendKey("failed_type", "download_cancel").appendKey("material_id", messageByPackageStatus2.getMaterialId()).create());
                                            // After the cancel is reported, the message is written
                                            // back through insertMessage. The message service is
                                            // then told, by globalId, that the notification is
                                            // overdue.
                                            InstantDownloadDbUtil.insertMessage(messageByPackageStatus2);
                                            MessageServiceProvider.getMessageService().onNotificationOverdue(messageByPackageStatus2.globalId);
                                        }
                                    }
                                } else {
                                    // Status 4 reads downloadProgress (default -1) only for the
                                    // debug log; nothing is stored or reported.
                                    int intExtra2 = intent.getIntExtra("downloadProgress", -1);
                                    if (McsLog.isLogEnabled()) {
                                        McsLog.d("PostbackReceiver", "downloadStatus: " + intExtra + ",downloadProgress: " + intExtra2);
                                    }
                                }
                            } else {
                                NotificationMessage2 messageByPackageStatus3 = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                                if (messageByPackageStatus3 != null) {
                                    // Install failure is reported like status 7, tagged
                                    // install_failed, and does not unregister.
                                    OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(messageByPackageStatus3).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", messageByPackageStatus3.getTargetPackage()).appendKey("download_status", "0").appendKey("failed_type", "install_failed").appendKey("material_id", messageByPackageStatus3.getMaterialId()).create());
                                }
                            }
                        } else {
                            if (McsLog.isLogEnabled()) {
                                McsLog.d("PostbackReceiver", "DownloadNotification onReceive downloadStatus: " + intExtra);
                            }
                            // Status 9 is the success path.
                            NotificationMessage2 messageByPackageStatus4 = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                            if (messageByPackageStatus4 != null) {
                                // The only end event with download_status "1"; it carries no
                                // failed_type.
                                OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(messageByPackageStatus4).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", messageByPackageStatus4.getTargetPackage()).appendKey("download_status", "1").appendKey("material_id", messageByPackageStatus4.getMaterialId()).create());
                                // The row is marked overdue before the message is handed back to
                                // the message service for processing.
                                InstantDownloadDbUtil.updateOverdueStatus(context, messageByPackageStatus4);
                                MessageProcessLifeModel messageProcessLifeModel = new MessageProcessLifeModel();
                                // Start time for the lifecycle model passed to
                                // startProcessMessage2 below.
                                messageProcessLifeModel.startTime = System.currentTimeMillis();
                                MessageInfoModel messageInfoModel = new MessageInfoModel(messageByPackageStatus4, 4104);
                                // clearTracks runs after the MessageInfoModel has been built from
                                // the message.
                                messageByPackageStatus4.clearTracks();
                                if (McsLog.debugEnabled) {
                                    McsLog.d("PostbackReceiver", "DownloadNotification onReceive startProcessMessage post message: " + messageByPackageStatus4);
                                }
                                // The register id comes from AppConfigManager, looked up by the
                                // message's app id and notify channel.
                                MessageServiceProvider.getMessageService().startProcessMessage2(messageByPackageStatus4, messageInfoModel, AppConfigManager.getInstance().getRegisterId(messageByPackageStatus4.getAppId(), messageByPackageStatus4.getNotifyChannel()), messageProcessLifeModel);
                            }
                            // Runs whether or not a pending message was found.
                            PostbackReceiveManager.unregisterPostbackReceiver(context);
                        }
                    } else {
                        if (McsLog.isLogEnabled()) {
                            McsLog.d("PostbackReceiver", "DownloadNotification onReceive downloadStatus: " + intExtra);
                        }
                        // Status 0 is the download start.
                        NotificationMessage2 messageByPackageStatus5 = InstantDownloadDbUtil.getMessageByPackageStatus(context, packageName);
                        if (messageByPackageStatus5 != null) {
                            // handleAction receives the start event name before the statistics
                            // event is sent. updateStatus then writes 0 to the message row.
                            PushMessageUtil.handleAction(messageByPackageStatus5, "push_download_start");
                            OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(messageByPackageStatus5).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_start").appendKey("download_package", messageByPackageStatus5.getTargetPackage()).appendKey("network_state", DownloadHelper.getNetworkType(context)).appendKey("material_id", messageByPackageStatus5.getMaterialId()).create());
                            InstantDownloadDbUtil.updateStatus(messageByPackageStatus5, 0);
                        }
                    }
                }
            } else {
                // A missing postbackCheckRlt reads as false, so an absent result is handled as a
                // failed check.
                boolean booleanExtra = intent.getBooleanExtra("postbackCheckRlt", false);
                if (McsLog.isLogEnabled()) {
                    McsLog.d("PostbackReceiver", "DownloadNotification onReceive check result: " + booleanExtra);
                }
                // Only a failed check goes past the log. It reports push_download_start with
                // failed_type permission_verify_failure when a message is found, and it
                // unregisters in every case.
                if (!booleanExtra) {
                    messageByPackageStatus = InstantDownloadDbUtil.getMessageByPackageStatus(context, packageName);
                    if (messageByPackageStatus != null) {
                        OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(messageByPackageStatus).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_start").appendKey("download_package", messageByPackageStatus.getTargetPackage()).appendKey("network_state", DownloadHelper.getNetworkType(context)).appendKey("failed_type", "permission_verify_failure").appendKey("material_id", messageByPackageStatus.getMaterialId()).create());
                    }
                    PostbackReceiveManager.unregisterPostbackReceiver(context);
                }
            }
        } catch (Exception e) {
            // Any exception from lookups, statistics or a null type is printed and dropped, so the
            // broadcast has no further effect.
            e.printStackTrace();
        }
    }
}
