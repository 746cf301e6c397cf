package app.params;

import app.data.ParamKeys;

import java.util.Map;

/**
 * The search request: keyword, source and the page it comes from.
 */
public class ExtraParams extends ParamBase {

    public ExtraParams(Map map) {
        super(map);
    }

    public String getKeyword() {
        return getString(ParamKeys.KW);
    }

    public String getFrom() {
        return getString(ParamKeys.FROM);
    }

    public String getPageCode() {
        return getString(ParamKeys.PAGE);
    }
}
