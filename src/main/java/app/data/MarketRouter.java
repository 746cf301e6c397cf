/*
 * Opens market pages by request path: /dt opens an app detail page, /search a search and /home the
 * home page. Each branch first needs the package decoded from the Base64 constant at version 1 or
 * more, and any other path or failed check returns false. isTrustedCaller uses that package's
 * version to decide whether any caller is accepted or only listed ones.
 */
package app.data;

import android.content.Context;

import java.util.Map;

import app.util7.EncodedPackageNames;
import app.params.CommonParams;
import app.params.ExtraParams;

/**
 * Market 路由器
 * 
 * 
 */
public class MarketRouter {
	
	
	/**
	 * 判断调用方是否可信
	 * @param context 上下文
	 * @param pkgName 调用方包名
	 * @return 是否是信任的调用方
	 */
	public static boolean isTrustedCaller(final Context context, final String pkgName) {
		// 版本 >= 2000000 时任意调用方都允许跳转
        if( PackageChecks.hasPackageAtLeast(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"), 2000000) ) {
        	return true;
        }
        else if( PackageChecks.hasPackageAtLeast(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"), 1) ) {
        	// 检查调用方是否存在于白名单中
        	for(String caller : PackageChecks.defaultPaths){
        		// The match is exact and case-sensitive, and equals is called on the list entry,
        		// so a null pkgName never matches.
        		if (caller.equals(pkgName))
        			return true;
        	}
        }
		// Reached when neither version check passes or the caller is not in the list.
		return false;
	}
	
	

	/**
	 * 通过oaps方式路由到市场
	 * @param context 上下文
	 * @param matrixParams oaps参数
	 * @return 是否路由成功
	 */
	public static boolean routeRequest(Context context, final Map<String, Object> matrixParams) {
		
		OapsParams params = new OapsParams(matrixParams, 0);
		boolean flag = false;

		// Only exact /dt, /search and /home are handled; anything else leaves flag false.
		if( params.getPath().equals("/dt") ) {
			Map<String, Object> commonParams = params.getParams();
			CommonParams commonPojo = new CommonParams(commonParams, 0);

    		if( PackageChecks.hasPackageAtLeast(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"), 1) ) {
				long appId = commonPojo.getAppId();
				String pkgName = commonPojo.getPackageName();
				boolean installNow = commonPojo.isInstallNow();
				// Only the exact string "1" marks a proxy request; null or any other value gives
				// false.
				boolean fromProxy = "1".equals(commonPojo.getProxyFlag()) ? true : false;
				int pageId = pageCodeToId( commonPojo.getPageCode() );
				
				// App id takes priority; an id of 0 or less falls back to the package name, and
				// with neither one, flag stays false.
				if( appId > 0 ) {
					//通过 app id 拉起
					flag = CategoryCache.launchDetailById(context, appId, installNow, fromProxy, pageId);
				} 
				else if( !MarketLauncher.isNullOrEmpty(pkgName) ) {
					//通过 pkg name 拉起
					flag = CategoryCache.launchDetailByPackage(context, pkgName, installNow, fromProxy, pageId);
				}				
    		}
		} 
		else if( params.getPath().equals("/search") ) {
			Map<String, Object> extraParams = params.getParams();
			ExtraParams extraPojo = new ExtraParams(extraParams);
			
    	    if( PackageChecks.hasPackageAtLeast(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"), 1) ) {
    	    	String keyword = extraPojo.getKeyword();
                String from = extraPojo.getFrom();
                int pageId = pageCodeToId( extraPojo.getPageCode() );
                
                //从 OapsParams 中拉起
                flag = CategoryCache.launchSearch(context, keyword, from, pageId);
    	    }
		} 
		else if( params.getPath().equals("/home") ) {
			if( PackageChecks.hasPackageAtLeast(context, EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"), 1) ) {
				flag = CategoryCache.launchHome(context);
			}
		}
		
		return flag;
	}
	
	
	
	/**
	 * Maps a page code string to a page id; e.g. "7" gives PAGE_ID_7 (1610), while null or any
	 * unlisted code such as "4" or "9" gives the default PAGE_ID_4 (1607).
	 */
	public static int pageCodeToId( String pageCode ) {
		
		// pageCode 为数字，未匹配时使用默认页面 id
				
		int id = RouteConstants.PAGE_ID_4;
		
	    if( "6".equals(pageCode) ) {
	    	id = RouteConstants.PAGE_ID_6;
	    } else if( "8".equals(pageCode) ) {
	    	id = RouteConstants.PAGE_ID_8;
	    } else if( "7".equals(pageCode) ) {
	    	id = RouteConstants.PAGE_ID_7;
	    } else if( "5".equals(pageCode) ) {
	    	id = RouteConstants.PAGE_ID_5;
	    }

		return id;
	}







	/**
	 * Entry point that only delegates to routeRequest and returns its result.
	 */
	public static boolean route(Context context, final Map<String, Object> matrixParams) {
		
		//----------------------------------------------------------------------
		// OAPS 兼容
		//----------------------------------------------------------------------
		boolean done = routeRequest(context, matrixParams);

		return done;
	}

	
}
