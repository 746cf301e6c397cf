/*
 * Card configuration where only the title must be supplied. Enabled, visible and removable default
 * to true, debug defaults to false, and priority defaults to 3.
 */
package app.seedling;

/**
 * MCS Card 相关配置
 *
 */
public interface CardSettings {
    default boolean isEnabled() {
        return true;
    }

    default boolean isDebug() {
        return false;
    }

    String getTitle();

    default Integer getPriority() {
        return 3;
    }

    default boolean isVisible() {
        return true;
    }

    default boolean isRemovable() {
        return true;
    }
}
