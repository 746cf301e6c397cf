/*
 * Holds the string keys used to name request and result parameters. Each is a compile-time
 * constant, so Java inlines the value into callers, and callers built against an old value keep it
 * until they are recompiled. Several values are shared by more than one constant, so the keys are
 * not all unique.
 */
package app.data;

public class ParamKeys {
    /**
     * Short keys such as "p", "t", "m" and "g" are what reach the other side, so renaming a
     * constant is safe but changing its value is not.
     */
    public static final String ID = "id";
    public static final String FROM = "from";
    public static final String SOURCE = "src";
    public static final String PAGE = "p";
    public static final String PT = "pt";
    public static final String ACTION = "action";

    public static final String FTP = "ftp";
    public static final String RTP = "rtp";
    public static final String NAMES = "names";
    public static final String IDS = "ids";
    /**
     * Keys mix snake_case, camelCase and abbreviations; each must be matched exactly as written,
     * with case significant.
     */
    public static final String DT_CST = "dt_cst";
    public static final String TIMESTAMP = "ts";
    public static final String PARAMS = "params";
    public static final String TASK_TYPE = "tp";
    public static final String SRC_KEY = "src_key";
    public static final String DRT_TP = "drt_tp";
    public static final String CONTENT = "content";
    public static final String TAG = "tag";
    public static final String KW = "kw";
    public static final String MODE = "m";
    public static final String TOKEN = "token";
    public static final String GROUP = "g";
    public static final String APP_ID = "aid";
    public static final String TYPE = "t";
    public static final String CB = "cb";
    public static final String MESSAGE = "message";
    /**
     * NAME and NAME_1 both hold "name", so in one map they read and write the same entry.
     */
    public static final String NAME = "name";
    public static final String PRICE = "price";
    public static final String PACKAGE = "pk";
    public static final String SAT = "sat";
    public static final String SPE = "spe";
    public static final String CURRENCY = "currency";
    public static final String PRO_DESC = "pro_desc";
    public static final String PRO_NAME = "pro_name";
    public static final String PKG = "pkg";
    public static final String ADD = "add";
    public static final String ORIGIN_URI = "origin_uri";
    public static final String CALLER = "caller";
    public static final String ADT = "adt";

    public static final String HB = "hb";

    public static final String BYD = "byd";
    /**
     * USER and URL below both hold "u"; one parameter map cannot carry separate values for the
     * two.
     */
    public static final String USER = "u";
    public static final String SHOW_NOTI = "showNoti";
    public static final String SAFE_CALLER = "safe_caller";
    public static final String SUB_CALLER = "sub_caller";
    /**
     * AD and AD_SHORT below share the value "ad".
     */
    public static final String AD = "ad";
    public static final String DC = "dc";
    public static final String PRE_KW = "pre_kw";
    public static final String CKEY = "ckey";
    public static final String ENTER_MOD = "enterMod";
    public static final String ENTER_MOD2 = "enterMod2";
    public static final String DLD = "dld";
    /**
     * SESSION_ID maps to the short key "sid", not to its own name.
     */
    public static final String SESSION_ID = "sid";
    public static final String CODE = "code";
    public static final String PRELOAD_INSTANT= "preload_instant";
    public static final String ABK = "abk";
    public static final String BG = "bg";
    public static final String GOBACK = "goback";
    public static final String CHARGE = "charge";
    public static final String TRANSFER_STAT_DATA = "transferStatData";
    public static final String ENTER_ID = "enterId";
    public static final String BCB = "bcb";
    public static final String NAME_1 = "name";
    @Deprecated
    public static final String SGTP = "sgtp";
    public static final String SHARED_USER_ID = "sharedUserId";
    public static final String PRE_ENTER_MOD = "preEnterMod";
    public static final String PRE_ENTER_MOD2 = "preEnterMod2";
    public static final String PRE_ENTER_ID = "preEnterId";
    
    public static final String TRACE_ID = "traceId";
    
    /**
     * CHANNEL_SIGN is sent as "cs".
     */
    public static final String CHANNEL_SIGN = "cs";


    public static final String BLACKLIST_MATCH_TIME = "blackListMatchTime";
    
    /**
     * CLIENT_TRACE_ID matches the field that DownloadTimeoutManager.merge copies between download
     * records.
     */
    public static final String CLIENT_TRACE_ID = "clientTraceId";
    
    public static final String AD_POS = "adpos";

    public static final String AC = "ac";
    public static final String AD_CONTENT = "adcontent";

    public static final String TK_REF = "tk_ref";
    public static final String TK_CON = "tk_con";
    public static final String TK_ID = "tk_id";
    public static final String AD_TRACK_CONTENT = "adTrackContent";
    public static final String ATD = "atd";
    public static final String ACDD = "acdd";
    
    // Extra for module info
    public final static String EXT_MODULE = "Ext-Module";
    /**
     * VERSION_CODE and V_NAME use the prefixed values "v_code" and "v_name".
     */
    public static final String VERSION_CODE = "v_code";
    public static final String V_NAME = "v_name";

    public static final String BASE_PKG = "base_pkg";

    /**
     * INSTALL_URL and CHECK are two-letter keys, "iu" and "ck".
     */
    public static final String INSTALL_URL = "iu";
    public static final String CHECK = "ck";
    public static final String CLK_SCORE = "clk_score";
    
    public static final String REF = "ref";
    public static final String STYLE = "style";
    public static final String REF_TYPE = "ref_type";
    public static final String STYLE_ID = "style_id";
    public static final String STYLE_TYPE = "style_type";

    /**
     * Three numbered client-log keys, "cl1" to "cl3".
     */
    public static final String CLIENT_LOG_1 = "cl1";
    public static final String CLIENT_LOG_2 = "cl2";
    public static final String CLIENT_LOG_3 = "cl3";

    public static final String POINT = "point";

    public static final String PRE_CHANNEL_PKG = "preChannelPkg";
    public static final String CHPKG = "chpkg";
    
    public static final String DURL = "durl";
    public static final String SECRET = "secret";
    public static final String SIZE = "size";

    /**
     * MD5 and BYD_MD5 are distinct keys, "md5" and "byd_md5".
     */
    public static final String MD5 = "md5";
    public static final String VIDEO_ID = "vid";
    public static final String BYD_MD5 = "byd_md5";
	/**
	 * Same value as USER above.
	 */
	public static final String URL = "u";
    public static final String LONG_CLICK = "long_click";
    /**
     * CALLER_PKG uses "capkg", which differs from CALLER's "caller", so the two are not
     * interchangeable.
     */
    @Deprecated
	public static final String CALLER_PKG = "capkg";

	/**
	 * Same value as AD above.
	 */
	public  static final String AD_SHORT = "ad";
    public static final String ADID = "adid";

    /**
     * UID_FOR_PKG_LIST is camelCase while PKGS is plain "pkgs"; both must be matched exactly.
     */
    public static final String UID_FOR_PKG_LIST = "uidForPkgList";
    public static final String PKGS = "pkgs";
    
    public static final String PB = "pb";
    public static final String VIEWS = "views";
}
