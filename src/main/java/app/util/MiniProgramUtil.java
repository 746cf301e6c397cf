/*
 * Adds mini-program fields to push payloads and reads per-package mini-program state from a
 * content provider. The message title is used as the mini-program package name. It is written,
 * together with the message's global identifier, into the JSON action parameters of a notification
 * message or of each action on a protobuf material. getNotifySetting and isMiniProgramExist build
 * the same provider URI and run their queries under the shared LOCK. registerMiniProgram uses that
 * existence check to decide whether to pass the register data to TaldalorHelper.unRegisterApp.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.mcs.cipher.OplusCipherKeyManager;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.PushProto;

import app.log.McsLog;
import miniprogram.MiniProgramSetting;
import taldalor.api.TaldalorHelper;

import org.json.JSONObject;

/**
 * 小程序消息处理工具类
 */
public class MiniProgramUtil {
    /**
     * Monitor held by getNotifySetting and isMiniProgramExist, so their provider queries never
     * overlap. It is public, so other code can synchronize on the same object.
     */
    public static final Object LOCK = new Object();

    /**
     * 为消息添加小程序参数
     *
     * @param notificationMessage 消息体
     * @return NotificationMessage2
     */
    public static NotificationMessage2 addMessageExtras(NotificationMessage2 notificationMessage) {
        // Only messages that have a title are changed, because the title supplies the package
        // name; a null or untitled message is returned as passed.
        if (notificationMessage != null && notificationMessage.hasTitle()) {
            try {
                JSONObject action_js;
                // Existing parameters are parsed and kept, and the two keys are added or
                // overwritten. For example, params {"a":1} with title "x" become
                // {"a":1,"miniProgramPkg":"x","messageId":<id>}.
                if (!TextUtils.isEmpty(notificationMessage.getActionParams())) {
                    action_js = new JSONObject(notificationMessage.getActionParams());
                } else {
                    action_js = new JSONObject();
                }

                action_js.put("miniProgramPkg",notificationMessage.getTitle());
                action_js.put("messageId",notificationMessage.getGlobalIdentifier());

                // If the existing parameters are not valid JSON, the constructor throws before
                // this line and the exception is swallowed, so the message keeps its old
                // parameters.
                notificationMessage.setActionParams(action_js.toString());
            } catch (Exception e) {
            }
        }


        // The same instance is returned, changed in place when the title check passed.
        return notificationMessage;
    }


    /**
     * 复制素材并为其中的点击动作添加小程序参数
     *
     * @param notificationMessage 消息体
     * @param oldMaterial         原素材
     * @return PushProto.Material
     */
    public static PushProto.Material addMaterialExtras(NotificationMessage2 notificationMessage,PushProto.Material oldMaterial) {
        // Default result is the untouched input, returned when there is no title or when any step
        // below throws.
        PushProto.Material material = oldMaterial;
        if (notificationMessage != null && notificationMessage.hasTitle()) {
            try {
                // The builder is a copy, and protobuf messages are immutable, so oldMaterial
                // itself is never changed.
                PushProto.Material.Builder builder=PushProto.Material.newBuilder(oldMaterial);

                // Each of the three action slots gets the same treatment, and only slots that are
                // present are rewritten.
                if (oldMaterial.hasAction()){
                    PushProto.Action action=oldMaterial.getAction();
                    JSONObject action_js;

                    if (!TextUtils.isEmpty(action.getActionParameters())){
                        action_js = new JSONObject(action.getActionParameters());

                    }
                    else {
                        action_js = new JSONObject();
                    }
                    action_js.put("miniProgramPkg",notificationMessage.getTitle());
                    action_js.put("messageId",notificationMessage.getGlobalIdentifier());

                    // Rebuilding from the old action keeps all its other fields; the click type is
                    // set to its own current value, so only the parameters change.
                    action=PushProto.Action.newBuilder(action)
                            .setClickActionType(action.getClickActionType())
                            .setActionParameters(action_js.toString())
                            .build();
                    // Clearing before setting replaces the primary action in the copy.
                    builder.clearAction().setAction(action);

                }

                // The secondary action is rewritten with the same JSON merge as the primary one.
                if (oldMaterial.hasSecondaryAction()){

                    PushProto.Action action=oldMaterial.getSecondaryAction();
                    JSONObject action_js;

                    if (!TextUtils.isEmpty(action.getActionParameters())){
                        action_js = new JSONObject(action.getActionParameters());

                    }
                    else {
                        action_js = new JSONObject();
                    }
                    action_js.put("miniProgramPkg",notificationMessage.getTitle());
                    action_js.put("messageId",notificationMessage.getGlobalIdentifier());

                    action=PushProto.Action.newBuilder(action)
                            .setClickActionType(action.getClickActionType())
                            .setActionParameters(action_js.toString())
                            .build();
                    builder.clearSecondaryAction().setSecondaryAction(action);
                }


                // The third action is rewritten last, with the same merge.
                if (oldMaterial.hasThirdAction()){

                    PushProto.Action action =oldMaterial.getThirdAction();
                    JSONObject action_js;

                    if (!TextUtils.isEmpty(action.getActionParameters())){
                        action_js = new JSONObject(action.getActionParameters());

                    }
                    else {
                        action_js = new JSONObject();
                    }
                    action_js.put("miniProgramPkg",notificationMessage.getTitle());
                    action_js.put("messageId",notificationMessage.getGlobalIdentifier());

                    action=PushProto.Action.newBuilder(action)
                            .setClickActionType(action.getClickActionType())
                            .setActionParameters(action_js.toString())
                            .build();
                    builder.clearThirdAction().setThirdAction(action);
                }
                // The build happens only after all three slots are done. A JSON parse failure in
                // any slot skips it, so the caller gets the original material even if earlier
                // slots were already rewritten in the builder.
                material=builder.build();



            } catch (Exception e) {

                if (McsLog.isLogEnabled()) {
                    McsLog.debug("add mini fail:" + e);
                }
            }
        }


        return material;
    }

