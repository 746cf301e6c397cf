/*
 * Caches registration IDs and last-seen registration extras per package, register ID and user,
 * backed by the app-registration database. Keys come from composeKey. getRegId fills regIdCache
 * from the database on a miss, saveRegister writes both the cache and the database, and
 * unregisterApp evicts and deletes, all under extraLock. checkAppRegister runs on a background
 * pool and, under regIdLock, writes changed version and SDK fields from a new extra into the
 * stored registration. One instance is created lazily through the holder class.
 */
package taldalor.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.utils.ThreadUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.db2.AppServiceDbUtil;
import app.log.McsLog;
import app.util.MiniProgramUtil;
import packageutil.PackageHelper;
import provider.AppRegisterStore;
import app.notify.oplus.OplusNotifyHelper;

public class RegisterCache {
    public static final String TAG = "c";

    /**
     * ConcurrentHashMap makes single calls atomic, but the containsKey-then-get and
     * cache-then-database sequences rely on these locks: extraLock for the register-ID methods and
     * regIdLock for checkAppRegister.
     */
    public final Object extraLock = new Object();
    public final Object regIdLock = new Object();
    /**
     * Maps the package-and-user key, which has no regID part, to the last extra JSON string
     * handled by checkAppRegister, so an unchanged extra skips database work.
     */
    public final ConcurrentHashMap<String, String> extraCache = new ConcurrentHashMap();
    /**
     * Maps full keys to register IDs; getRegId and saveRegister add entries and unregisterApp
     * removes them.
     */
    public final ConcurrentHashMap<String, String> regIdCache = new ConcurrentHashMap();
    public final Context context;

    public RegisterCache() {
        this.context = BaseApplication.getAppContext();
    }

    public static String createKey(String packageName, String regID, int userId) {
        return composeKey(packageName, regID, userId);
    }

    /**
     * Joins parts with '#'. An empty regID or the text "null" in any case is omitted, so ("a.b",
     * null, 0) gives "a.b#0" and ("a.b", "x", 10) gives "a.b#x#10". A null packageName makes the
     * StringBuilder constructor throw NullPointerException.
     */
    public static String composeKey(String packageName, String regID, int userId) {
        StringBuilder sb = new StringBuilder(packageName);
        if (!TextUtils.isEmpty(regID) && !"null".equalsIgnoreCase(regID)) {
            sb.append("#");
            sb.append(regID);
        }

        sb.append("#");
        sb.append(userId);
        return sb.toString();
    }

    public static RegisterCache getInstance() {
        return RegisterCache.RegisterCacheHolder.sInstance;
    }

