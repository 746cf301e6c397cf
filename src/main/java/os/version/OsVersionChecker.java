/*
 * Loads the OplusBuild class by reflection and compares the value returned by its static
 * getOplusOSVERSION() with its OplusOS_11_3 constant.
 */
package os.version;

import java.lang.reflect.Method;

import app.log.McsLog;

public class OsVersionChecker {

    /**
     * 判断系统 OplusOS 版本是否不低于 11.3
     */
    public static boolean isOsVersion11_3() {
        // Any reflective failure, such as a missing class or member, or a value that is not an
        // Integer for the int cast, lands in the catch, so the method returns false instead of
        // throwing.
        try {
            Class<?> mClass = Class.forName("com.oplus.os.OplusBuild");
            int versionOplus11_3 = (int) mClass.getField("OplusOS_11_3").get(null);
            Method getFieldvvalue = mClass.getMethod("getOplusOSVERSION");
            int finalVersionValue = (int) getFieldvvalue.invoke(null);
            if (finalVersionValue >= versionOplus11_3) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isOsVersion11_3 true");
                }
                return true;
            }
        } catch (Exception exception) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("Get OsVersion Exception : " + exception.toString());
            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("isOsVersion11_3 false");
        }
        return false;
    }
}
