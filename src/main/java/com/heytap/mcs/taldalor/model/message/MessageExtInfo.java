/*
 * Wraps a push message's stored extra data (MessageExtra) and its per-message display state
 * (MessageState), both immutable protobuf messages. Getters return defaults when either message is
 * missing, and each setter rebuilds the message and replaces the field. Materials in the extra
 * become MaterialInfo objects through toMaterialInfo; the state's loop index and showed-index list
 * choose which ones. getNextLoopIndex previews the next loop position, and advanceLoopMaterial
 * stores it. The report map and the rank-transparent map are parsed lazily and cached in fields,
 * and localDownloadingMessage is kept as a separate copy next to the one inside the extra.
 */
package com.heytap.mcs.taldalor.model.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.cipher.BundleUtil;
import com.heytap.push.proto.PushProto.Action;
import com.heytap.push.proto.PushProto.Button;
import com.heytap.push.proto.PushProto.DownloadCompleteMessage;
import com.heytap.push.proto.PushProto.Image;
import com.heytap.push.proto.PushProto.MapFieldEntry;
import com.heytap.push.proto.PushProto.Material;
import com.heytap.push.proto.PushProto.Track;
import com.heytap.push.proto.StorageProto.LocalDownloadingMessage;
import com.heytap.push.proto.StorageProto.MessageExtra;
import com.heytap.push.proto.StorageProto.MessageState;
import com.heytap.push.proto.StorageProto.NotificationPermissionBitmapData;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.McsLog;
import settings.KeyValuePair;
import util.UrlTrackUtil;

public class MessageExtInfo {
    public Bundle extraBundle;
    /**
     * Permission entries added through addAppPermissionInfo; it starts null and is created on the
     * first add. getAppPermissionInfoList does not read it but rebuilds pairs from messageState
     * instead.
     */
    public List<KeyValuePair> appPermissionInfos;
    public MessageExtra messageExtra;
    public MessageState messageState;
    /**
     * Cache for getRankTransparent, filled on the first parse that yields a map and returned as is
     * on later calls.
     */
    public Map<String, String> rankTransparentMap;
    /**
     * Cache for getReportMap, built once from messageExtra's report entries; once set, later
     * changes to messageExtra are not reflected in it.
     */
    public Map<String, String> reportMap;
    /**
     * Own copy of the local downloading message, taken from messageExtra in the constructor and
     * afterwards changed only by setDownloadType and setLocalDownloadingMessage, so it can differ
     * from the copy inside messageExtra.
     */
    public LocalDownloadingMessage localDownloadingMessage;

    /**
     * Delegates with a null state, so the default state below is built.
     */
    public MessageExtInfo(MessageExtra messageExtra) {
        this(messageExtra, null);
    }

    /**
     * Builds a fresh MessageExtra holding only these four fields; every other extra field keeps
     * its protobuf default.
     */
    public MessageExtInfo(int headsupStayTime, int callType, int callAction, String classifyChannelId) {
        this(MessageExtra.newBuilder().setHeadsupStayTime(headsupStayTime).setCallType(callType).setCallAction(callAction).setClassifyChannelId(classifyChannelId).build(), null);
    }

    public MessageExtInfo(MessageExtra messageExtra, MessageState messageState) {
        this.messageExtra = messageExtra;
        // A null state is replaced here, so messageState is non-null after any constructor, and
        // the setters below only ever assign rebuilt states.
        if (messageState == null) {
            // Default state: nothing shown yet, three empty showed-material slots
            ArrayList showedIndexList = new ArrayList();
            showedIndexList.add(-1);
            showedIndexList.add(-1);
            showedIndexList.add(-1);
            // The -1 entries fall outside getShowedMaterialInfoList's range check and are skipped
            // there, and a loop index of -1 makes the first advanceLoopMaterial pick index 0.
            this.messageState = MessageState.newBuilder().setLoopShowedIndex(-1).addAllShowedMaterialIndexList(showedIndexList).build();
        } else {
            this.messageState = messageState;
        }
        // Copied once here; a later setMessageExtra does not refresh localDownloadingMessage.
        if (messageExtra != null && messageExtra.hasLocalDownloadingMessage()) {
            this.localDownloadingMessage = messageExtra.getLocalDownloadingMessage();
        }
    }

