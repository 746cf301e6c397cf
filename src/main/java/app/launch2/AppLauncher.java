/*
 * Builds parameter maps for a target platform (host "gc", "mk" or "mk_op") and sends them to a
 * content provider, with deep-link routing as the fallback path. The checks isAvailable and
 * isSupported (and its url, path and pkg wrappers) first require the platform's package to be
 * enabled, then query a provider and count a result code of exactly 1 as success. launchInternal
 * picks one of three routes: deep-link routing on Android Q and above when the host and path are
 * not whitelisted, an insert that carries ContentValues, or an async request. Builder collects
 * entries in one HashMap through helper objects built over it, and build() hands that map to an
 * AppLauncher whose launch() calls launchInternal.
 */
package app.launch2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.params.AltSignatureMapReader;
import app.params.AppIdInjector;
import app.params.CommonParams;
import app.params.ExtraParams;
import app.params.PackageParams;
import app.params.SupportParams;
import app.params.TypeParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cursor.CursorMapper;
import app.data.GameCenterChecker;
import app.data.GameCenterSupport;
import app.data.LegacyLauncher;
import app.data.MarketRouter;
import app.data.OapsParams;
import app.data.ParamParser;
import app.data.PathWhitelist;
import app.data.ProviderQuery;
import app.data.UrlBuilder;
import app.log5.DeepLinkRouter;
import app.util7.StringDecoder;
import app.util7.MetaDataUtils;
import app.util7.PackageChecker;

public class AppLauncher
{
    /**
     * Host values that isAvailable and isSupported compare against the platform argument; "mk_op"
     * is handled the same way but has no constant.
     */
    public static final String SOURCE_OAPS = "oaps";
    public static final String SOURCE_MK = "mk";
    public static final String SOURCE_GC = "gc";
    public static final String TYPE_INSTANT = "instant";
    public static final String PATH_HOME = "/home";
    public static final String PATH_SEARCH = "/search";
    public static final String PATH_SEARCH_DETAIL = "/searchd";
    public static final String PATH_DETAIL = "/dt";
    public static final String PATH_DETAIL_DETAIL = "/dtd";
    public static final String PATH_VIP = "/vip";
    public static final String PATH_WELFARE = "/welfare";
    public static final String PATH_APP = "/app";

    /**
     * Inputs that launch() passes unchanged to launchInternal; they are public and mutable, so a
     * caller can replace them after construction.
     */
    public Context context = null;
    public Map<String, Object> params = null;
    public CursorMapper callback = null;
    public ContentValues values = null;

    public AppLauncher(Context context, Map<String, Object> params, CursorMapper callback, ContentValues values)
    {
        this.context = context;
        this.params = params;
        this.callback = callback;
        this.values = values;
    }

    /**
     * Thin static delegate so callers can check a package without importing PackageChecker.
     */
    public static boolean isPackageEnabled(Context context,String packageName)
    {
        return PackageChecker.isPackageEnabled(context,packageName);
    }

