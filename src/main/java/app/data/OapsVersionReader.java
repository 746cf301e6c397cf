/*
 * Reads a float version from the "oaps_version" meta-data of the package decoded from the Base64
 * constant, and uses VersionFallback whenever that gives no positive value.
 */
package app.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.log5.Logger2;
import app.util7.EncodedPackageNames;

/**
 * 读取 OAPS_VERSION 版本号
 */
public class OapsVersionReader {

    public static float readOapsVersion(Context context) {
        String targetPkg = EncodedPackageNames.decodeBase64("Y29tLm5lYXJtZS5nYW1lY2VudGVy");
        float oapsVersion = -1;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(targetPkg, PackageManager.GET_META_DATA);
            // The value may be stored as a number or as text; e.g. the text "2.1" parses to 2.1f,
            // and a parse failure is caught below, leaving -1.
            if (null != info.metaData && info.metaData.containsKey("oaps_version")) {
                Object strVersion = info.metaData.get("oaps_version");
                if (null != strVersion) {
                    if (strVersion instanceof Number) {
                        oapsVersion = ((Number) strVersion).floatValue();
                    } else {
                        oapsVersion = Float.valueOf(strVersion.toString()).floatValue();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package and any other error are only logged, so control still reaches the
            // fallback.
            Logger2.logError(e);
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        //如果meta没有获取到，尝试使用自写读取
        if(oapsVersion <= 0) {
            oapsVersion = VersionFallback.readVersion(context);
        }

        return oapsVersion;
    }
}
