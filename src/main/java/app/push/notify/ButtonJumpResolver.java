/*
 * Picks the int used as a jump type for a message, given a button, an operation image or a package
 * name: a non-empty package that differs from the message's app id yields
 * AppContextHolder.getUserId(), and anything else yields the message's notify channel.
 */
package app.push.notify;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;

import app.context.AppContextHolder;

/**
 * 用于解析跳转类型
 */
public class ButtonJumpResolver {

    /**
     * A null buttonMessage counts as having no package; baseMessage2 must not be null, because its
     * app id or its notify channel is read on every path.
     */
    public static final int resolveButtonJumpType(BaseMessage2 baseMessage2, ButtonMessage buttonMessage){
        if (buttonMessage!=null&&!TextUtils.isEmpty(buttonMessage.getActionPackageName())&&!buttonMessage.getActionPackageName().equals(baseMessage2.getAppId())){
            //二跳
            return AppContextHolder.getUserId();
        }
        return baseMessage2.getNotifyChannel();
    }

    public  static final int resolveOperationJumpType(BaseMessage2 baseMessage2, MaterialImages materialImages){
        if (materialImages!=null&&!TextUtils.isEmpty(materialImages.getThirdPackageName())&&!materialImages.getThirdPackageName().equals(baseMessage2.getAppId())){
            return AppContextHolder.getUserId();
        }
        return baseMessage2.getNotifyChannel();
    }
    public  static final int resolvePackageJumpType(BaseMessage2 baseMessage2, String packageName){
        if (!TextUtils.isEmpty(packageName)&&!packageName.equals(baseMessage2.getAppId())){
            return AppContextHolder.getUserId();
        }
        return baseMessage2.getNotifyChannel();
    }
}
