/*
 * Read-only contract for a card's id, route, icon URL, version and package name.
 */
package app.seedling;

/**
 * MCS卡片信息
 *
 */
public interface CardInfoProvider {
    String getCardId();

    String getRoute();

    String getIconUrl();

    int getVersion();

    String getPackageName();
}