    /**
     * Static delegate to ParamParser; Builder.addParams and isSupportedByUrl parse URLs the same
     * way.
     */
    public static Map<String,Object> parseParams(String url)
    {
        return ParamParser.parse(url);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static String getVersion()
    {
        return "3.4.0";
    }

    /**
     * 查询目标平台是否可用
     */
    public static boolean isAvailable(Context context,String platform)
    {
        // A throwaway map describing an oaps "/cta" request; only the content URI built from it by
        // UrlBuilder is sent to the provider.
        HashMap<String,Object> params = new HashMap<String,Object>();
        final OapsParams    _p  = new OapsParams(params, 0);
        _p.setScheme("oaps");
        _p.setHost(platform);
        _p.setPath("/cta");
        // For "gc" the package must be enabled and the GameCenterSupport readiness check must
        // pass, or the method returns false without querying. A host other than gc, mk or mk_op
        // skips every package check and goes straight to the provider query.
        if(SOURCE_GC.equals(platform))
        {
            boolean enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLm5lYXJtZS5nYW1lY2VudGVy"));
            if(!enable)
            {
                return false;
            }
            boolean supported = GameCenterSupport.isGameCenterReady(context,params);
            if(!supported)
            {
                return false;
            }
        }
        else if(SOURCE_MK.equals(platform))
        {
            // For "mk" either of two packages is enough: the second one is checked only when the
            // first is disabled, and false is returned only when both are disabled.
            boolean enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLmhleXRhcC5tYXJrZXQ="));
            if(!enable)
            {
                enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLm9wcG8ubWFya2V0"));
            }
            if(!enable)
            {
                return false;
            }
        }
        else if("mk_op".equals(platform))
        {
            // "mk_op" depends on a single package, so there is no second package to fall back to.
            boolean enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLm9uZXBsdXMubWFya2V0"));
            if(!enable)
            {
                return false;
            }
        }
        // queryProvider can return null, and then the method falls through to return false.
        Cursor cursor = ProviderQuery.queryProvider(context, Uri.parse(UrlBuilder.buildContentUri(context,params)));
        if(cursor!=null)
        {
            try
            {
                // The cursor is read into a list and closed at once; the finally block closes it
                // again, but closeQuietly returns early for a closed cursor.
                List<Map<String,Object>> list = ProviderQuery.cursorToList(cursor);
                closeQuietly(cursor);
                Map<String,Object> result = ProviderQuery.listToResult(list);
                final AltSignatureMapReader _r = new AltSignatureMapReader(result, 0);
                // Only a code of exactly 1 counts as available, so any other code, or an exception
                // while reading (caught below), ends in false.
                boolean success = (1==_r.getCode());
                return success;
            }
            catch(Exception e)
            {
            }
            finally
            {
                //关闭游标,防止内存泄漏
                closeQuietly(cursor);
            }
        }
        return false;
    }

    /**
     *  判断是否支持加载
     */
    public static boolean isSupportedByUrl(Context context,String url)
    {
        // Parses the URL with the same parser as Builder.addParams, so the host and path read by
        // isSupported come from the URL itself.
        final Map<String,Object> params = ParamParser.parse(url);
        return isSupported(context,params);
    }

    public static boolean isSupportedWithPath(Context context,String platform,String path)
    {
        // Minimal record of scheme, host and path only; isSupported copies it before adding its
        // own "/support" fields.
        Map<String,Object> recordDef = new HashMap<String,Object>();
        final OapsParams    _p  = new OapsParams(recordDef, 0);
        _p.setScheme("oaps");
        _p.setHost(platform);
        _p.setPath(path);
        return isSupported(context,recordDef);
    }

    public static boolean isSupportedWithPkg(Context context,String platform,String path,String pkg)
    {
        Map<String,Object> recordDef = new HashMap<String,Object>();
        // Same as isSupportedWithPath, but the package name is set in the record first, so it is
        // carried into the copied "/support" query.
        final AppIdInjector _a  = new AppIdInjector(recordDef, 0);
        _a.setPackageName(pkg);
        _a.setScheme("oaps");
        _a.setHost(platform);
        _a.setPath(path);
        return isSupported(context,recordDef);
    }

    public static boolean isSupported(Context context,Map<String,Object> recordDef)
    {
        //首先校验目标app是否可以支持
        final OapsParams params = new OapsParams(recordDef, 0);
        // The caller's path is read before the query fields replace it; it is used later as the
        // package value and as the argument to each compatibility check.
        String platform = params.getHost();
        String path     = params.getPath();
        if(SOURCE_GC.equals(platform))
        {
            // Unlike isAvailable, a gc host whose package is enabled but not ready does not fail
            // outright: GameCenterChecker.checkInstalled decides instead, and no provider query is
            // made.
            boolean enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLm5lYXJtZS5nYW1lY2VudGVy"));
            if(!enable)
            {
                return false;
            }
            boolean supported = GameCenterSupport.isGameCenterReady(context,recordDef);
            if(!supported)
            {
                return GameCenterChecker.checkInstalled(context,path);
            }
        }
        else if(SOURCE_MK.equals(platform))
        {
            // The two mk packages are checked in the reverse order from isAvailable; either one
            // being enabled lets the query go ahead.
            boolean enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLm9wcG8ubWFya2V0"));
            if(!enable)
            {
                enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLmhleXRhcC5tYXJrZXQ="));
            }
            if(!enable)
            {
                return false;
            }
        }
        else if("mk_op".equals(platform))
        {
            boolean enable = PackageChecker.isPackageEnabled(context,StringDecoder.decode("Y29tLm9uZXBsdXMubWFya2V0"));
            if(!enable)
            {
                return false;
            }
        }

        // A copy of recordDef, so SupportParams, built over the copy, changes recordCall and
        // leaves the caller's map as it was. Example: host "mk" with path "/dt" produces a query
        // whose package field is "/dt" and whose path is "/support".
        Map<String,Object> recordCall = new HashMap<String,Object>();
        recordCall.putAll(recordDef);
        final SupportParams q = new SupportParams(recordCall, 0);
        q.setPackage(path);
        q.setScheme("oaps");
        q.setHost(platform);
        q.setPath("/support");
        // The query uses the whole copied map, so extra entries such as a package name set by
        // isSupportedWithPkg go along with it.
        Cursor cursor = ProviderQuery.query(context,recordCall);
        if(cursor!=null)
        {
            try
            {
                List<Map<String,Object>> list = ProviderQuery.cursorToList(cursor);
                closeQuietly(cursor);
                Map<String,Object> result = ProviderQuery.listToResult(list);
                final AltSignatureMapReader _r = new AltSignatureMapReader(result, 0);
                // Same rule as isAvailable: only code 1 means supported; an exception while
                // reading falls through to return false.
                boolean success = (1==_r.getCode());
                return success;
            }
            catch(Exception e)
            {
            }
            finally
            {
                //关闭游标,防止内存泄漏
                closeQuietly(cursor);
            }
        }
        else if(SOURCE_GC.equals(platform))
        {
            // 兼容判断一次
            return GameCenterChecker.checkInstalled(context,path);
        }
        else if(SOURCE_MK.equals(platform))
        {
            // 兼容判断一次
            return LegacyLauncher.launchLegacy(context,path);
        }
        else if("mk_op".equals(platform))
        {
            // 兼容判断一次
            return MarketRouter.isTrustedCaller(context,path);
        }
        // Reached when the cursor was null for an unknown host, or when reading a non-null cursor
        // threw an exception.
        return false;
    }

    /**
     * 通过参数拉起（兼容方式）
     *
     * @param params 拉起参数
     *
     * @return 拉起结果
     */
    @Deprecated
    public static Map<String,Object> launchByCompat(Context context,Map<String,Object> params)
    {
        // A non-null cursor means the provider handled the call, and its contents are returned
        // directly as the result map.
        Cursor cursor = ProviderQuery.queryWithLog(context,params);
        if(cursor!=null)
        {
            return ProviderQuery.cursorToResult(cursor);
        }
        // When the provider is unreachable, a result map is built by hand, with code 1 and "call
        // success" on success or code -8 on failure.
        HashMap<String,Object> result = new HashMap<String,Object>();
        final AppIdInjector _a = new AppIdInjector(params, 0);
        // "/deskdown" and "/predown" go through routeUrlParams, and every other path goes through
        // routeParams; both branches fill in the same code and message pairs.
        if("/deskdown".equals(_a.getPath())||"/predown".equals(_a.getPath()))
        {
            boolean success = DeepLinkRouter.routeUrlParams(context,params);
            if(success)
            {
                final AltSignatureMapReader _m = new AltSignatureMapReader(result, 0);
                _m.setCode(1).setMessage("call success");
            }
            else
            {
                final AltSignatureMapReader _m = new AltSignatureMapReader(result, 0);
                _m.setCode(-8).setMessage("fail: fail to launch by compatibility way");
            }
        }
        else
        {
            boolean success = DeepLinkRouter.routeParams(context,params);
            if(success)
            {
                final AltSignatureMapReader _m = new AltSignatureMapReader(result, 0);
                _m.setCode(1).setMessage("call success");
            }
            else
            {
                final AltSignatureMapReader _m = new AltSignatureMapReader(result, 0);
                _m.setCode(-8).setMessage("fail: fail to launch by compatibility way");
            }
        }
        return result;
    }

    /**
     * 通过参数拉起
     *
     * @param params 拉起参数
     *
     * @param callback 拉起回调
     *
     */
    public static void launchWithCallback(Context context,Map<String,Object> params,CursorMapper callback)
    {
        // Supplies an empty ContentValues, so the insert route has a values object even when no
        // byte data was given.
        ContentValues byd = new ContentValues();
        launchInternal(context,params,callback,byd);
    }

    public static void launchInternal(Context context,Map<String,Object> params,CursorMapper callback,ContentValues values)
    {
        // Android Q 及以上且路径不在白名单时，走兼容方案
        int SDK_INT = Build.VERSION.SDK_INT;
        // On API level 29 (Q) or higher, a host and path that PathWhitelist rejects skip the
        // provider entirely; below Q, or when whitelisted, the provider route below is used.
        if(Build.VERSION_CODES.Q<=SDK_INT && !PathWhitelist.isAllowedPath(context,new OapsParams(params, 0).getHost(),new OapsParams(params, 0).getPath()))
        {
            // 拉起
            Map<String,Object> ext = ProviderQuery.addSdkVersion(params);
            // The map returned by addSdkVersion, not the original params, is both routed and
            // handed to the callback.
            boolean success = DeepLinkRouter.routeParams(context,ext);
            // 回调
            if(callback!=null)
            {
                HashMap<String,Object> result = new HashMap<String,Object>();
                if(success)
                {
                    final AltSignatureMapReader _m = new AltSignatureMapReader(result, 0);
                    _m.setCode(1).setMessage("call success");
                }
                else
                {
                    final AltSignatureMapReader _m = new AltSignatureMapReader(result, 0);
                    _m.setCode(-8).setMessage("fail: fail to launch by compatibility way");
                }
                // The hand-built code and message are turned into a cursor so the callback gets
                // the same shape of result as on the provider route.
                callback.mapRow(ext,ProviderQuery.toMatrixCursor(result));
            }
            // The return stops a compatibility launch from also reaching the insert or async
            // request below.
            return ;
        }

        // 配置and启动
        boolean supported = GameCenterSupport.isGameCenterReady(context,params);
        if(supported)
        {
            ProviderQuery.insertRecordWithValues(context,params,callback,values);
        }
        else
        {
            ProviderQuery.requestAsync(context,params,callback);
        }
    }

    /**
     * Passes a null package to setAppConfig, whereas jumpToUrlWithPkg passes the given one.
     */
    public static void jumpToUrl(String applicationId,String url)
    {
        ProviderQuery.setAppConfig(applicationId,url,null);
    }

    public static void jumpToUrlWithPkg(String applicationId,String url,String pkg)
    {
        ProviderQuery.setAppConfig(applicationId,url,pkg);
    }

    public static void closeQuietly(Cursor cursor)
    {
        // A null or already closed cursor is a no-op, so the double close in isAvailable and
        // isSupported has no effect the second time.
        if(cursor==null||cursor.isClosed())
        {
            return;
        }
        // Any exception thrown by close is swallowed, so closing never breaks the caller's result
        // handling.
        try
        {
            //关闭游标,防止内存泄漏
            cursor.close();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Uses the instance fields as they are now; context stays null unless Builder.setContext was
     * called, and it is passed on without a check.
     */
    public void launch()
    {
        launchInternal(context,params,callback,values);
    }

    /**
     * The type Builder.
     */
    public static class Builder
    {
        /**
         * context and callback start null and values is filled in by build() or setByteData;
         * params is the only field created by the constructor.
         */
        public Context context;
        public Map<String, Object> params;
        public CursorMapper callback;
        public ContentValues values;

        /**
         * Instantiates a new Builder.
         */
        public Builder()
        {
            // Every setter below writes into this one map, so a key set twice keeps the later
            // value.
            params = new HashMap<String, Object>();
        }

        /**
         * 解析链接中的参数并合并
         *
         * @param targetUrl 链接
         * @return this builder
         */
        public Builder addParams(String targetUrl)
        {
            // 解析实体类核心参数
            params.putAll(ParamParser.parse(targetUrl));
            return this;
        }

        /**
         * 设置 scheme
         *
         * @param targetPath the scheme
         * @return this builder
         */
        public Builder setTargetPath(String targetPath)
        {
            // Stores the argument as the scheme, not as the path; the path is set by setTargetUrl.
            final OapsParams _p = new OapsParams(params, 0);
            _p.setScheme(targetPath);
            return this;
        }

        /**
         * 来源渠道参数
         *
         * @param source the source
         * @return this builder
         */
        public Builder setSource(String source)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.setSource(source);
            return this;
        }

        /**
         * 是否展示通知
         *
         * @param showNoti the show noti
         * @return this builder
         */
        public Builder setShowNotification(int showNoti)
        {
            // Raw keys such as "showNoti", "tp", "adid" and "tag" are written with put rather than
            // a typed setter, so they stay in the map under these exact names.
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("showNoti", showNoti);
            return this;
        }

        /**
         * 透传字段
         *
         * @param transferStatData 透传数据
         * @return this builder
         */
        public Builder setTransferStatData(String transferStatData)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("transferStatData", transferStatData);
            return this;
        }

        /**
         * 页面类型 tp
         *
         * @param pagetype 整型
         * @return this builder
         */
        public Builder setPageType(int pagetype)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("tp", pagetype);
            return this;
        }

        /**
         * 时间戳
         *
         * @param timestamp the timestamp
         * @return this builder
         */
        public Builder setTimestamp(long timestamp)
        {
            // Stores whatever value is given; nothing here reads the clock.
            final CommonParams _c = new CommonParams(params, 0);
            _c.setTimestamp(timestamp);
            return this;
        }

        /**
         * 构建
         *
         * @return the launcher
         */
        public AppLauncher build()
        {
            // A builder without byte data still gets an empty ContentValues, matching what
            // launchWithCallback supplies.
            if(values==null)
            {
                values = new ContentValues();
            }
            // The params map is passed by reference, not copied, so builder calls made after
            // build() still change the launcher's parameters.
            return new AppLauncher(context,params,callback,values);
        }

        /**
         * 广告内容
         *
         * @param adcontent the adcontent
         * @return this builder
         */
        public Builder setAdContent(String adcontent)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("adcontent", adcontent);
            return this;
        }

