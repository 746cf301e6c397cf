package app.abtest;

import org.json.JSONObject;

/**
 * Strategy parser.
 */
public interface StrategyParser {

    /**
     * 解析实验数据
     */
    void parse(JSONObject param);
}
