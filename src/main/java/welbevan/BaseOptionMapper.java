/*
 * Stores the keys a subclass handles and returns that same array from getKeys.
 */
package welbevan;

/**
 * 基础映射器实现
 */
public abstract class BaseOptionMapper implements OptionMapper {
    public final String[] keys;

    public BaseOptionMapper(String... keys) {
        this.keys = keys;
    }

    @Override
    public String[] getKeys() {
        return keys;
    }
}
