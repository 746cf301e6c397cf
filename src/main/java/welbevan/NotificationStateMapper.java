/*
 * Maps six notification keys to a shared on/off form: "1" or "2" become "1", "-1" or "-2" become
 * "0", and anything else, such as "0", gives null.
 */
package welbevan;

/**
 * 通知状态映射器
 */
public class NotificationStateMapper extends BaseOptionMapper {

    public NotificationStateMapper() {
        super("state",
              "sound",
              "vibrate",
              "banner",
              "lock_screen",
              "promote");
    }

    @Override
    public String mapOption(String key, String value) {
        // 正数值统一为1
        if ("2".equals(value) || 
            "1".equals(value)) {
            return "1";
        }
        // 负数值统一为0
        if ("-2".equals(value) || 
            "-1".equals(value)) {
            return "0";
        }
        return null;
    }
}
