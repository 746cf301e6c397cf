/*
 * Turns download-task state into the texts a card shows: title, summary, content, button text and
 * an icon URI. A caller enters through updateContent or updateWithModel. A map with one task goes
 * through buildDisplayInfo; a larger map is first reduced to counts by getPackageDownloadTaskInfo
 * and then rendered by buildListDisplayInfo. Each build writes the shared fields, tells the
 * ActionConfig listener whether a milestone was reached, and asks ImageManager for the package
 * icon. That icon URI returns through onUriReady and is passed on to the stored UriCallback, and
 * the getters then read the fields, logging each value when logging is on.
 */
package liquid.display;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.liquid.model.AppTaskInfoModel;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import card.ActionConfig;

import app.seedling.CardContentProvider;

import app.image.loader.ImageManager;

import app.log.McsLog;

import com.heytap.mcs.R;

/**
 * App display info class for Liquid task.
 */
public class LiquidTaskDisplay implements CardContentProvider, app.image.loader.UriCallback {

    /**
     * Tag passed to every log call in this class.
     */
    public static final String TAG = "a";
    /**
     * The card texts below are written by the build methods. Title and summary change only when a
     * build produces non-empty text, so a status with no text keeps the earlier value.
     */
    public String content;
    public String buttonText;
    public String title;
    public String iconUri;

    public String summary;

    /**
     * Receives the icon URI string forwarded by onUriReady. It is set by updateContent or
     * updateWithModel and cleared by clearUriCallback.
     */
    public UriCallback uriCallback;
    /**
     * buildDisplayInfo only ever sets this to true and never back to false.
     * getPackageDownloadTaskInfo overwrites it with true or false when it is given a non-empty
     * map.
     */
    public boolean finished = false;


    public final Context context;
    /**
     * Written only by buildDisplayInfo. It is volatile, so getCurrentStatus on another thread sees
     * the latest write.
     */
    @DownloadLiquidTask.LiquidStatus
    public volatile int currentStatus = -1;
    /**
     * Each build resets this to false first. Only statuses 1 and 2 in buildDisplayInfo set it back
     * to true, and buildListDisplayInfo always leaves it false.
     */
    public boolean progressing = false;

    /**
     * May be null; each build calls setSelected on it only when it is present.
     */
    public final ActionConfig listener;

