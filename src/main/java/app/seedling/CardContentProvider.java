/*
 * Contract for supplying a card's data id, name, summary and content, each as a string.
 */
package app.seedling;

public interface CardContentProvider {

    /**
     * 获取卡片 DataId
     *
     */
    String getId();

    /**
     * 获取卡片名称
     *
     */
    String getName();

    /**
     * 获取卡片描述
     *
     */
    String getSummary();

    /**
     * 获取卡片内容
     *
     */
    String content();
}
