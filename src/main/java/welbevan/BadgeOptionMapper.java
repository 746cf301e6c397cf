/*
 * Maps the badge_option key: "0", "1" and "2" pass through unchanged, and any other value,
 * including null, gives null.
 */
package welbevan;

/**
 * Badge选项映射器
 */
public class BadgeOptionMapper extends BaseOptionMapper {

    public BadgeOptionMapper() {
        super("badge_option");
    }

    @Override
    public String mapOption(String key, String value) {
        if ("0".equals(value)) {
            return "0";
        }
        if ("1".equals(value)) {
            return "1";
        }
        if ("2".equals(value)) {
            return "2";
        }
        return null;
    }
}
