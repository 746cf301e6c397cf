package welbevan;

/**
 * 选项映射器接口
 */
public interface OptionMapper {
    /**
     * 获取该映射器支持的选项键
     * @return 支持的选项键数组
     */
    String[] getKeys();
    
    /**
     * 映射选项值
     * @param key 选项键
     * @param value 选项值
     * @return 映射后的值
     */
    String mapOption(String key, String value);
}
