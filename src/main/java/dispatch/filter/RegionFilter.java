/*
 * Blocks messages aimed at a region the device does not belong to. A BaseMessage3 with a non-empty
 * regionCode that McsRegionUtil.isRegionInList rejects is logged, and a disabled MessageConfig
 * with code "9" and tag "<messageId> region not allowed" is returned. Messages of other types, or
 * with no region, get the default config.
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

public class RegionFilter implements SendStrategy {

    public RegionFilter() {}

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        if (message instanceof BaseMessage3) {
            BaseMessage3 message3 = (BaseMessage3) message;
            String messageRegion = message3.regionCode;
            // Because of short-circuit order, the list lookup runs only for non-empty region
            // codes.
            if (!TextUtils.isEmpty(messageRegion) && !McsRegionUtil.isRegionInList(messageRegion)) {
                // 记录日志
                logRegionMismatch(messageId, messageRegion);
                MessageConfig.Builder builder = new MessageConfig.Builder();
                builder.enabled = false;
                builder.appKey = "9";
                builder.tag = messageId + " region not allowed";
                builder.debug = true;
                return new MessageConfig(builder);
            }
        }
        return MessageConfig.createDefault();
    }

    /**
     * Logs the rejected region beside the user's default region from McsRegionUtil. The lookup and
     * the message string are built only while logging is enabled.
     */
    public final void logRegionMismatch(String messageId, String messageRegion) {
        if (McsLog.isLogEnabled()) {
            String userRegion = McsRegionUtil.getDefaultRegion();
            McsDebugger.log(StringConcatUtil.concat("dispatchMessage--", messageId,
                            " region [", messageRegion, "] not match User region: ")
                    .append(userRegion).toString());
        }
    }

    public RegionFilter(int i) {}
}
