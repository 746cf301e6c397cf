/*
 * Turns a cursor reply into a RedirectResult for subclasses. mapRow reads the rows and closes the
 * cursor, then merges the request params into the first row. It parses that row and passes the
 * result to onResult.
 */
package app.download4;

import android.database.Cursor;

import java.util.List;
import java.util.Map;

import app.cursor.RowMapper;
import app.data.ProviderQuery;
import app.log5.Logger2;
import d4.ResultReader;

@Deprecated
public abstract class LegacyCursorCallback implements RowMapper {

    public abstract void onResult(RedirectResult result);

    @Override
    public void mapRow(Map<String, Object> extra, Cursor cursor) {
        List<Map<String, Object>> list = queryList(cursor);
        // With no rows, onResult gets null. Only the first row is used, and keys from extra
        // overwrite row values of the same name.
        if(null != list && list.size() > 0){
            Map<String, Object> c = list.get(0);
            c.putAll(extra);
            onResult(parseResult(c));
        }else{
            onResult(null);
        }
    }

    /**
     * Rows are read before the cursor is closed. A null cursor is not closed here.
     */
    protected final List<Map<String, Object>> queryList(Cursor cursor) {
        List<Map<String, Object>> list = ProviderQuery.cursorToList(cursor);
        if (null != cursor) {
            try {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Throwable e) {
                Logger2.c(e);
            }
        }
        return list;
    }

    protected final RedirectResult parseResult(Map<String, Object> c){
        // A null or empty map yields null rather than an empty result.
        if(null == c || c.isEmpty())return null;

        RedirectResult result =  new RedirectResult();
        ResultReader rs = new ResultReader(c);
        result.setAppName(rs.u());
        result.setPkg(rs.x());
        result.setAppId(rs.t());
        result.setVId(rs.z());
        result.setRedirect(rs.y());
        result.setVersionCode(rs.A());
        result.setVersionName(rs.B());
        result.setApkSize(rs.v());
        result.setHighlight(rs.w());

        return result;
    }
}