    /**
     * Records the pair twice: in the appPermissionInfos list and as a
     * NotificationPermissionBitmapData entry in messageState, with key as app name and value as
     * package name, matching how getAppPermissionInfoList reads it back. A pair added again is
     * appended again, not merged.
     */
    public void addAppPermissionInfo(KeyValuePair keyValuePair) {
        if (this.appPermissionInfos == null) {
            this.appPermissionInfos = new ArrayList<>();
        }
        this.appPermissionInfos.add(keyValuePair);
        MessageState messageState = this.messageState;
        // The state is rebuilt rather than edited because the protobuf message is immutable; the
        // entry is appended, so earlier entries stay.
        if (!(messageState == null || messageState.getNotificationPermissionBitmapDataList() == null)) {
            this.messageState = this.messageState.toBuilder().addNotificationPermissionBitmapData(NotificationPermissionBitmapData.newBuilder().setPkgName(keyValuePair.getValue()).setAppName(keyValuePair.getKey()).build()).build();
        }
    }

    /**
     * Writes one action as a brace-wrapped key=value record of its five fields, for log output.
     */
    public final void appendActionInfo(StringBuilder sb, Action action) {
        sb.append("{");
        sb.append("click_action_type=");
        sb.append(action.getClickActionType());
        sb.append(",click_action_activity=");
        sb.append(action.getClickActionActivity());
        sb.append(",click_action_url=");
        sb.append(action.getClickActionUrl());
        sb.append(",action_parameters=");
        sb.append(action.getActionParameters());
        sb.append(",action_package_name=");
        sb.append(action.getActionPackageName());
        sb.append("}");
    }

    /**
     * Writes the extra's flags and every material, with its images, three actions and buttons,
     * into the log text. Reads messageExtra without a null check, so the caller must ensure it is
     * set, as toString does. Each material, image and button entry ends with a comma, so a list
     * closes as ",]".
     */
    public final void appendExtensionInfo(StringBuilder sb) {
        int buttonIndex;
        sb.append("mExtension = {");
        sb.append("NoShowContent=");
        sb.append(this.messageExtra.getNoShowContent());
        sb.append(",ClassifyChannelId=");
        sb.append(this.messageExtra.getClassifyChannelId());
        sb.append(", callType");
        sb.append(this.messageExtra.getCallType());
        sb.append(", callAction");
        sb.append(this.messageExtra.getCallAction());
        if (this.messageExtra.getMaterialsList() != null) {
            sb.append(",materialList = [");
            for (int materialIndex = 0; materialIndex < this.messageExtra.getMaterialsList().size(); materialIndex++) {
                Material material = this.messageExtra.getMaterialsList().get(materialIndex);
                sb.append(materialIndex);
                sb.append(" : ");
                sb.append("{");
                sb.append("material_id = ");
                sb.append(material.getMaterialId());
                sb.append(",unfold = ");
                sb.append(material.getUnfold());
                sb.append(",style = ");
                sb.append(material.getStyle());
                sb.append(",title = ");
                sb.append(material.getTitle());
                sb.append(",sub_title = ");
                sb.append(material.getSubTitle());
                sb.append(",content = ");
                sb.append(material.getContent());
                if (material.getImagesList() != null) {
                    sb.append(",imgList=[");
                    for (int imageIndex = 0; imageIndex < material.getImagesList().size(); imageIndex++) {
                        Image images = material.getImages(imageIndex);
                        sb.append(imageIndex);
                        sb.append(":{");
                        sb.append("type=");
                        sb.append(images.getType());
                        sb.append(",colors=");
                        sb.append(images.getColorsList());
                        sb.append(",url=");
                        sb.append(images.getUrl());
                        sb.append("},");
                    }
                    sb.append("]");
                }
                if (material.getAction() != null) {
                    sb.append(",action=");
                    appendActionInfo(sb, material.getAction());
                }
                if (material.getSecondaryAction() != null) {
                    sb.append(",secondaryAction=");
                    appendActionInfo(sb, material.getSecondaryAction());
                }
                if (material.getThirdAction() != null) {
                    sb.append(",third_action=");
                    appendActionInfo(sb, material.getThirdAction());
                }
                if (material.getButtonsList() != null) {
                    sb.append(",buttonList=");
                    sb.append("[");
                    for (buttonIndex = 0; buttonIndex < material.getButtonsList().size(); buttonIndex++) {
                        Button button = material.getButtonsList().get(buttonIndex);
                        sb.append(buttonIndex);
                        sb.append(":{");
                        sb.append("name=");
                        sb.append(button.getName());
                        sb.append(",click_action_type=");
                        sb.append(button.getClickActionType());
                        sb.append(",click_action_activity=");
                        sb.append(button.getClickActionActivity());
                        sb.append(",click_action_url=");
                        sb.append(button.getClickActionUrl());
                        sb.append(",action_parameters=");
                        sb.append(button.getActionParameters());
                        sb.append(",action_package_name=");
                        sb.append(button.getActionPackageName());
                        sb.append("},");
                    }
                    sb.append("]");
                }
                sb.append("},");
            }
            sb.append("]");
        }
        sb.append("},");
    }

