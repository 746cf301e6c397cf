/*
 * Handles postback broadcasts about an app install or download and turns them into statistics
 * events and updates to stored push messages. onReceive checks the type and package extras and
 * passes the intent to handlePostback through ThreadUtils.executeFixed. handlePostback maps the
 * type code to a branch: a permission check result, a download status change, or a detail page or
 * app-open event that is only logged. Download statuses look up the package's message through
 * InstantDownloadDbUtil, report start, end or failure to OplusStatistics, and on success hand the
 * held message back to the message service. The success branch and the failed-check branch
 * unregister the receiver through PostbackReceiveManager.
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
        // Both extras are required; a broadcast missing either one is dropped without any further
        // work.
        final String type = intent.getStringExtra("type");
        final String pkgName = intent.getStringExtra("pkgName");
        if (type != null && pkgName != null) {
            // The anonymous Runnable captures the final type and pkgName locals along with the
            // intent and context parameters, so handlePostback receives the same values that were
            // checked above.
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    PostbackReceiver.handlePostback(intent, type, context, pkgName);
                }
            });
        }
    }

    /**
     * A null postbackType reaching the switch throws a NullPointerException, which the catch at
     * the end prints. packageName is the key for every database lookup below.
     */
    public static void handlePostback(Intent intent, String postbackType, Context context, String packageName) {
        NotificationMessage2 messageByPackageStatus;
        try {
            intent.getStringExtra("ext");
            int postbackIndex;
            // Turns each type code into a dense index. For example, "3001" becomes 3 and reaches
            // the 'open app from notification' log. Any other string becomes -1, matches none of
            // the tests below, and the call does nothing more.
            switch (postbackType) {
                case "1000":
                    postbackIndex = 0;
                    break;
                case "2000":
                    postbackIndex = 1;
                    break;
                case "3000":
                    postbackIndex = 2;
                    break;
                case "3001":
                    postbackIndex = 3;
                    break;
                case "4000":
                    postbackIndex = 4;
                    break;
                case "4001":
                    postbackIndex = 5;
                    break;
                default:
                    postbackIndex = -1;
                    break;
            }
            // The nested inequality tests act as a switch on postbackIndex: 0 is the outermost
            // else at the bottom, 1 is the download-status else, 2 through 5 only log, and -1
            // falls through every test.
            if (postbackIndex != 0) {
                if (postbackIndex != 1) {
                    if (postbackIndex != 2) {
                        if (postbackIndex != 3) {
                            if (postbackIndex != 4) {
                                if (postbackIndex == 5) {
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
                    // The default -9999 applies when the extra is absent. It matches none of the
                    // statuses below, so the broadcast is ignored.
                    int downloadStatus = intent.getIntExtra("downloadStatus", -9999);
                    // Going by the events sent, status 0 starts a download, 9 ends it
                    // successfully, 10 reports install_failed, 4 logs progress, 5 reports a cancel
                    // and 7 reports download_failed. Any other value does nothing.
                    if (downloadStatus != 0) {
                        if (downloadStatus != 9) {
                            if (downloadStatus != 10) {
                                if (downloadStatus != 4) {
                                    if (downloadStatus != 5) {
                                        if (downloadStatus == 7) {
                                            // Reports push_download_end with download_status "0"
                                            // and failed_type download_failed. Neither the stored
                                            // message nor the receiver registration changes here.
                                            NotificationMessage2 pendingMessage = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                                            if (pendingMessage != null) {
                                                OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(pendingMessage).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", pendingMessage.getTargetPackage()).appendKey("download_status", "0").appendKey("failed_type", "download_failed").appendKey("material_id", pendingMessage.getMaterialId()).create());
                                            }
                                        }
                                    } else {
                                        // The cancel report is sent first. The message is then
                                        // written back through insertMessage, and the message
                                        // service is told it is overdue by its globalId.
                                        NotificationMessage2 pendingMessage = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                                        if (pendingMessage != null) {
                                            OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(pendingMessage).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", pendingMessage.getTargetPackage()).appendKey("download_status", "0").appendKey("failed_type", "download_cancel").appendKey("material_id", pendingMessage.getMaterialId()).create());
                                            InstantDownloadDbUtil.insertMessage(pendingMessage);
                                            MessageServiceProvider.getMessageService().onNotificationOverdue(pendingMessage.globalId);
                                        }
                                    }
                                } else {
                                    // Progress is only logged. A value of -1 means the extra was
                                    // missing.
                                    int downloadProgress = intent.getIntExtra("downloadProgress", -1);
                                    if (McsLog.isLogEnabled()) {
                                        McsLog.d("PostbackReceiver", "downloadStatus: " + downloadStatus + ",downloadProgress: " + downloadProgress);
                                    }
                                }
                            } else {
                                // Reports push_download_end with failed_type install_failed and
                                // changes nothing stored.
                                NotificationMessage2 pendingMessage = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                                if (pendingMessage != null) {
                                    OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(pendingMessage).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", pendingMessage.getTargetPackage()).appendKey("download_status", "0").appendKey("failed_type", "install_failed").appendKey("material_id", pendingMessage.getMaterialId()).create());
                                }
                            }
                        } else {
                            if (McsLog.isLogEnabled()) {
                                McsLog.d("PostbackReceiver", "DownloadNotification onReceive downloadStatus: " + downloadStatus);
                            }
                            // This is the only download status that unregisters the receiver, and
                            // it does so even when no pending message is found.
                            NotificationMessage2 pendingMessage = InstantDownloadDbUtil.getPendingMessageByPackage(context, packageName);
                            if (pendingMessage != null) {
                                OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(pendingMessage).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_end").appendKey("download_package", pendingMessage.getTargetPackage()).appendKey("download_status", "1").appendKey("material_id", pendingMessage.getMaterialId()).create());
                                // Marks the stored record as overdue. It then builds a fresh life
                                // model stamped with the current time and a MessageInfoModel
                                // tagged 4104, and re-posts the held message.
                                InstantDownloadDbUtil.updateOverdueStatus(context, pendingMessage);
                                MessageProcessLifeModel messageProcessLifeModel = new MessageProcessLifeModel();
                                messageProcessLifeModel.startTime = System.currentTimeMillis();
                                MessageInfoModel messageInfoModel = new MessageInfoModel(pendingMessage, 4104);
                                // clearTracks runs after the MessageInfoModel constructor has
                                // taken the message. Moving it earlier would change the message
                                // that constructor sees.
                                pendingMessage.clearTracks();
                                if (McsLog.debugEnabled) {
                                    McsLog.d("PostbackReceiver", "DownloadNotification onReceive startProcessMessage post message: " + pendingMessage);
                                }
                                // The register id passed along comes from AppConfigManager, keyed
                                // by the message's app id and notify channel.
                                MessageServiceProvider.getMessageService().startProcessMessage(pendingMessage, messageInfoModel, AppConfigManager.getInstance().getRegisterId(pendingMessage.getAppId(), pendingMessage.getNotifyChannel()), messageProcessLifeModel);
                            }
                            PostbackReceiveManager.unregisterPostbackReceiver(context);
                        }
                    } else {
                        if (McsLog.isLogEnabled()) {
                            McsLog.d("PostbackReceiver", "DownloadNotification onReceive downloadStatus: " + downloadStatus);
                        }
                        // The start branch uses getMessageByPackageStatus rather than the pending
                        // lookup. It records the action, sends push_download_start with the
                        // current network type, then calls updateStatus with 0 for that record.
                        NotificationMessage2 statusMessage = InstantDownloadDbUtil.getMessageByPackageStatus(context, packageName);
                        if (statusMessage != null) {
                            PushMessageUtil.handleAction(statusMessage, "push_download_start");
                            OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(statusMessage).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_start").appendKey("download_package", statusMessage.getTargetPackage()).appendKey("network_state", DownloadHelper.getNetworkType(context)).appendKey("material_id", statusMessage.getMaterialId()).create());
                            InstantDownloadDbUtil.updateStatus(statusMessage, 0);
                        }
                    }
                }
            } else {
                // A missing check-result extra reads as false, so it is handled as a failed
                // verification.
                boolean checkResult = intent.getBooleanExtra("postbackCheckRlt", false);
                if (McsLog.isLogEnabled()) {
                    McsLog.d("PostbackReceiver", "DownloadNotification onReceive check result: " + checkResult);
                }
                if (!checkResult) {
                    // On failure the start event carries failed_type permission_verify_failure.
                    // The receiver is unregistered even when no message matches, while a true
                    // result does nothing here.
                    messageByPackageStatus = InstantDownloadDbUtil.getMessageByPackageStatus(context, packageName);
                    if (messageByPackageStatus != null) {
                        OplusStatistics.onCommon(context, new EventModel.Builder(context).baseInfo(messageByPackageStatus).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId()).eventName("push_download_start").appendKey("download_package", messageByPackageStatus.getTargetPackage()).appendKey("network_state", DownloadHelper.getNetworkType(context)).appendKey("failed_type", "permission_verify_failure").appendKey("material_id", messageByPackageStatus.getMaterialId()).create());
                    }
                    PostbackReceiveManager.unregisterPostbackReceiver(context);
                }
            }
        } catch (Exception e) {
            // Any exception from a lookup, a statistics call or the message service is printed and
            // swallowed. That ends this postback without retrying, and later steps in the same
            // branch are skipped.
            e.printStackTrace();
        }
    }
}