    /**
     * Returns at once; the work runs through ThreadUtils.executeFixed. Nothing happens unless
     * extra has both versionCode and sdkVersion. The cache entry is updated only when a stored
     * registration exists, so a missing row lets the next identical extra try again. With no
     * stored extra the new one is saved whole. Otherwise versionCode, versionName and sdkVersion
     * are copied in only when versionCode or sdkVersion differs, and each write also records a
     * registration update.
     */
    public void checkAppRegister(final Context context, final String packageName, final String regId, final JSONObject extra, final int userId) {
        ThreadUtils.executeFixed(new Runnable() {
            public void run() {
                if (extra == null) {
                    return;
                }
                McsLog.info("checkAppRegister packageName : " + packageName + "    userId : " + userId + "    extra : " + extra.toString());

                String extraVersionCode = extra.optString("versionCode");
                String extraSdkVersion = extra.optString("sdkVersion");
                if (!TextUtils.isEmpty(extraVersionCode) && !TextUtils.isEmpty(extraSdkVersion)) {
                    synchronized (RegisterCache.this.regIdLock) {
                        String key = RegisterCache.composeKey(packageName, null, userId);
                        if (!RegisterCache.this.extraCache.containsKey(key) || !extra.toString().equals(RegisterCache.this.extraCache.get(key))) {
                            AppRegister appRegister = AppServiceDbUtil.getAppRegister(packageName, regId, PackageHelper.getCachedVersionCode(context) > 1013, userId);
                            if (appRegister == null) {
                                return;
                            }

                            RegisterCache.this.extraCache.put(key, extra.toString());
                            JSONObject oldExtra = appRegister.getExtra();
                            if (oldExtra == null) {
                                appRegister.setExtra(extra);
                                AppServiceDbUtil.updateAppExtra(context, appRegister.getPackageName(), appRegister.getExtra(), userId);
                                AppServiceDbUtil.insertAppRegisterUpdate(context, appRegister.getPackageName(), userId);
                            } else {
                                McsLog.info("checkAppRegister getAppRegister oldExtra : " + oldExtra.toString());
                                String oldExtraVersionCode = oldExtra.optString("versionCode");
                                String oldExtraSdkVersion = oldExtra.optString("sdkVersion");
                                if (!extraVersionCode.equals(oldExtraVersionCode) || !extraSdkVersion.equals(oldExtraSdkVersion)) {
                                    try {
                                        oldExtra.putOpt("versionCode", extraVersionCode);
                                        oldExtra.putOpt("versionName", extra.optString("versionName"));
                                        oldExtra.putOpt("sdkVersion", extraSdkVersion);
                                        AppServiceDbUtil.updateAppExtra(context, appRegister.getPackageName(), oldExtra, userId);
                                        AppServiceDbUtil.insertAppRegisterUpdate(context, appRegister.getPackageName(), userId);
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    public boolean isAppRegistered(Context context, String packageName, String appRegKey, int userId) {
        return OplusNotifyHelper.isLegacyRom() ? AppRegisterStore.insertRegisterRecord(context, packageName, appRegKey, userId) : AppServiceDbUtil.deleteAppRegister(packageName, appRegKey, userId);
    }

    /**
     * Evicts the cached ID under the same key getRegId would use, then deletes the database row
     * and returns that result.
     */
    public boolean unregisterApp(String packageName, String appRegKey, int userId) {
        synchronized (this.extraLock) {
            String key = composeKey(packageName, appRegKey, userId);
            this.regIdCache.remove(key);
            return AppServiceDbUtil.deleteAppRegister(packageName, appRegKey, userId);
        }
    }

    /**
     * Chooses AppRegisterStore when isLegacyRom is true and AppServiceDbUtil otherwise; neither
     * path reads or fills regIdCache.
     */
    public AppRegister getAppRegister(Context context, String packageName, String registerId, int userId) {
        return OplusNotifyHelper.isLegacyRom() ? AppRegisterStore.getAppRegister(context, packageName, registerId, PackageHelper.getCachedVersionCode(context) > 1013, userId) : AppServiceDbUtil.getAppRegister(packageName, registerId, PackageHelper.getCachedVersionCode(context) > 1013, userId);
    }

    /**
     * Cache-first lookup. On a miss the database row is read and its non-empty register ID is
     * cached. A missing row or empty ID returns null and caches nothing, so the next call reads
     * the database again.
     */
    public String getRegId(String packageName, String registeredId, int userId) {
        synchronized (extraLock) {
            String key = composeKey(packageName, registeredId, userId);
            if (!regIdCache.containsKey(key)) {
                AppRegister register = AppServiceDbUtil.getAppRegister(packageName, registeredId, PackageHelper.getCachedVersionCode(context) > 1013, userId);
                if (register != null && !TextUtils.isEmpty(register.getRegisterId())) {
                    regIdCache.put(key, register.getRegisterId());
                    return register.getRegisterId();
                }
                return null;
            }
            return regIdCache.get(key);
        }
    }

    /**
     * The key uses the mini-program package from extra in the regID slot, so a later getRegId hits
     * this entry only when registeredId equals that value. The cache is updated before the
     * database insert, and the row is stored with status 1.
     */
    public void saveRegister(String packageName, String appKey, String appSecret, String regId, JSONObject extra, int userId) {
        synchronized (extraLock) {
            String target = MiniProgramUtil.getMiniProgramPkg(extra);
            String regKey = composeKey(packageName, target, userId);
            regIdCache.put(regKey, regId);
            AppRegister appRegister = new AppRegister();
            appRegister.appKey = appKey;
            appRegister.appSecret = appSecret;
            appRegister.packageName = packageName;
            appRegister.registerId = regId;
            appRegister.userId = userId;
            appRegister.miniProgramPkg = target;
            appRegister.status = 1;
            appRegister.extra = extra;
            AppServiceDbUtil.insertAppRegister(context, appRegister);
        }
    }

    // 静态内部类实现单例模式
    public static class RegisterCacheHolder {
        /**
         * The JVM initialises this class once, when getInstance first touches it, so concurrent
         * first calls all get the same instance.
         */
        @SuppressLint("StaticFieldLeak")
        public static RegisterCache sInstance = new RegisterCache();
    }
}