    /**
     * Removes only the message-level third action; third actions inside materials are untouched.
     * Nothing changes when none is set.
     */
    public void clearThirdAction() {
        MessageExtra extra = this.messageExtra;
        if (extra != null && extra.hasThirdAction()) {
            this.messageExtra = this.messageExtra.toBuilder().clearThirdAction().build();
        }
    }

    /**
     * Returns an empty string, never null, when there is no extra or the token field is unset.
     */
    public String getActionDownloadToken() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasActionDownloadToken()) {
            return "";
        }
        return this.messageExtra.getActionDownloadToken();
    }

    /**
     * Rebuilds the pairs from the state's bitmap entries written by addAppPermissionInfo, so it
     * shows what remains in messageState, for example nothing after clearPermissionState. Returns
     * null only when there is no state; otherwise a new list, possibly empty.
     */
    public List<KeyValuePair> getAppPermissionInfoList() {
        MessageState state = this.messageState;
        if (state == null || state.getNotificationPermissionBitmapDataList() == null) {
            return null;
        }
        ArrayList<KeyValuePair> permissionInfos = new ArrayList<>();
        Iterator<NotificationPermissionBitmapData> it = this.messageState.getNotificationPermissionBitmapDataList().iterator();
        while (it.hasNext()) {
            NotificationPermissionBitmapData bitmapData = it.next();
            // App name goes into key and package name into value. Fields that are absent keep
            // whatever the KeyValuePair() constructor set.
            KeyValuePair keyValuePair = new KeyValuePair();
            if (bitmapData.hasAppName()) {
                keyValuePair.key = bitmapData.getAppName();
            }
            if (bitmapData.hasPkgName()) {
                keyValuePair.value = bitmapData.getPkgName();
            }
            permissionInfos.add(keyValuePair);
        }
        return permissionInfos;
    }

    /**
     * Like the call getters below, returns -1 only when there is no extra; with an extra, whatever
     * the extra holds for the field is returned, set or not.
     */
    public int getCallAction() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getCallAction();
        }
        return -1;
    }

    public int getCallTrigger() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getCallTrigger();
        }
        return -1;
    }

    public int getCallType() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getCallType();
        }
        return -1;
    }

    /**
     * Returns null without an extra, unlike getPostChannelId, which returns an empty string.
     */
    public String getClassifyChannelId() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getClassifyChannelId();
        }
        return null;
    }

    /**
     * -1 when there is no state; the value is written by setClickMaterialIndex.
     */
    public int getClickMaterialIndex() {
        MessageState state = this.messageState;
        if (state != null) {
            return state.getClickMaterialIndex();
        }
        return -1;
    }

    /**
     * Converts the extra's download complete message without checking whether it is set;
     * updateDownloadCompleteMessage replaces that message.
     */
    public com.heytap.mcs.taldalor.model.message.DownloadCompleteMessage getDownloadCompleteInfo() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return CountDownConverter.toDownloadCompleteInfo(extra.getDownloadCompleteMessage());
        }
        return null;
    }

    /**
     * Reads the download type from messageExtra, not from localDownloadingMessage. setDownloadType
     * writes only the latter, so a value set there is not seen here. -1 means no extra or an unset
     * field.
     */
    public int getDownloadType() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasDownloadType()) {
            return -1;
        }
        return this.messageExtra.getDownloadType();
    }

    public int getHeadsupStayTime() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getHeadsupStayTime();
        }
        return -1;
    }

    /**
     * Reads the copy inside messageExtra; getActionConfig reads the separate
     * localDownloadingMessage field instead.
     */
    public ActionMessage getLocalDownloadingInfo() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasLocalDownloadingMessage()) {
            return null;
        }
        return CountDownConverter.toLocalDownloadingInfo(this.messageExtra.getLocalDownloadingMessage());
    }

    public LocalDownloadingMessage getLocalDownloadingMessage() {
        return this.localDownloadingMessage;
    }

    /**
     * Returns the material at the current loop index. It returns null when there is no extra or
     * state, no materials, or an index out of range, as with the default -1 before any
     * advanceLoopMaterial call. Example: with three materials, index 2 gives the third and index 3
     * gives null.
     */
    public MaterialInfo getLoopShowedMaterial() {
        if (this.messageExtra == null || this.messageState == null || this.messageExtra.getMaterialsList() == null || this.messageExtra.getMaterialsList().size() <= 0 || this.messageState.getLoopShowedIndex() < 0 || this.messageState.getLoopShowedIndex() >= this.messageExtra.getMaterialsList().size()) {
            return null;
        }
        return toMaterialInfo(this.messageExtra.getMaterialsList().get(this.messageState.getLoopShowedIndex()));
    }

    /**
     * Converts every material in order, whatever the showed or loop state; the checks only decide
     * between that and an empty list.
     */
    public List<MaterialInfo> getMaterialInfoList() {
        ArrayList<MaterialInfo> materialInfos = new ArrayList<>();
        if (this.messageExtra == null || this.messageState == null || this.messageExtra.getMaterialsList() == null || this.messageExtra.getMaterialsList().size() == 0) {
            return materialInfos;
        }
        int size = this.messageExtra.getMaterialsList().size();
        for (int index = 0; index < size; index++) {
            materialInfos.add(toMaterialInfo(this.messageExtra.getMaterialsList().get(index)));
        }
        return materialInfos;
    }

    public MessageExtra getMessageExtra() {
        return this.messageExtra;
    }

    public MessageState getMessageState() {
        return this.messageState;
    }

    /**
     * Computes the index advanceLoopMaterial would move to, without changing state. A negative
     * index, the last index or one beyond the list wraps to 0; otherwise it adds one. Example with
     * three materials: -1 gives 0, 0 gives 1, 1 gives 2, 2 gives 0. Returns -1 when there are no
     * materials.
     */
    public int getNextLoopIndex() {
        if (this.messageExtra == null || this.messageState == null || this.messageExtra.getMaterialsList() == null || this.messageExtra.getMaterialsList().size() == 0) {
            return -1;
        }
        int loopShowedIndex = this.messageState.getLoopShowedIndex();
        return (loopShowedIndex < 0 || loopShowedIndex >= this.messageExtra.getMaterialsList().size() + -1) ? 0 : this.messageState.getLoopShowedIndex() + 1;
    }

    /**
     * Empty string, not null, when there is no extra.
     */
    public String getPostChannelId() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getPostChannelId();
        }
        return "";
    }

    public String getPullDownTraceId() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasPullDownTraceId()) {
            return "";
        }
        return this.messageExtra.getPullDownTraceId();
    }

    /**
     * Parses messageState's JSON text once and caches the map in rankTransparentMap. Empty text
     * parses to null, which is not kept as a cache, so each later call parses again.
     * setRankTransparent updates messageState but not this cache.
     */
    public Map<String, String> getRankTransparent() {
        if (this.messageState == null) {
            return null;
        }
        Map<String, String> map = this.rankTransparentMap;
        if (map != null) {
            return map;
        }
        Map<String, String> parseTransparentJson = parseTransparentJson(this.messageState.getRankTransparent());
        this.rankTransparentMap = parseTransparentJson;
        return parseTransparentJson;
    }

    public Map<String, String> getReportMap() {
        MessageExtra extra;
        // The map is built only on the first call made with an extra present; while there is
        // neither an extra nor a cached map, null is returned.
        if (this.reportMap == null && (extra = this.messageExtra) != null && extra.getReportMapList() != null) {
            HashMap<String, String> parsedMap = new HashMap<>();
            for (MapFieldEntry entry : this.messageExtra.getReportMapList()) {
                // Entries with an empty key or a null value are dropped; for repeated keys the
                // later entry wins because put overwrites.
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    parsedMap.put(entry.getKey(), entry.getValue());
                }
            }
            this.reportMap = parsedMap;
        }
        return this.reportMap;
    }

    /**
     * Copies the five fields of the message-level third action into an ActionInfo; null when there
     * is none.
     */
    public ActionInfo getThirdActionInfo() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasThirdAction()) {
            return null;
        }
        Action thirdAction = this.messageExtra.getThirdAction();
        return new ActionInfo(thirdAction.getClickActionType(), thirdAction.getClickActionActivity(), thirdAction.getClickActionUrl(), thirdAction.getActionParameters(), thirdAction.getActionPackageName());
    }

    /**
     * -1 when unset; setTopMessageNumber only accepts values of zero or more.
     */
    public int getTopMessageNumber() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasTopMessageNumber()) {
            return -1;
        }
        return this.messageExtra.getTopMessageNumber();
    }

    /**
     * Defaults to 1, not -1, when the extra or the field is missing.
     */
    public int getTopMessagePositionIndex() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasTopMessagePositionIndex()) {
            return 1;
        }
        return this.messageExtra.getTopMessagePositionIndex();
    }

    /**
     * Turns the bytes stored by setUpdateNotificationPermissionResult back into a Bundle through
     * BundleUtil; null when nothing is stored.
     */
    public Bundle getUpdateNotificationPermissionBundle() {
        MessageState state = this.messageState;
        if (state == null || !state.hasUpdateNotificationPermissionResult()) {
            return null;
        }
        return BundleUtil.getBundle(this.messageState.getUpdateNotificationPermissionResult().toByteArray());
    }

    /**
     * Returns the state's list as is; without a state, a new empty list.
     */
    public List<Integer> getShowedMaterialIndexList() {
        MessageState state = this.messageState;
        if (state != null) {
            return state.getShowedMaterialIndexListList();
        }
        return new ArrayList<>();
    }

    /**
     * Maps each stored showed index to its material, in stored order, skipping any index outside
     * the materials list. The default list of three -1 entries yields an empty result, and an
     * index stored twice yields its material twice. Example: indices [2, -1, 0] with two materials
     * give only material 0.
     */
    public List<MaterialInfo> getShowedMaterialInfoList() {
        ArrayList<MaterialInfo> materialInfos = new ArrayList<>();
        if (!(this.messageExtra == null || this.messageState == null || this.messageExtra.getMaterialsList().isEmpty())) {
            List<Material> materialsList = this.messageExtra.getMaterialsList();
            for (Integer index : getShowedMaterialIndexList()) {
                int materialIndex = index.intValue();
                if (materialIndex >= 0 && materialIndex < materialsList.size()) {
                    materialInfos.add(toMaterialInfo(materialsList.get(materialIndex)));
                }
            }
        }
        return materialInfos;
    }

    /**
     * Inverts noShowContent by XOR with true; content counts as shown when there is no extra.
     */
    public boolean isContentShown() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return true ^ extra.getNoShowContent();
        }
        return true;
    }

    /**
     * False when the extra or the field is missing, otherwise the stored flag.
     */
    public boolean isMinorProtectionMessage() {
        MessageExtra extra = this.messageExtra;
        if (extra == null || !extra.hasMinorProtectionMessage()) {
            return false;
        }
        return this.messageExtra.getMinorProtectionMessage();
    }

    public boolean isSendToDcc() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getSendToDcc();
        }
        return false;
    }

    public boolean isTopLandscapeBarShow() {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            return extra.getTopLandscapeBarShow();
        }
        return false;
    }

    /**
     * Moves the loop index on by the same rule as getNextLoopIndex, stores it in a rebuilt state
     * and returns the material at the new index. Example with two materials: -1 moves to 0, 0 to
     * 1, 1 back to 0. Returns null and changes nothing when there are no materials.
     */
    public MaterialInfo advanceLoopMaterial() {
        if (this.messageExtra == null || this.messageState == null || this.messageExtra.getMaterialsList() == null || this.messageExtra.getMaterialsList().size() == 0) {
            return null;
        }
        int loopShowedIndex = this.messageState.getLoopShowedIndex();
        if (loopShowedIndex < 0 || loopShowedIndex >= this.messageExtra.getMaterialsList().size() - 1) {
            loopShowedIndex = 0;
        } else {
            loopShowedIndex = this.messageState.getLoopShowedIndex() + 1;
        }
        MessageState state = this.messageState;
        // The state is replaced before the material is read, so getLoopShowedMaterial afterwards
        // returns this same material.
        this.messageState = MessageState.newBuilder(state).setLoopShowedIndex(loopShowedIndex).build();
        return toMaterialInfo(this.messageExtra.getMaterialsList().get(loopShowedIndex));
    }

    /**
     * Returns null for null or empty text. On malformed JSON the exception is logged at debug
     * level and the map is returned with whatever entries were read before the failure, often
     * none.
     */
    public final Map<String, String> parseTransparentJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("transJson fail:" + e);
            }
        }
        return map;
    }

    /**
     * Ignored when there is no extra.
     */
    public void setCallTrigger(int callTrigger) {
        MessageExtra extra = this.messageExtra;
        if (extra != null) {
            this.messageExtra = extra.toBuilder().setCallTrigger(callTrigger).build();
        }
    }

    /**
     * Null or empty ids are ignored, so this cannot clear the field; setPostChannelId and
     * setPullDownTraceId below behave the same way.
     */
    public void setClassifyChannelId(String channelId) {
        if (this.messageExtra != null && !TextUtils.isEmpty(channelId)) {
            this.messageExtra = this.messageExtra.toBuilder().setClassifyChannelId(channelId).build();
        }
    }

    /**
     * Returns false and stores nothing without a state; otherwise replaces the index with the
     * given value, with no range check against the materials.
     */
    public boolean setClickMaterialIndex(int clickMaterialIndex) {
        MessageState state = this.messageState;
        if (state == null) {
            return false;
        }
        this.messageState = state.toBuilder().clearClickMaterialIndex().setClickMaterialIndex(clickMaterialIndex).build();
        return true;
    }

    /**
     * Updates only localDownloadingMessage, creating one that holds just this type when none
     * exists; messageExtra, and so getDownloadType, are not changed.
     */
    public void setDownloadType(int downloadType) {
        LocalDownloadingMessage downloadingMessage = this.localDownloadingMessage;
        if (downloadingMessage != null) {
            this.localDownloadingMessage = LocalDownloadingMessage.newBuilder(downloadingMessage).setDownloadType(downloadType).build();
        } else {
            this.localDownloadingMessage = LocalDownloadingMessage.newBuilder().setDownloadType(downloadType).build();
        }
    }

    public void setLocalDownloadingMessage(LocalDownloadingMessage localDownloadingMessage) {
        this.localDownloadingMessage = localDownloadingMessage;
    }

    /**
     * Replaces the extra without resetting reportMap or localDownloadingMessage, which were
     * derived from the previous extra.
     */
    public void setMessageExtra(MessageExtra messageExtra) {
        this.messageExtra = messageExtra;
    }

    public void setPostChannelId(String channelId) {
        if (this.messageExtra != null && !TextUtils.isEmpty(channelId)) {
            this.messageExtra = this.messageExtra.toBuilder().setPostChannelId(channelId).build();
        }
    }

    public void setPullDownTraceId(String traceId) {
        if (this.messageExtra != null && !TextUtils.isEmpty(traceId)) {
            this.messageExtra = this.messageExtra.toBuilder().setPullDownTraceId(traceId).build();
        }
    }

    /**
     * Serializes the map into the state as JSON; a null or empty map clears the field because
     * toTransparentJson returns null for it. Does nothing without a state.
     */
    public void setRankTransparent(Map<String, String> map) {
        MessageState state = this.messageState;
        if (state != null) {
            String json = toTransparentJson(map);
            this.messageState = json != null ? MessageState.newBuilder(state).setRankTransparent(json).build() : MessageState.newBuilder(state).clearRankTransparent().build();
        }
    }

    /**
     * Replaces the whole list; a null or empty list is ignored and the old indices stay.
     */
    public void setShowedMaterialIndexList(List<Integer> list) {
        if (this.messageState != null && list != null && !list.isEmpty()) {
            this.messageState = this.messageState.toBuilder().clearShowedMaterialIndexList().addAllShowedMaterialIndexList(list).build();
        }
    }

    /**
     * Negative numbers are ignored, so the -1 that getTopMessageNumber returns cannot be written
     * back.
     */
    public void setTopMessageNumber(int number) {
        if (this.messageExtra != null && number >= 0) {
            this.messageExtra = this.messageExtra.toBuilder().setTopMessageNumber(number).build();
        }
    }

    /**
     * Negative positions are ignored, leaving the previous value.
     */
    public void setTopMessagePositionIndex(int positionIndex) {
        if (this.messageExtra != null && positionIndex >= 0) {
            this.messageExtra = this.messageExtra.toBuilder().setTopMessagePositionIndex(positionIndex).build();
        }
    }

    /**
     * Stores the bundle as bytes through BundleUtil; a null bundle clears the stored result.
     * Nothing happens without a state.
     */
    public void setUpdateNotificationPermissionResult(Bundle bundle) {
        MessageState state = this.messageState;
        if (state != null) {
            if (bundle != null) {
                this.messageState = state.toBuilder().setUpdateNotificationPermissionResult(ByteString.copyFrom(BundleUtil.getBytes(bundle))).build();
            } else {
                this.messageState = state.toBuilder().clearUpdateNotificationPermissionResult().build();
            }
        }
    }

    /**
     * Log text: the extension part when an extra is present, then the loop index and showed
     * indices when a state is present.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MessageExtInfo {");
        if (this.messageExtra != null) {
            appendExtensionInfo(sb);
        }
        if (this.messageState != null) {
            sb.append(",mState = ");
            sb.append("{");
            sb.append("loop_showed_index=");
            sb.append(this.messageState.getLoopShowedIndex());
            sb.append(",");
            sb.append("showed_material_index_list=");
            sb.append(this.messageState.getShowedMaterialIndexListList());
            sb.append("}");
        }
        return sb.toString();
    }

    /**
     * Static conversion of one protobuf material into the model. Actions are copied only when
     * present, and buttons and images go through CountDownConverter. Tracks are split into click
     * and broadcast URL lists.
     */
    public static MaterialInfo toMaterialInfo(Material mMaterial) {
        ActionInfo thirdAction = null;
        // Each ActionInfo takes type, activity, url, parameters and package name in that order,
        // the same order getThirdActionInfo uses.
        ActionInfo primaryAction = mMaterial.hasAction() ? new ActionInfo(mMaterial.getAction().getClickActionType(), mMaterial.getAction().getClickActionActivity(), mMaterial.getAction().getClickActionUrl(), mMaterial.getAction().getActionParameters(), mMaterial.getAction().getActionPackageName()) : null;
        ActionInfo secondaryAction = mMaterial.hasSecondaryAction() ? new ActionInfo(mMaterial.getSecondaryAction().getClickActionType(), mMaterial.getSecondaryAction().getClickActionActivity(), mMaterial.getSecondaryAction().getClickActionUrl(), mMaterial.getSecondaryAction().getActionParameters(), mMaterial.getSecondaryAction().getActionPackageName()) : null;
        if (mMaterial.hasThirdAction()) {
            thirdAction = new ActionInfo(mMaterial.getThirdAction().getClickActionType(), mMaterial.getThirdAction().getClickActionActivity(), mMaterial.getThirdAction().getClickActionUrl(), mMaterial.getThirdAction().getActionParameters(), mMaterial.getThirdAction().getActionPackageName());
        }
        ArrayList<ButtonMessage> buttonMessages = null;
        ArrayList<MaterialImages.ImageInfo> imageInfos = null;
        if (mMaterial.getButtonsList() != null) {
            buttonMessages = new ArrayList<>();
            Iterator<Button> buttonIterator = mMaterial.getButtonsList().iterator();
            while (buttonIterator.hasNext()) {
                buttonMessages.add(CountDownConverter.toButtonMessage(buttonIterator.next()));
            }
        }
        ArrayList<String> clickTrackUrls = null;
        if (mMaterial.getImagesList() != null) {
            imageInfos = new ArrayList<>();
            Iterator<Image> imageIterator = mMaterial.getImagesList().iterator();
            while (imageIterator.hasNext()) {
                imageInfos.add(CountDownConverter.toImageInfo(imageIterator.next()));
            }
        }
        ArrayList<String> broadcastTrackUrls = null;
        // Tracking URLs are split into click and broadcast lists, with the ticket placeholder filled per event
        if (mMaterial.getTracksList() != null) {
            clickTrackUrls = new ArrayList<>();
            broadcastTrackUrls = new ArrayList<>();
            Iterator<Track> trackIterator = mMaterial.getTracksList().iterator();
            while (trackIterator.hasNext()) {
                Track next = trackIterator.next();
                // Click is checked first, so a track listing both events lands only in the click
                // list; tracks with neither event are dropped.
                if (next.getEventList().contains("push_click")) {
                    clickTrackUrls.add(UrlTrackUtil.replaceFirst(next.getUrl(), "$ptkt$", "4"));
                } else if (next.getEventList().contains("push_broadcast")) {
                    broadcastTrackUrls.add(UrlTrackUtil.replaceFirst(next.getUrl(), "$ptkt$", "2"));
                }
            }
        }
        return new MaterialInfo(mMaterial.getMaterialId(), mMaterial.getStyle(), mMaterial.getTitle(), mMaterial.getSubTitle(), mMaterial.getContent(), mMaterial.getTitleSuffixType(), mMaterial.getTitleSuffixValue(), clickTrackUrls, broadcastTrackUrls, mMaterial.getUnfold(), primaryAction, secondaryAction, thirdAction, buttonMessages, imageInfos, mMaterial.getDownloadPackageName(), CountDownConverter.toDownloadCompleteInfo(mMaterial.getDownloadCompleteMessage()));
    }

    /**
     * Returns null for a null or empty map, which makes setRankTransparent clear the field. A
     * JSONException during put is logged, and the object built so far is still returned.
     */
    public final String toTransparentJson(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : map.keySet()) {
                jsonObject.put(key, map.get(key));
            }
        } catch (JSONException e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("transparent fail:" + e);
            }
        }
        return jsonObject.toString();
    }

    /**
     * Builds a protobuf DownloadCompleteMessage from the model and puts it in place of the extra's
     * one. Null strings are skipped rather than set, and action and button are set as empty
     * messages when the model has none. Returns false when the extra or the input is missing, or
     * when anything throws; a throwable is logged and the extra is left unchanged.
     */
    public boolean updateDownloadCompleteMessage(com.heytap.mcs.taldalor.model.message.DownloadCompleteMessage updateCompleteMessage) {
        try {
            if (this.messageExtra != null && updateCompleteMessage != null) {
                ActionInfo action = updateCompleteMessage.getAction();
                Action.Builder actionBuilder = Action.newBuilder();
                if (action != null) {
                    actionBuilder.setClickActionType(action.type);
                    String clickActionActivity = action.activity;
                    if (clickActionActivity != null) {
                        actionBuilder.setClickActionActivity(clickActionActivity);
                    }
                    String clickActionUrl = action.url;
                    if (clickActionUrl != null) {
                        actionBuilder.setClickActionUrl(clickActionUrl);
                    }
                    String actionParameters = action.params;
                    if (actionParameters != null) {
                        actionBuilder.setActionParameters(actionParameters);
                    }
                    String actionPackageName = action.packageName;
                    if (actionPackageName != null) {
                        actionBuilder.setActionPackageName(actionPackageName);
                    }
                }
                ButtonMessage buttonMessage = updateCompleteMessage.getButton();
                Button.Builder buttonBuilder = Button.newBuilder();
                if (buttonMessage != null) {
                    buttonBuilder.setClickActionType(buttonMessage.getClickActionType());
                    if (buttonMessage.getName() != null) {
                        buttonBuilder.setName(buttonMessage.getName());
                    }
                    if (buttonMessage.getClickActionActivity() != null) {
                        buttonBuilder.setClickActionActivity(buttonMessage.getClickActionActivity());
                    }
                    if (buttonMessage.getClickActionUrl() != null) {
                        buttonBuilder.setClickActionUrl(buttonMessage.getClickActionUrl());
                    }
                    if (buttonMessage.getActionParameters() != null) {
                        buttonBuilder.setActionParameters(buttonMessage.getActionParameters());
                    }
                    if (buttonMessage.getActionPackageName() != null) {
                        buttonBuilder.setActionPackageName(buttonMessage.getActionPackageName());
                    }
                }
                DownloadCompleteMessage.Builder completeBuilder = DownloadCompleteMessage.newBuilder();
                if (updateCompleteMessage.getTitle() != null) {
                    completeBuilder.setTitle(updateCompleteMessage.getTitle());
                }
                if (updateCompleteMessage.getContent() != null) {
                    completeBuilder.setContent(updateCompleteMessage.getContent());
                }
                completeBuilder.setAction(actionBuilder.build());
                completeBuilder.setButton(buttonBuilder.build());
                // The old message is cleared and the new one set in a single rebuilt extra, so no
                // field of the previous download complete message survives.
                this.messageExtra = this.messageExtra.toBuilder().clearDownloadCompleteMessage().setDownloadCompleteMessage(completeBuilder.build()).build();
                return true;
            }
        } catch (Throwable throwable) {
            McsLog.e("com.heytap.mcs---", String.valueOf(throwable));
        }
        return false;
    }

    /**
     * Forgets the recorded permission apps and the permission page result.
     */
    public void clearPermissionState() {
        // Clears both records written by addAppPermissionInfo, the list and the state entries,
        // along with the stored permission page result.
        this.appPermissionInfos = null;
        if (this.messageState != null) {
            this.messageState = this.messageState.toBuilder().clearNotificationPermissionBitmapData()
                    .clearUpdateNotificationPermissionResult().build();
        }
    }

    /**
     * The local downloading state as its status (the download type) was last set.
     */
    public ActionMessage getActionConfig() {
        // Reads the standalone field that setDownloadType updates, not the copy in messageExtra
        // that getLocalDownloadingInfo uses.
        return this.localDownloadingMessage != null ? CountDownConverter.toLocalDownloadingInfo(this.localDownloadingMessage) : null;
    }
}