    /**
     * 查询小程序通知设置
     *
     * @param context        上下文
     * @param miniProgramPkg 小程序包名
     * @return 设置信息
     */
    public static MiniProgramSetting getNotifySetting(Context context, String miniProgramPkg) {
        // The whole query, including cursor reading, runs under LOCK.
        synchronized (LOCK) {
            // The URI is the key manager's base content path plus "/" plus the package name,
            // appended as is.
            Uri uri = Uri.parse(OplusCipherKeyManager.getInstance().getContentComNeaInstantSettingNotification() + "/" + miniProgramPkg);
            ContentResolver resolver = context.getContentResolver();
            // Try-with-resources closes the cursor on every path; the query passes no projection
            // or selection and an empty sort order.
            try (Cursor cursor = resolver.query(uri, null, null, null, "")) {
                if (cursor != null && cursor.getCount() > 0) {
                    // Only the first row is read, even if the provider returns several.
                    cursor.moveToFirst();
                    return MiniProgramSetting.fromCursor(cursor);
                } else {
                    McsLog.errorWithLineTag("getNotifySetting-miniProgramPkg not exist :" + miniProgramPkg);
                }
            } catch (Exception e) {
            }

            // A default-constructed setting is returned when the cursor is null or empty or when
            // the query throws.
            return new MiniProgramSetting();
        }
    }


    /**
     * 判断小程序是否存在
     *
     * @param context        上下文
     * @param miniProgramPkg 小程序包名
     * @return bool
     */
    public static boolean isMiniProgramExist(Context context, String miniProgramPkg) {
        synchronized (LOCK) {
            // Same URI as getNotifySetting; existence means the provider returned at least one row
            // for this package.
            Uri uri = Uri.parse(OplusCipherKeyManager.getInstance().getContentComNeaInstantSettingNotification() + "/" + miniProgramPkg);
            ContentResolver resolver = context.getContentResolver();
            try {
                try (Cursor cursor = resolver.query(uri, null, null, null, "")) {
                    if (cursor != null && cursor.getCount() > 0) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("isMiniProgramExist-miniProgramPkg exist :" + miniProgramPkg);
                        }
                        return true;
                    } else {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("isMiniProgramExist-miniProgramPkg not exist :" + miniProgramPkg);
                        }

                    }

                }
                // Reached when the cursor is null or has no rows.
                return false;
            } catch (Exception e) {
                McsLog.errorWithLineTag("MiniProgramUtil-Exception-:" + e.getMessage());
                // Any provider failure counts as "does not exist", which in registerMiniProgram
                // leads to the unregister call.
                return false;
            }
        }
    }


    /**
     * 获取小程序包名
     *
     * @param jsonObject json 对象
     * @return 小程序包名
     */
    public static String getMiniProgramPkg(JSONObject jsonObject) {
        // A null object and a missing key both yield an empty string, so callers only need an
        // isEmpty check.
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.optString("miniProgramPkg", "");
    }


    /**
     * 注册小程序
     *
     * @param context           Context
     * @param register          注册信息
     * @param appModelSwitchEnv 透传给注册通道的参数
     * @return 是否发起了注册
     */
    public static boolean registerMiniProgram(Context context, AppRegister register, String appModelSwitchEnv) {

        // Without register data nothing is sent, and false is returned.
        if (register == null) {
            return false;
        }
        String miniProgramPackage = register.getMiniProgramPkg();

        // The call below is made only when the provider has no row for the package, including when
        // the query failed.
        if (!isMiniProgramExist(context, miniProgramPackage)) {
            JSONObject jsonObject = register.getExtraJson();
            // A missing extra JSON is replaced by an empty object so the package key can still be
            // added.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            try {
                // The register's package is written only when the key is absent or empty; a
                // non-empty existing value is kept.
                if (!jsonObject.has("miniProgramPkg") || TextUtils.isEmpty(jsonObject.optString("miniProgramPkg", ""))) {
                    jsonObject.put("miniProgramPkg", miniProgramPackage);
                }
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    e.printStackTrace();
                }
            }
            // The package name, app key, JSON, environment string and user id are passed straight
            // from the register data.
            TaldalorHelper.unRegisterApp(register.getPackageName(), register.getAppKey(), jsonObject, appModelSwitchEnv, register.getUserId());

            // True only means the call was made here, not that it succeeded.
            return true;
        }

        return false;

    }

}
