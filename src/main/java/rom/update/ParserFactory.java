/*
 * Turns a parser type code into a ConfigSource. PARSER_SAX gives a SAX handler and PARSER_XML_PULL
 * gives an XML pull handler, and both receive the context and full-update flag. The pull handler
 * also gets a default option registry.
 */
package rom.update;

import android.content.Context;

import app.log.McsLog;
import com.heytap.mcs.biz.whitelist.task.SaxParserHandler;
import com.heytap.mcs.biz.whitelist.task.XmlPullParserHandler;

import androidx.annotation.Nullable;

import welbevan.OptionRegistry;

/**
 * 按类型创建 ROM 配置解析器
 */
public class ParserFactory {
    public static final int PARSER_SAX = 1;
    public static final int PARSER_XML_PULL = 2;

    @Nullable
    public static ConfigSource createParserHandler(Context c, boolean fullUpdate, int parserType) {
        switch (parserType) {
            case PARSER_SAX:
                return new SaxParserHandler(c, fullUpdate);
            case PARSER_XML_PULL:
                return new XmlPullParserHandler(c, fullUpdate, OptionRegistry.createDefault());
        }
        // An unknown type throws only while logging is enabled. Otherwise the method returns null,
        // so callers must handle a null result.
        if (McsLog.isLogEnabled()){
            throw new IllegalArgumentException("Unknown parser type: " + parserType);
        }
        return null;
    }
}
