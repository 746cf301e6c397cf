/*
 * Gives one process-wide MMKV store named "message_deal_config", created on first use through the
 * holder class and fetched with getInstance.
 */
package app.cache2;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

/*
  消息处理配置的 MMKV 缓存
 */
public class MessageDealConfig extends MmkvWrapper {
    public final static String configName = "message_deal_config";


    public MessageDealConfig() {
        super(configName, 2);
    }


    public static class InstanceHolder {
        public static MessageDealConfig instance = new MessageDealConfig();
    }

    public static MessageDealConfig getInstance() {
        return InstanceHolder.instance;
    }

}