        /**
         * 广告id
         *
         * @param adid the adid
         * @return this builder
         */
        public Builder setAdId(int adid)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("adid", adid);
            return this;
        }

        /**
         * 广告位
         *
         * @param adpos the adpos
         * @return this builder
         */
        public Builder setAdPos(String adpos)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("adpos", adpos);
            return this;
        }

        /**
         * 附加
         *
         * @param extra the extra
         * @return this builder
         */
        public Builder setExtra(String extra)
        {
            final CommonParams _c = new CommonParams(params, 0);
            _c.setExtra(extra);
            return this;
        }

        /**
         * 允许直接打开
         *
         * @return this builder
         */
        public Builder enableDirect()
        {
            // The direct flag is written twice, once through CommonParams and once through
            // ExtraParams, so both views of the map carry it.
            final CommonParams _c = new CommonParams(params, 0);
            _c.setDirect(true);
            final ExtraParams e = new ExtraParams(params);
            e.setDirectEnabled(true);
            return this;
        }

        /**
         * 包名参数，用于指定跳转包名
         *
         * @param packageName the package name
         * @return this builder
         */
        public Builder setPackageName(String packageName)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.setPackageName(packageName);
            return this;
        }

        /**
         * 回调
         *
         * @param callback the callback
         * @return this builder
         */
        public Builder setCallback(CursorMapper callback)
        {
            this.callback = callback;
            return this;
        }

        /**
         * 渠道包名
         *
         * @param channelPkg the channel pkg
         * @return this builder
         */
        public Builder setChannelPackage(String channelPkg)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("chpkg", channelPkg);
            return this;
        }

        /**
         * 客户端追踪id
         *
         * @param traceId the trace id
         * @return this builder
         */
        public Builder setClientTraceId(String traceId)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("clientTraceId", traceId);
            return this;
        }

        /**
         * 指定Context
         *
         * @param context the context
         * @return this builder
         */
        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        /**
         * byd数据，同时写入其签名
         *
         * @param byd the byd
         * @return this builder
         */
        public Builder setByteData(byte[] byd)
        {
            // Each call replaces values with a fresh object that holds only "byd", so bytes from
            // an earlier call are dropped, and build() keeps this object because it is non-null.
            this.values = new ContentValues();
            values.put("byd", byd);

            // The MD5 hex digest of the same bytes is stored as the signature in params, so the
            // bytes and their signature come from one call.
            final AltSignatureMapReader _m = new AltSignatureMapReader(params, 0);
            _m.setSignature(MetaDataUtils.md5Hex(byd));

            return this;
        }

        /**
         * 模式
         *
         * @param mode the mode
         * @return this builder
         */
        public Builder setMode(String mode)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.setMode(mode);
            return this;
        }

        /**
         * 批量注入外部参数
         *
         * @param pm the pm
         * @return this builder
         */
        public Builder putAllParams(Map<String,Object> pm)
        {
            // Same overwrite rule as addParams: entries in pm replace any existing keys.
            params.putAll(pm);
            return this;
        }

        /**
         * 来源
         *
         * @param from the from
         * @return this builder
         */
        public Builder setFrom(String from)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.setFrom(from);
            return this;
        }

        /**
         * 标签
         *
         * @param tag the tag
         * @return this builder
         */
        public Builder setTag(int tag)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("tag",tag);
            return this;
        }

        /**
         * 设置返回标志
         *
         * @return this builder
         */
        public Builder setBackFlag()
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.setBackFlag("1");
            return this;
        }

        /**
         * 目标端 host，如 mk，gc
         *
         * @param action the action
         * @return this builder
         */
        public Builder setAction(String action)
        {
            // The host set here is the platform that isSupported and isAvailable compare against
            // "gc", "mk" and "mk_op".
            final OapsParams _p = new OapsParams(params, 0);
            _p.setHost(action);
            return this;
        }

        /**
         * deeplink 参数
         *
         * @param deeplink the deeplink
         * @return this builder
         */
        public Builder setDeeplink(String deeplink)
        {
            final ExtraParams e = new ExtraParams(params);
            e.setDeeplink(deeplink);
            return this;
        }

        /**
         * md5
         *
         * @param md5 the md 5
         * @return this builder
         */
        public Builder setMd5(String md5)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("md5", md5);
            return this;
        }

        /**
         * 跳转链接
         *
         * @param url the url
         * @return this builder
         */
        public Builder setUrl(String url)
        {
            // Stored through PackageParams, which is separate from the scheme, host and path used
            // for routing.
            final PackageParams _p = new PackageParams(params, 0);
            _p.setUrl(url);
            return this;
        }

        /**
         * 事件id
         *
         * @param eventId the event id
         * @return this builder
         */
        public Builder setEventId(String eventId)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.setEventId(eventId);
            return this;
        }

        /**
         * 参数 p
         *
         * @param payload the p
         * @return this builder
         */
        public Builder setPayload(String payload)
        {
            final AppIdInjector _a = new AppIdInjector(params, 0);
            _a.put("p", payload);
            return this;
        }

        /**
         * 目标路径
         *
         * @param targetUrl the target path
         * @return this builder
         */
        public Builder setTargetUrl(String targetUrl)
        {
            // Despite the name, the argument is stored as the path, which launchInternal checks
            // against PathWhitelist on Q and above.
            final OapsParams _p = new OapsParams(params, 0);
            _p.setPath(targetUrl);
            return this;
        }

        /**
         * 来源app名称
         *
         * @param sourceAppName the source app name
         * @return this builder
         */
        public Builder setSourceAppName(String sourceAppName)
        {
            final CommonParams _c = new CommonParams(params, 0);
            _c.setSourceAppName(sourceAppName);
            return this;
        }

        /**
         * 加载方式
         *
         * @param type the launch type
         * @return this builder
         */
        public Builder setLaunchType(int type)
        {
            // The launch type is an int stored through TypeParams; no code in this class reads it
            // back.
            final TypeParams _t = new TypeParams(params, 0);
            _t.setLaunchType(type);
            return this;
        }

    }

}
