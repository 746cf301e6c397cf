/*
 * Blocks messages whose declared language is not on the allowed locale list. Only BaseMessage3
 * instances carry a language. When that language is non-empty and McsRegionUtil.isLocaleInList
 * rejects it, a mismatch line is logged and a disabled MessageConfig with code "11" and tag
 * "<messageId> language not allowed" is returned. Otherwise the default config is returned.
 */
package dispatch.filter;

import android.content.Context;
import android.text.TextUtils;


import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage3;

import app.data.StringConcatUtil;
import app.log.McsLog;
import modeswitch.McsDebugger;
import taldalor.dispatch.MessageConfig;
import taldalor.dispatch.SendStrategy;

public class LanguageFilter implements SendStrategy {

    public LanguageFilter() {}

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        if (message instanceof BaseMessage3) {
            BaseMessage3 message3 = (BaseMessage3) message;
            String messageLanguage = message3.language;
            // An empty or null language is not checked at all, and the message passes.
            if (!TextUtils.isEmpty(messageLanguage) && !McsRegionUtil.isLocaleInList(messageLanguage)) {
                // 记录日志
                logLanguageMismatch(messageId, messageLanguage);
                MessageConfig.Builder builder = new MessageConfig.Builder();
                builder.enabled = false;
                builder.appKey = "11";
                builder.tag = messageId + " language not allowed";
                builder.debug = true;
                return new MessageConfig(builder);
            }
        }
        return MessageConfig.createDefault();
    }

    /**
     * Logs the message language next to the user's locale region from
     * McsRegionUtil.getLocaleRegion. When logging is off, the region lookup is skipped as well.
     */
    public final void logLanguageMismatch(String messageId, String messageLanguage) {
        if (McsLog.isLogEnabled()) {
            String userLanguage = McsRegionUtil.getLocaleRegion();
            McsDebugger.log(StringConcatUtil.concat("dispatchMessage--", messageId,
                            " language [", messageLanguage, "] not match User language: ")
                    .append(userLanguage).toString());
        }
    }

    public LanguageFilter(int i) {}
}
