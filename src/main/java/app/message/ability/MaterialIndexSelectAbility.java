/*
 * Picks three usable templates for a notification, starting just after the last index recorded in
 * the message state and wrapping around the template list. A template is usable when one of its
 * third, primary or secondary actions can start and every one of its images yields a bitmap. If
 * three are found and the last pick differs from the last recorded index, it stores the picks on
 * the message and reports allowed. Otherwise it reports not allowed, with the indexes of templates
 * found unusable. With fewer than three templates it returns every index and sets fewerMaterials.
 */
package app.message.ability;

import android.content.Context;
import android.graphics.Bitmap;

import app.callkit.SptNotificationMessageUtil;
import app.push.notify.NotificationIconHelper;
import app.push.notify.NumberListUtil;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import handler.MessageProcessor;
import listener.StateListener;
import result.MaterialIndexResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 从上次展示的素材之后依次筛选可用素材，满三个时记录展示下标
 */
public class MaterialIndexSelectAbility implements MessageProcessor<MaterialIndexResult> {

    public MaterialIndexSelectAbility() {}

    public MaterialIndexSelectAbility(int i) {}

    @Override
    public MaterialIndexResult process(Context context, NotificationMessage2 message, StateListener listener) {
        MaterialIndexResult result = new MaterialIndexResult();
        ArrayList<Integer> unVoiceMaterials = new ArrayList<>();
        if (message.getMessageExtInfo() != null) {
            if (message.getTemplates().size() > 0) {
                // With one or two templates no rotation is tried: indexes lists every template and
                // fewerMaterials marks the shortage.
                if (message.getTemplates().size() < 3) {
                    ArrayList<Integer> showList = new ArrayList<>();
                    // 记录全部素材下标
                    for (int i = 0; i < message.getTemplates().size(); i = NumberListUtil.addAndSum(i, showList, i, 1)) {
                    }
                    result.indexes = showList;
                    result.fewerMaterials = true;
                    result.allowed = false;
                    return result;
                }
                List<Integer> recordList = message.getMessageExtInfo().getMessageState().getShowedMaterialIndexListList();
                boolean isShowedMaterialIndexes = false;
                // The record list must hold at least one entry. A last value of -1 starts the scan
                // at template 0; any other value n starts it at n + 1.
                int localOId = recordList.get(recordList.size() - 1);
                int currentOrderIndex = localOId == -1 ? 0 : (localOId + 1);
                ArrayList<Integer> showList = new ArrayList<>();
                MaterialInfo materialInfo;
                int actionCount = 0;
                for (int index = 0; index < message.getTemplates().size(); index++) {
                    int realIndex = currentOrderIndex + index;
                    // A single subtraction wraps the index. With 5 templates and a last recorded
                    // index of 3, the scan visits 4, 0, 1, 2, 3.
                    if (realIndex > message.getTemplates().size() - 1) {
                        realIndex -= message.getTemplates().size();
                    }
                    materialInfo = message.getTemplates().get(realIndex);
                    // Each later action is tried only when the earlier one fails its start check
                    // or isMaterialAvailable. So one template's images may be requested up to
                    // three times.
                    ActionInfo actionInfo = materialInfo.thirdActionInfo;
                    if (actionInfo != null
                            && SptNotificationMessageUtil.canStartAction(context, actionInfo)
                            && isMaterialAvailable(materialInfo)) {
                        actionCount = NumberListUtil.addAndSum(realIndex, showList, actionCount, 1);
                    } else {
                        actionInfo = materialInfo.actionInfo;
                        if (actionInfo != null
                                && SptNotificationMessageUtil.canStartAction(context, actionInfo)
                                && isMaterialAvailable(materialInfo)) {
                            actionCount = NumberListUtil.addAndSum(realIndex, showList, actionCount, 1);
                        } else {
                            actionInfo = materialInfo.secondaryActionInfo;
                            if (actionInfo != null
                                    && SptNotificationMessageUtil.canStartAction(context, actionInfo)
                                    && isMaterialAvailable(materialInfo)) {
                                actionCount = NumberListUtil.addAndSum(realIndex, showList, actionCount, 1);
                            } else {
                                // Templates with no usable action are collected here and returned
                                // as indexes when the message is rejected.
                                unVoiceMaterials.add(realIndex);
                            }
                        }
                    }
                    if (actionCount > 2) {
                        isShowedMaterialIndexes = true;
                        break;
                    }
                }

                if (isShowedMaterialIndexes) {
                    // The message is rejected when the final pick equals the last recorded index,
                    // for example when the wrap comes back round to the recorded template. Only
                    // the unusable indexes gathered so far are returned.
                    if (Objects.equals(recordList.get(recordList.size() - 1),
                            showList.get(showList.size() - 1))) {
                        result.indexes = unVoiceMaterials;
                        result.allowed = false;
                        return result;
                    } else {
                        // On success indexes is left unset; the chosen indexes reach callers only
                        // through the message.
                        message.setShowedMaterialIndexes(showList);
                        result.allowed = true;
                        return result;
                    }
                }
            }
        }

        result.indexes = unVoiceMaterials;
        result.allowed = false;
        return result;
    }

    /**
     * 检查素材是否可用
     *
     * @param materialInfo 素材信息
     */
    public final boolean isMaterialAvailable(MaterialInfo materialInfo) {
        // Every image must load; a material with no images counts as available.
        for (MaterialImages.ImageInfo imageInfo : materialInfo.getImageList()) {
            // The first image whose bitmap comes back null ends the check, so later images are not
            // requested.
            Bitmap bitmap = NotificationIconHelper.getLargeBitmap(imageInfo.getUrl(), true);
            if (bitmap == null) {
                return false;
            }
        }
        return true;
    }
}
