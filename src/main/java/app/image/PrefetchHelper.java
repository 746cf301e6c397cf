/*
 * Gathers image URLs from a push notification message and hands each one to the image controller
 * so the images are cached before they are shown. collectPrefetchTasks walks one of two message
 * layouts, material templates or the notification option, icons and picture lists, and wraps each
 * non-empty URL in a PrefetchTask. With delete set, the same walk instead chooses which cached
 * images may be dropped. prefetchMessage drives collection and then prefetching, and logs each
 * failure so that one bad task does not stop the rest.
 */
package app.image;

import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.MessageConstants;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.McsLog;
import app.push.notify.WebcastNotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class PrefetchHelper {
    public static final String TAG = "PrefetchHelper";


    /**
     * Does nothing for a null message; otherwise collects with delete off, so every URL the
     * message holds is prefetched.
     */
    public static void prefetchMessage(@Nullable NotificationMessage2 message) {
        if (message == null) {
            return;
        }

        List<PrefetchTask> tasks = collectPrefetchTasks(message, false);
        for (int i = 0; i < tasks.size(); i++) {
            // The per-task catch lets later tasks run when one task throws.
            try {
                prefetchTask(tasks.get(i));
            } catch (Exception e) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        }

    }

    /**
     * Returns tasks in walk order and never null; empty or null URLs are dropped through ofUrl and
     * addIfNotNull, but repeated URLs are not merged. Example: a material message with image types
     * 6, 2 and 8 and delete true yields two tasks, for types 6 and 8, and logs type 2 as kept.
     */
    public static List<PrefetchTask> collectPrefetchTasks(@NonNull NotificationMessage2 message, boolean delete) {
        List<PrefetchTask> tasks = new ArrayList<>();

        if (message.isMaterialMessage()) {
            List<MaterialInfo> mInfo = message.getTemplates();
            for (MaterialInfo m : mInfo) {
                List<MaterialImages.ImageInfo> materialImages = m.getImageList();

                for (MaterialImages.ImageInfo imageInfo : materialImages) {
                    // In delete mode only image types 6, 7 and 8 are chosen from material
                    // templates; in prefetch mode every image is taken.
                    if (delete) {
                        // 删除时只收集类型为 6、7、8 的图片
                        if (imageInfo.getType() == 6
                                || imageInfo.getType() == 7
                                || imageInfo.getType() == 8) {
                            addIfNotNull(tasks, PrefetchTask.ofUrl(imageInfo.getUrl()));
                            McsLog.debugTagged(TAG, "image info type: " + imageInfo.getType() + " delete");
                        } else {
                            McsLog.debugTagged(TAG, "image info type: " + imageInfo.getType() + " do not delete");
                        }
                    } else {
                        addIfNotNull(tasks, PrefetchTask.ofUrl(imageInfo.getUrl()));
                    }
                }
            }
        } else {
            // Non-material layout: the option images, icons, extra params, webcast images and
            // picture URLs are added in both modes, so a delete pass also selects these.
            MaterialImages images = message.getNotificationOption();

            if (images != null) {
                addIfNotNull(tasks, PrefetchTask.ofUrl(images.getFirstImage()));
                addIfNotNull(tasks, PrefetchTask.ofUrl(images.getSecondImage()));
                addIfNotNull(tasks, PrefetchTask.ofUrl(images.getThirdImage()));
            }

            addIfNotNull(tasks, PrefetchTask.ofUrl(message.getFloatIconUrl()));
            addIfNotNull(tasks, PrefetchTask.ofUrl(message.getBackupFloatIconUrl()));
            addIfNotNull(tasks, PrefetchTask.ofUrl(message.getExtraParams()));

            List<String> imageList = WebcastNotificationHelper.getImageUrls(message);
            for (int i = 0; i < imageList.size(); i++) {
                addIfNotNull(tasks, PrefetchTask.ofUrl(imageList.get(i)));
            }

            // The picture list may be null, unlike the webcast list, which is indexed directly.
            List<String> multiImageList = message.getPictureUrls();
            if (multiImageList != null) {
                for (int i = 0; i < multiImageList.size(); i++) {
                    addIfNotNull(tasks, PrefetchTask.ofUrl(multiImageList.get(i)));
                }
            }

            // Type code 10 and copy-mode messages also carry a title suffix image and template
            // images; a delete pass skips both of them.
            if (message.isTypeCode10() || message.isCopyMode()) {
                if (message.getTitleSuffixType() == MessageConstants.TitleSuffixType.IMAGE) {
                    if (delete) {
                        McsLog.debugTagged(TAG, "image info type: " + MessageConstants.TitleSuffixType.IMAGE.getValue() + " do not delete");
                    } else {
                        addIfNotNull(tasks, PrefetchTask.ofUrl(message.getTitleSuffixImageUrl()));
                    }
                }

                addImageInfos(message.isCopyMode() ? message.getTemplates() : message.getTemplates(), tasks, delete);
            }
        }

        return tasks;
    }

    /**
     * Adds every template image URL when delete is off; when delete is on it only logs each image
     * and adds nothing. A null or empty list returns at once.
     */
    public static void addImageInfos(List<MaterialInfo> materialList, List<PrefetchTask> tasks, boolean delete) {
        if (materialList == null || materialList.isEmpty()) {
            return;
        }

        for (MaterialInfo material : materialList) {
            List<MaterialImages.ImageInfo> imageInfoList = material.getImageList();
            for (MaterialImages.ImageInfo imageInfo : imageInfoList) {
                if (delete) {
                    McsLog.debugTagged(TAG, "image info type: " + imageInfo.getType() + " do not delete");
                } else {
                    addIfNotNull(tasks, PrefetchTask.ofUrl(imageInfo.getUrl()));
                }
            }
        }
    }

    public static void addIfNotNull(List<PrefetchTask> tasks, @Nullable PrefetchTask task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    /**
     * Null tasks are ignored, and exceptions from the controller singleton are logged rather than
     * thrown.
     */
    public static void prefetchTask(@Nullable PrefetchTask task) {
        if (null == task) {
            return;
        }

        try {
            ImageController.Holder.getInstance().prefetchImage(task);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }

}
