/*
 * Decides whether a notification message has at least three templates with an action that can be
 * started, checking each template's third, primary and secondary action in that order. It walks
 * the templates from index zero and passes each usable index and the running count to
 * NumberListUtil.addAndSum. It stops once the returned count exceeds 2. Only then does it store
 * the collected indexes on the message through setShowedMaterialIndexes and report allowed; every
 * other path reports not allowed.
 */
package app.message.ability;

import android.content.Context;

import app.callkit.SptNotificationMessageUtil;
import app.push.notify.NumberListUtil;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import handler.MessageProcessor;
import listener.StateListener;
import result.ActionCheckResult;

import java.util.ArrayList;

public class ActionCountLimitAbility implements MessageProcessor<ActionCheckResult> {

    public ActionCountLimitAbility() {}

    public ActionCountLimitAbility(int i) {}

    @Override
    public ActionCheckResult process(Context context, NotificationMessage2 message, StateListener listener) {
        ActionCheckResult result = new ActionCheckResult();
        boolean isShowedMaterialIndexes;
        ArrayList<Integer> showList = new ArrayList<>();
        // Missing ext info or an empty template list skips the scan and falls through to the
        // not-allowed result.
        if (message.getMessageExtInfo() != null && !message.getTemplates().isEmpty()) {
            isShowedMaterialIndexes = false;
            int actionCount = 0;
            for (int i = 0; i < message.getTemplates().size(); i++) {
                MaterialInfo materialInfo = message.getTemplates().get(i);
                ActionInfo actionInfo = materialInfo.thirdActionInfo;
                // The first startable action wins: thirdActionInfo, then actionInfo, then
                // secondaryActionInfo. A template where none can start adds nothing to the count
                // or the list.
                if (actionInfo == null
                        || !SptNotificationMessageUtil.canStartAction(context, actionInfo)) {
                    actionInfo = materialInfo.actionInfo;
                    if (actionInfo == null
                            || !SptNotificationMessageUtil.canStartAction(context, actionInfo)) {
                        actionInfo = materialInfo.secondaryActionInfo;
                        if (actionInfo == null
                                || !SptNotificationMessageUtil.canStartAction(context, actionInfo)) {
                        } else {
                            actionCount = NumberListUtil.addAndSum(i, showList, actionCount, 1);
                        }
                    } else {
                        actionCount = NumberListUtil.addAndSum(i, showList, actionCount, 1);
                    }
                } else {
                    actionCount = NumberListUtil.addAndSum(i, showList, actionCount, 1);
                }
                // This is checked after every template, usable or not. So with templates 0 and 2
                // usable and 1 not, scanning goes on until a third usable one appears; if the list
                // ends first, no indexes are stored.
                if (actionCount > 2) {
                    message.setShowedMaterialIndexes(showList);
                    isShowedMaterialIndexes = true;
                    break;
                }
            }
            if (isShowedMaterialIndexes) {
                result.allowed = true;
                return result;
            }
        }
        result.allowed = false;
        return result;
    }
}