    /**
     * Display fields stay null and currentStatus stays -1 until a build method runs.
     */
    public LiquidTaskDisplay(Context context,
                             LiquidTaskInfoModel liquidTaskInfoModel, ActionConfig listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Get card summary.
     *
     * @return card summary
     */
    @Override
    public String getId() {
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("summary() --"), summary, TAG);
        }
        // Returns the summary text from the last build that produced one; it is null before any
        // such build.
        return this.summary;
    }

    /**
     * Get card title.
     *
     * @return card title
     */
    @Override
    public String getName() {
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("title() --"), title, TAG);
        }
        // Returns the title text; it is null until a build produces a non-empty title.
        return this.title;
    }

    /**
     * Get card content.
     *
     * @return card content
     */
    @Override
    public String content() {
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("content() --"), content, TAG);
        }
        // Unlike title and summary, content is overwritten on every buildDisplayInfo call with the
        // model description.
        return this.content;
    }

    /**
     * Get card icon uri.
     *
     * @return card icon uri
     */
    @Override
    public String getSummary() {
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("icon() -- "), iconUri, TAG);
        }
        // Returns iconUri, which only onUriReady sets, so it is null until the first non-null URI
        // arrives.
        return iconUri;
    }

    /**
     * Receives the Uri requested by each build, which passes this object to
     * ImageManager.getIconUri. A non-null Uri replaces iconUri and is forwarded as a string to
     * uriCallback if one is set. A null Uri is only logged and leaves iconUri untouched.
     */
    @Override
    public void onUriReady(@Nullable Uri uri) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onUriAvailable() --" + uri);
        }
        if (uri != null) {
            if (McsLog.debugEnabled) {
                McsLog.debugTagged(TAG, "onUriAvailable " + uri);
            }
            iconUri = uri.toString();
            if (uriCallback != null) {
                McsLog.debugTagged(TAG, "onUriAvailable will call future task ");
                uriCallback.onUriReady(iconUri);
            }
        } else {
            if (McsLog.debugEnabled) {
                McsLog.debugTagged(TAG, "onUriAvailable " + uri);
            }
        }
    }

    /**
     * Later icon results still update iconUri but are no longer forwarded.
     */
    public void clearUriCallback() {
        this.uriCallback = null;
    }

    /**
     * Button text carries over from an earlier build when the current status sets none, such as
     * status 6.
     */
    public String getButtonText() {
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("getButtonText() --"), buttonText, TAG);
        }
        return this.buttonText;
    }

    /**
     * Separate from the Uri-based callback this class implements: it receives the URI already
     * converted to a string.
     */
    public interface UriCallback {
        void onUriReady(String uri);
    }

    public ActionConfig getListener() {
        return listener;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Renders a single task. The status picks the title, summary and button text. mileStone
     * becomes true for statuses 3, 10 and 8, and for status 5 with loading type 2.
     */
    public final void buildDisplayInfo(
            LiquidTaskInfoModel liquidTaskInfoModel, boolean lastStatusCancel) {
        McsLog.debugTagged(TAG, "buildDisplayInfo -- ");
        Resources resources = context.getResources();
        StringBuilder titleBuilder = new StringBuilder();
        StringBuilder summaryBuilder = new StringBuilder();
        boolean mileStone = false;
        // Stored before the switch so getCurrentStatus matches the texts being built.
        currentStatus = liquidTaskInfoModel.getCurrentStatus();

        // Status 3 gets its button here and again inside its case; other statuses start from the
        // previous buttonText.
        if (liquidTaskInfoModel.getCurrentStatus() == 3) {
            buttonText = resources.getString(R.string.liquid_cloud_action_view);
        }
        progressing = false;
        content = liquidTaskInfoModel.getDesc();
        McsLog.debugTagged(TAG, "buildDisplayInfo() -- after get appTaskInfoModel -- ");
        switch (liquidTaskInfoModel.getCurrentStatus()) {
            // Example: percent 42 formats the downloaded title with 42 and gives the summary
            // "42%".
            case 1: {
                // downloading
                int percent = liquidTaskInfoModel.getPercent();
                titleBuilder.append(String.format(
                        resources.getString(R.string.liquid_cloud_progress_downloaded),
                        percent));
                buttonText = resources.getString(R.string.liquid_cloud_action_pause);
                // Build summary
                summaryBuilder.append(liquidTaskInfoModel.getPercent()).append("%");

                progressing = true;
                break;
            }
            case 2: {
                // paused
                int percent = liquidTaskInfoModel.getPercent();
                titleBuilder.append(String.format(
                        resources.getString(R.string.liquid_cloud_progress_paused),
                        percent));
                buttonText = resources.getString(R.string.liquid_cloud_action_resume);
                // Build summary
                summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_paused));

                progressing = true;
                break;
            }
            // Sets finished and then falls through into case 3, so an exception shows the failed
            // texts. Plain status 3 does not set finished.
            case 10:
                // task exception, shown as failed
                finished = true;
            case 3: {
                // failed
                titleBuilder.append(resources.getString(R.string.liquid_cloud_progress_failed));
                summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_failed));
                buttonText = resources.getString(R.string.liquid_cloud_action_view);
                mileStone = true;
                break;
            }
            case 5: {
                // Loading type 2 gives the finished texts and sets finished. Loading type 1 shows
                // 100% without setting progressing. Any other loading type leaves every text
                // unchanged.
                if (liquidTaskInfoModel.getLoadingType() == 2) {
                    titleBuilder.append(resources.getString(R.string.liquid_cloud_progress_finished));
                    summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_completed));
                    buttonText = resources.getString(R.string.liquid_cloud_action_open);

                    finished = true;
                    mileStone = true;

                } else if (liquidTaskInfoModel.getLoadingType() == 1) {
                    titleBuilder.append(String.format(
                            resources.getString(R.string.liquid_cloud_progress_downloaded),
                            100));
                    summaryBuilder.append("100%");
                    buttonText = resources.getString(R.string.liquid_cloud_action_view);
                }
                break;
            }
            // Only sets finished; the title, summary and button keep their prior values.
            case 6:
                finished = true;
                break;
            // Installing reaches no milestone and does not set finished.
            case 7: {
                // installing
                titleBuilder.append(resources.getString(R.string.liquid_cloud_status_installing));
                summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_installing));
                buttonText = resources.getString(R.string.liquid_cloud_action_view);
                break;
            }
            case 8: {
                // installed
                titleBuilder.append(resources.getString(R.string.liquid_cloud_progress_installed));
                summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_completed));
                buttonText = resources.getString(R.string.liquid_cloud_action_open);

                finished = true;
                mileStone = true;
                break;
            }
            default: {
                // do nothing
            }
        }
        String realTitle = titleBuilder.toString();
        // An empty builder keeps the previous title, so a status without text never blanks an
        // existing card.
        if (TextUtils.isEmpty(realTitle)) {

        } else {
            title = realTitle;
        }
        String realSummary = summaryBuilder.toString();
        if (TextUtils.isEmpty(realSummary)) {

        } else {
            summary = realSummary;
        }
        // The milestone is reported as false whenever the previous status was a cancel. For
        // example, status 8 with lastStatusCancel true gives setSelected(false).
        if (listener != null) {
            listener.setSelected(mileStone && !lastStatusCancel);
        }

        // Requested after the texts are set; the result comes back through onUriReady and, if
        // uriCallback is set, on to the caller.
        ImageManager.getInstance(context)
                .getIconUri(liquidTaskInfoModel.getPackageName(), this);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "buildDisplayInfo -- title -- " + titleBuilder
                    + ", summary " + summaryBuilder
                    + ", content " + content + ", buttonText " + buttonText
                    + " mileStone:" + mileStone
                    + " lastCancelStatus:" + lastStatusCancel + " end");
        }
    }


    /**
     * Renders several tasks of one package from aggregate counts in appTaskInfoModel.
     * liquidTaskInfoModel supplies only the description, the package name for the icon and the
     * status used for the button. This method never changes currentStatus or finished, and it
     * leaves progressing false.
     */
    public final void buildListDisplayInfo(AppTaskInfoModel appTaskInfoModel,
                                           LiquidTaskInfoModel liquidTaskInfoModel,
                                           boolean isLastStatusCancel) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "buildListDisplayInfo"
                    + " -- isLastStatusCancel:" + isLastStatusCancel);
        }
        Resources resources = context.getResources();
        StringBuilder titleBuilder = new StringBuilder();
        StringBuilder summaryBuilder = new StringBuilder();
        boolean mileStone = false;
        // In other cases the button text carries over from the previous build.
        if (appTaskInfoModel.getTaskCount() > 1
                || liquidTaskInfoModel.getCurrentStatus() == 3) {
            buttonText = resources.getString(R.string.liquid_cloud_action_view);
        }
        progressing = false;
        // A task count of 0 leaves content unchanged. For more than one task, the plural resource
        // receives the description and the count, so 3 tasks selects the quantity form for 3.
        if (appTaskInfoModel.getTaskCount() == 1) {
            content = liquidTaskInfoModel.getDesc();
        } else if (appTaskInfoModel.getTaskCount() > 1) {
            content = resources.getQuantityString(R.plurals.liquid_cloud_summary_file_plurals,
                    appTaskInfoModel.getTaskCount(), liquidTaskInfoModel.getDesc(),
                    appTaskInfoModel.getTaskCount());
        }
        McsLog.debugTagged(TAG, "buildDisplayInfo() -- after get appTaskInfoModel -- ");
        String realTitle = "";
        String realSummary = "";

        // Finished means successes plus install successes, and failures include exceptions.
        // Example: success 1, install success 1, failed 1 and exception 1 give finishedCount 2 and
        // totalAlreadyFailedCount 2.
        int finishedCount = appTaskInfoModel.getSuccessCount()
                + appTaskInfoModel.getTaskInstallSuccessCount();

        int totalAlreadyFailedCount = appTaskInfoModel.getTaskFailedCount()
                + appTaskInfoModel.getTaskExceptionCount();
        // With nothing finished, the checks run in order: all paused, all failed, some failed with
        // none in progress, otherwise a progress title. Example: 3 tasks, 2 paused, 1 failed and 0
        // doing fail the first two checks and show the failed title with (1).
        if (finishedCount <= 0) {
            if (appTaskInfoModel.getTaskCount() == appTaskInfoModel.getPausedCount()) {
                titleBuilder.append(
                        resources.getString(R.string.liquid_cloud_progress_paused_multi));
                titleBuilder.append("(").append(appTaskInfoModel.getPausedCount()).append(")");

                summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_paused));
                mileStone = true;
            } else if (appTaskInfoModel.getTaskCount() == totalAlreadyFailedCount) {
                titleBuilder.append(
                        resources.getString(R.string.liquid_cloud_progress_failed));
                titleBuilder.append("(")
                        .append(totalAlreadyFailedCount)
                        .append(")");
                summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_failed));
                mileStone = true;
            } else if (appTaskInfoModel.getTaskExceptionCount()
                    + appTaskInfoModel.getTaskFailedCount() > 0
                    && appTaskInfoModel.getTaskDoingCount() == 0) {
                // failed exist
                titleBuilder.append(
                        resources.getString(R.string.liquid_cloud_progress_failed));
                titleBuilder.append("(")
                        .append(totalAlreadyFailedCount)
                        .append(")");
                summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_failed));
                mileStone = true;
            } else {
                // The progress title shows finished over total, which here is always 0, as in
                // (0/3).
                titleBuilder.append(
                        resources.getString(R.string.liquid_cloud_progress_downloaded_multi_task));
                titleBuilder.append("(")
                        .append((appTaskInfoModel.getTaskInstallSuccessCount()
                                + appTaskInfoModel.getSuccessCount()))
                        .append("/")
                        .append(appTaskInfoModel.getTaskCount())
                        .append(")");
                summaryBuilder.append(appTaskInfoModel.getTaskInstallSuccessCount()
                                + appTaskInfoModel.getSuccessCount())
                        .append("/").append(appTaskInfoModel.getTaskCount());
            }
        } else if (finishedCount == appTaskInfoModel.getTaskCount()) {
            // Every task finished, so the title shows (n/n), such as (4/4) for four tasks.
            titleBuilder.append(
                    resources.getString(R.string.liquid_cloud_progress_finished));
            titleBuilder.append("(")
                    .append(appTaskInfoModel.getTaskCount())
                    .append("/").append(appTaskInfoModel.getTaskCount())
                    .append(")");
            summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_completed));
            mileStone = true;
        } else if (appTaskInfoModel.getTaskCount()
                == finishedCount + appTaskInfoModel.getPausedCount()) {
            // Reached when every unfinished task is paused. Example: 4 tasks, 1 finished and 3
            // paused give 4 == 1 + 3 and the paused title with (3).
            titleBuilder.append(resources.getString(R.string.liquid_cloud_progress_paused_multi));
            titleBuilder.append("(")
                    .append(appTaskInfoModel.getPausedCount())
                    .append(")");
            summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_paused));
            mileStone = true;
        } else if (appTaskInfoModel.getTaskCount()
                == finishedCount + totalAlreadyFailedCount) {
            // Reached when every unfinished task failed or hit an exception. Example: 5 tasks, 3
            // finished and 2 failed show the failed title with (2).
            titleBuilder.append(
                    resources.getString(R.string.liquid_cloud_progress_failed));
            titleBuilder.append("(")
                    .append(totalAlreadyFailedCount)
                    .append(")");
            summaryBuilder.append(resources.getString(R.string.liquid_cloud_status_failed));
            mileStone = true;
        } else {
            // For a mixed remainder, any task in progress shows finished/total. Otherwise any
            // failure shows the failed title as a milestone; otherwise the count is shown again.
            // Example: 5 tasks, 1 finished, 1 paused, 1 failed and 2 doing show (1/5).
            if (appTaskInfoModel.getTaskDoingCount() > 0) {
                // has task doing
                titleBuilder.append(resources.getString(
                        R.string.liquid_cloud_progress_downloaded_multi_task));
                titleBuilder.append("(")
                        .append((appTaskInfoModel.getTaskInstallSuccessCount()
                                + appTaskInfoModel.getSuccessCount()))
                        .append("/")
                        .append(appTaskInfoModel.getTaskCount())
                        .append(")");
                summaryBuilder.append(appTaskInfoModel.getTaskInstallSuccessCount()
                                + appTaskInfoModel.getSuccessCount())
                        .append("/").append(appTaskInfoModel.getTaskCount());
            } else if (appTaskInfoModel.getTaskExceptionCount()
                    + appTaskInfoModel.getTaskFailedCount() > 0) {
                // only failed
                titleBuilder.append(resources.getString(
                        R.string.liquid_cloud_progress_failed));
                titleBuilder.append("(")
                        .append(totalAlreadyFailedCount)
                        .append(")");
                summaryBuilder.append(
                        resources.getString(R.string.liquid_cloud_status_failed));
                mileStone = true;
            } else {
                titleBuilder.append(resources
                        .getString(R.string.liquid_cloud_progress_downloaded_multi_task));
                titleBuilder.append("(")
                        .append((appTaskInfoModel.getTaskInstallSuccessCount()
                                + appTaskInfoModel.getSuccessCount()))
                        .append("/")
                        .append(appTaskInfoModel.getTaskCount())
                        .append(")");
                summaryBuilder.append(appTaskInfoModel.getTaskInstallSuccessCount()
                                + appTaskInfoModel.getSuccessCount())
                        .append("/")
                        .append(appTaskInfoModel.getTaskCount());
            }
        }
        // Every branch above appends a bracketed count, so the title is always replaced here.
        realTitle = titleBuilder.toString();
        if (TextUtils.isEmpty(realTitle)) {
            // ignore
        } else {
            title = realTitle;
        }
        realSummary = summaryBuilder.toString();
        if (TextUtils.isEmpty(realSummary)) {
            // ignore
        } else {
            summary = realSummary;
        }
        if (listener != null) {
            // Same rule as the single-task path: a milestone is reported only when the previous
            // status was not a cancel.
            listener.setSelected(mileStone && !isLastStatusCancel);
        }
        // Try to get app icon
        ImageManager.getInstance(context)
                .getIconUri(liquidTaskInfoModel.getPackageName(), this);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "buildDisplayInfo batch -- title -- " + titleBuilder
                    + ", summary " + summaryBuilder
                    + ", content " + content
                    + ", buttonText " + buttonText
                    + " mileStoneFromOption:" + (listener == null ? "null" : listener.isDebug())
                    + "mileStone:" + mileStone + " isLastStatusCancel: "
                    + isLastStatusCancel + "end");
        }
    }

    /**
     * Get summary info for a specific package from the given task map.
     *
     * @return A AppTaskInfoModel which holds download task information
     */
    public AppTaskInfoModel getPackageDownloadTaskInfo(
            ConcurrentHashMap<String, DownloadLiquidTask> liquidTaskInfoModelHashMap) {
        AppTaskInfoModel appTaskInfoModel;
        // A null or empty map returns a fresh model with no counts set and leaves finished
        // unchanged.
        if (liquidTaskInfoModelHashMap != null  && !liquidTaskInfoModelHashMap.isEmpty()) {
            McsLog.debugTagged(TAG, "getPackageDownloadTaskInfo -- will get from task queue .");
            appTaskInfoModel = new AppTaskInfoModel();
            int taskCount = 0;
            int taskFailedCount = 0;
            int successCount = 0;
            int processCount = 0;
            int pausedCount = 0;
            int taskExceptionCount = 0;
            Iterator<Map.Entry<String, DownloadLiquidTask>> iterator =
                    liquidTaskInfoModelHashMap.entrySet().iterator();
            // Read once, so every entry's creation time is compared to the same instant.
            long current = System.currentTimeMillis();
            String anchorKey = "";
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Map.Entry<String, DownloadLiquidTask> taskEntry = iterator.next();
                    // Null entries or values are skipped and are not counted in taskCount.
                    if (taskEntry != null && taskEntry.getValue() != null) {
                        taskCount++;
                        LiquidTaskInfoModel liquidTaskInfoModel =
                                taskEntry.getValue().getTaskModel();
                        // anchorKey ends up as the key of the last entry visited whose creation
                        // time is positive and before now. ConcurrentHashMap iterates in no
                        // defined order, so when several entries qualify, which key wins is not
                        // fixed.
                        if (liquidTaskInfoModel.getTaskCreateTime() > 0
                                && liquidTaskInfoModel.getTaskCreateTime() < current) {
                            anchorKey = taskEntry.getKey();
                        }
                        // get task current status .
                        switch (liquidTaskInfoModel.getCurrentStatus()) {
                            case 1: {
                                // downloading
                                processCount++;
                                break;
                            }
                            case 2: {
                                // paused
                                pausedCount++;
                                break;
                            }
                            case 3: {
                                // failed
                                taskFailedCount++;
                                break;
                            }
                            // Matches buildDisplayInfo: loading type 1 counts as in progress and
                            // loading type 2 as a success. Other loading types are counted only in
                            // taskCount.
                            case 5: {
                                if (liquidTaskInfoModel.getLoadingType() == 1) {
                                    processCount++;
                                } else if (liquidTaskInfoModel.getLoadingType() == 2) {
                                    successCount++;
                                }
                                break;
                            }
                            // Installed tasks go into successCount; this method does not set the
                            // install success count.
                            case 8: {
                                // installed
                                successCount++;
                                break;
                            }
                            case 10: {
                                // task exception
                                taskExceptionCount++;
                                break;
                            }
                            // Statuses without a case, such as 6 and 7, add only to taskCount, so
                            // the per-state counts can sum to less than it.
                            default:
                                break;
                        }
                    }
                }
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG,
                            "getPackageDownloadTaskInfo -- some distribute info count : taskCount " + taskCount
                                    + " taskFailedCount:" + taskFailedCount
                                    + " successCount:" + successCount
                                    + " processCount:" + processCount
                                    + " pausedCount:" + pausedCount
                                    + " taskExceptionCount:" + taskExceptionCount);
                }
                appTaskInfoModel.setTaskCount(taskCount);
                appTaskInfoModel.setSuccessCount(successCount);
                appTaskInfoModel.setTaskDoingCount(processCount);
                appTaskInfoModel.setTaskFailedCount(taskFailedCount);
                appTaskInfoModel.setPausedCount(pausedCount);
                appTaskInfoModel.setTaskExceptionCount(taskExceptionCount);
                appTaskInfoModel.setAnchorKey(anchorKey);
            }
            // True only when every counted task is a success or an exception, so a failed task
            // (status 3) prevents it. Example: 3 tasks with 2 successes and 1 exception give true;
            // 2 successes and 1 failed give false.
            finished = appTaskInfoModel.getTaskCount() > 0
                    && appTaskInfoModel.getTaskCount()
                    == appTaskInfoModel.getTaskExceptionCount()
                    + appTaskInfoModel.getSuccessCount();
            McsLog.debugTagged(TAG, "getPackageDownloadTaskInfo -- end .");
        } else {
            McsLog.debugTagged(TAG, "getPackageDownloadTaskInfo -- "
                    + "taskMap is null or empty will return empty model");
            appTaskInfoModel = new AppTaskInfoModel();
        }
        return appTaskInfoModel;
    }

    /**
     * A method to determine whether the download task is in progress or not.
     *
     * @return A Boolean which indicates the download task is in progress or not.
     */
    public boolean isProgressing() {
        return progressing;
    }

    /**
     * Reflects the last write by buildDisplayInfo or getPackageDownloadTaskInfo.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Lets a caller override the flag; the next build resets it.
     */
    public void setProgressing(boolean progressing) {
        this.progressing = progressing;
    }

    /**
     * Renders one task directly, without the map handling in updateContent.
     */
    public void updateWithModel(LiquidTaskInfoModel model, UriCallback uriCallback, boolean lastCancelStatus) {
        // This is set before building because the icon lookup at the end of buildDisplayInfo
        // reports back through onUriReady, which forwards to uriCallback.
        this.uriCallback = uriCallback;
        buildDisplayInfo(model, lastCancelStatus);
    }

    /**
     * Builds display info for current application.
     */
    public void updateContent(
            ConcurrentHashMap<String, DownloadLiquidTask> liquidTaskInfoModelHashMap,
            UriCallback uriCallback, LiquidTaskInfoModel model, boolean isLastStatusCancel) {
        // Stored before the map check, so even a null or empty map replaces the callback.
        this.uriCallback = uriCallback;
        if (liquidTaskInfoModelHashMap != null && !liquidTaskInfoModelHashMap.isEmpty()) {
            // A single-entry map renders with that entry's own model; the model parameter is used
            // only for larger maps.
            if (liquidTaskInfoModelHashMap.size() == 1) {
                Iterator<Map.Entry<String, DownloadLiquidTask>> iterator =
                        liquidTaskInfoModelHashMap.entrySet().iterator();
                if (iterator != null && iterator.hasNext()) {
                    Map.Entry<String, DownloadLiquidTask> entry = iterator.next();
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG,
                                "updateContent with map , will do with single task model");
                    }
                    buildDisplayInfo(entry.getValue().getTaskModel(), isLastStatusCancel);
                }
                return;
            }
            // Larger maps are reduced to counts first, which also updates finished before the list
            // build runs.
            AppTaskInfoModel appTaskInfoModel = getPackageDownloadTaskInfo(liquidTaskInfoModelHashMap);
            buildListDisplayInfo(appTaskInfoModel, model, isLastStatusCancel);
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "updateContent map content -- liquidTaskInfoModelHashMap is "
                        + "empty or null will return .");
            }
        }
    }
}
