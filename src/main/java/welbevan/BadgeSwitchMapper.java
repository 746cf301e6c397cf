/*
 * Maps the badge key: "0" and "1" pass through unchanged, and any other value, including null,
 * gives null.
 */
package welbevan;

/**
 * Badge开关映射器
 */
public class BadgeSwitchMapper extends BaseOptionMapper {

    public BadgeSwitchMapper() {
        super("badge");
    }

    @Override
    public String mapOption(String key, String value) {
        // 直接保存原值 0 或 1
        if ("0".equals(value)) {
            return "0";
        }
        if ("1".equals(value)) {
            return "1";
        }
        return null;
    }
}
