/*
 * Reports whether packages are installed and enabled and what version they have, through one
 * cached lookup. loadPackageInfo queries PackageManager and stores one PackageCacheEntry per
 * package name in a shared static ConcurrentHashMap, reusing entries younger than CACHE_TTL_MS.
 * The version checks, the enabled check and findPackageByType all go through that lookup. For the
 * "mk" type, a preferred package is tried before a fallback.
 */
package app.util7;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import bean.PackageCacheEntry;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取包信息
 */
public class PackageChecker {

    public static final String TAG = "PackageManagerUtils";

    // 线程安全的 Map，缓存应用状态和版本号
	public static final int CACHE_TTL_MS = 1500;
    public static ConcurrentHashMap<String, PackageCacheEntry> packageCache = new ConcurrentHashMap<>();

	/**
     * 判断指定包名的应用程序是否已安装且可用
     */
    public static boolean isPackageEnabled(Context ctx, String pgName) {
        PackageCacheEntry ci = loadPackageInfo(ctx, pgName);
        return ci != null && ci.isExist();
    }

	    /**
     * 判断缓存是否有效
     */
    public static boolean isCacheFresh(PackageCacheEntry ci) {
        // Example: an entry cached at 10,000 ms and checked at 11,499 ms gives 1,499 < 1500, so it
        // is fresh. Checked at 11,500 ms, it is stale.
        return ci != null && (System.currentTimeMillis() - ci.getCacheTime()) < CACHE_TTL_MS;
    }

    /**
     * 获取 gc 包的版本号
     */
    public static int getGcVersion(Context context) {
        return getPackageVersion(context, EncodedPackageNames.getGcPackage());
    }

    /**
     * 获取 mk 包的版本号（优先包版本不大于 0 时取备用包）
     */
    public static int getDefaultPackageVersion(Context context) {
		// A missing preferred package reports 0, so the fallback's version is returned, which is
		// itself 0 if the fallback is also missing.
		int newVer=getPackageVersion(context, EncodedPackageNames.getMkPackage());
		if(newVer > 0) return newVer;
		
		return getPackageVersion(context, EncodedPackageNames.getMkFallbackPackage());
    }
	
	
	
	 /**
     * 安全获取包信息，带缓存
     */
    public static PackageCacheEntry loadPackageInfo(Context c, String packageName) {
        if (c == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

	
        // 1. 检查是否已经有包信息缓存
        if (packageCache.containsKey(packageName)) {
            PackageCacheEntry ci = packageCache.get(packageName);
			if(isCacheFresh(ci))
			{
                return ci;
				
			}
        }
		
        // 2. 尝试获取包信息
		boolean exist=false;
		int version=0;
		
        try {
            PackageInfo packageInfo = c.getPackageManager()
                    .getPackageInfo(packageName, 8192);
            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled) {
				exist=true;
            }
			try{
				// The version is read even when the application is disabled, so a disabled package
				// can report a nonzero version while exist is false.
				version=packageInfo.versionCode;
			}catch(Exception ex){
				version=0;
			}
        } catch (Exception e) {
			exist=false;
        }

        // 3. 更新缓存
		// 当前包被禁用 / 卸载 / 获取失败，仍然会缓存（但 exist=false），所以缓存的意义是：对某个包做过的最近一次检测结果
		PackageCacheEntry ci=packageCache.get(packageName);
		if(ci==null)
		{
			ci=new PackageCacheEntry(0);
		}
		
		ci.setPackageName(packageName);
		ci.setExist(exist); //记录最近一次的安装状态
		ci.setVersionCode(version);
		// 记录缓存时间
		ci.setCacheTime(System.currentTimeMillis());
		packageCache.put(packageName, ci);
		Log.d(TAG, "getOapsPkgInfo()--> getPackageInfo(): pkg:"+packageName+" version:"+version+" exist:"+exist);

        return ci;
    }
	
	
	
	   /**
     * 按类型（mk / gc）选择包名；mk 优先包不可用时取备用包。
     * 未找到可用包时，仍返回最后检查的包名
     */
    public static String findPackageByType(Context ctx,String pg) {
		if(ctx==null || TextUtils.isEmpty(pg)){
			return null;
		}

		String result=null;
		if("mk".equalsIgnoreCase(pg)){
			if(isPackageEnabled(ctx,EncodedPackageNames.getMkPackage())) {
				return EncodedPackageNames.getMkPackage();
			}
            
			// 降级到备用包名
			result=EncodedPackageNames.getMkFallbackPackage();
			if(isPackageEnabled(ctx,result)){
				return result;
			}
		}else if("gc".equalsIgnoreCase(pg)){
			result=EncodedPackageNames.getGcPackage();
			// This call only refreshes the cache; its result is ignored, and the gc package name
			// is returned whether or not that package is enabled.
			isPackageEnabled(ctx,result);
		}
        
		return result;
    }
	
	
   /**
    * 获取指定包名应用的版本号
    *
    * @param ctx 上下文
    * @param packageName 包名
    * @return 版本号；获取不到时为 0
    */
    public static int getPackageVersion(Context ctx, String packageName) {
		int ret=0;
	    
		PackageCacheEntry ci=loadPackageInfo(ctx,packageName);
		if(ci!=null){
			ret=ci.getVersionCode();
		}
		
		return ret;
    }

	    /**
     * 检查 gc 包版本是否不低于指定版本
     */
    public static boolean isGameCenterAtLeast(Context context, int requiredVersion) {
        String pkg = EncodedPackageNames.getGcPackage();
	    int v = getPackageVersion(context, pkg);
        return v >= requiredVersion;
    }

    /**
     * 检查 mk 包（优先包或备用包）版本是否不低于指定版本
     */
    public static boolean isMarketAtLeast(Context context, int requiredVersion) {
		int newVer=getPackageVersion(context, EncodedPackageNames.getMkPackage());
		// Example: with requiredVersion 5 and the preferred package at 3, this test fails and the
		// fallback's version decides. A missing package counts as 0.
		if(newVer >= requiredVersion) return true;
		
		return (getPackageVersion(context, EncodedPackageNames.getMkFallbackPackage()) >= requiredVersion);
    }
}
