/*
 * Checks whether a request path is in an allow-list that starts as seventeen built-in paths. On a
 * call for authority "mk" or "gc" where PackageChecker accepts the installed version, it makes one
 * provider query to "/query/bgbiz". If that returns code "1", the list is replaced by the
 * comma-separated paths in its "content".
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.launch2.AppLauncher;
import app.log5.Logger2;
import app.util7.PackageChecker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathWhitelist {

    /**
     * Static and shared across callers; a successful fetch clears it, so none of the defaults
     * survive unless the fetched list repeats them.
     */
    public static List<String> paths = new ArrayList<>();
    /**
     * Set to false only after a fetch attempt for a qualifying authority. Calls for other
     * authorities, or with a version that is too old, leave it true, so later calls try again.
     */
    public static boolean sHasUpdatedTrustList = true;

    static {
        paths.add("/predown");
        paths.add("/dl");
        paths.add("/dl/v2");
        paths.add("/dl/x");
        paths.add("/dl/v3");
        paths.add("/dl/x3");
        paths.add("/support");
        paths.add("/boot");
        paths.add("/dl/rdt");
        paths.add("/bootreg/dat");
        paths.add("/dl/cloud");
        paths.add("/cta");
        paths.add("/book/sql");
        paths.add("/book/sql2");
        paths.add("/dkt/get");
        paths.add("/order/ib");
        paths.add("/query/bgbiz");
    }

    /**
     * Returns the full printed trace; null only when printing throws, after that error is logged.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        try {
            throwable.printStackTrace(printWriter);
            String trace = stringWriter.toString();
            return trace;
        } catch (Exception e) {
            Logger2.error(e);
        } finally {
            printWriter.close();
        }

        return null;
    }


    public static boolean isAllowedPath(Context context,final String authority, final String path){
        // the path list is refreshed from the provider once, on the first call
        if(sHasUpdatedTrustList) {
            boolean enable = false;
            // A switch on a String throws NullPointerException for a null authority; "mk_op" and
            // any unlisted authority leave enable false.
            switch (authority) {
                case "mk":
                    enable = PackageChecker.isMarketAtLeast(context, 7300);
                    break;
                case "gc":
                    enable = PackageChecker.isGameCenterAtLeast(context, 8300);
                    break;
                case "mk_op":
                    break;
            }
            if (enable) {
                Cursor cursor = null;
                try {
                    Map<String, Object> paramsMap = new HashMap<>();
                    new OapsParams(paramsMap, 0)
                            .setHost(authority)
                            .setPath("/query/bgbiz")
                            .setScheme("oaps");
                    cursor = ProviderQuery.query(context, paramsMap);

                    List<Map<String, Object>> resultList = ProviderQuery.cursorToList(cursor);
                    // An empty result list throws here on get(0); the catch below absorbs it and
                    // the list stays as it was.
                    if (resultList != null && resultList.get(0) != null) {

                        Map<String, Object> result = resultList.get(0);
                        // The code is compared as text, so only the string "1" counts, not the
                        // Integer 1.
                        if (String.valueOf(StatusCodes.RESULT_OK).equals(result.get("code"))) {
                            String bgbzPaths = (String) result.get("content");
                            // For example, "/dl,/boot" gives ["/dl", "/boot"]. Entries are not
                            // trimmed, so "/dl, /boot" would store " /boot", which does not match
                            // "/boot".
                            String[] pathStringArray = bgbzPaths.split(",");
                            List<String> listOfPaths = Arrays.asList(pathStringArray);
                            paths.clear();
                            paths.addAll(listOfPaths);
                            Logger2.debug("oaps_path","bg biz paths updated");
                        }
                    }
                } catch (final Exception e) {
                } finally {
                    AppLauncher.closeQuietly(cursor);
                    // Runs whether the fetch worked or threw, so one failed query is not retried
                    // and the current list stays in use.
                    sHasUpdatedTrustList = false;
                }
            }
        }
        // Exact, case-sensitive match: "/dl/v2/" does not match "/dl/v2".
        return paths.contains(path);
    }


}
