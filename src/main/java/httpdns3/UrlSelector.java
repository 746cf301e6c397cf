/*
 * Picks one URL from a vector at a pseudo-random index and logs the choice when debug logging is
 * on.
 */
package httpdns3;

import app.util.MathUtils;

import app.log.McsLog;

import java.util.Vector;

public class UrlSelector {
    public static final String TAG = "b";

    public static String pickRandomUrl(Vector<String> vector) {
        int size = vector == null ? 0 : vector.size();
        if (size <= 0) {
            return null;
        }
        // The index is the draw modulo size: with a draw of 500 and 3 URLs, 500 % 3 gives 2.
        int iRandomInt = MathUtils.randomInt(840) % size;
        if (McsLog.isLogEnabled()) {
            McsLog.debug(TAG + "-randomUrl,  select index : [" + iRandomInt + "/" + vector.size() + "], select url =[" + vector.get(iRandomInt) + "]");
        }
        return vector.get(iRandomInt);
    }
}
