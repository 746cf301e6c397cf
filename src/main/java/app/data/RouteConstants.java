/*
 * Holds shared string keys, source tags, page codes and page ids for building and routing launch
 * requests; the class declares only constants.
 */
package app.data;

/**
 * 路由常量
 * 
 * 
 */
public class RouteConstants {

	/**
	 * Kept as Base64 text, like the package names that MarketRouter and OapsVersionReader decode
	 * at run time.
	 */
	public static final String FIRST_ENCODED_VALUE = "Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI";
	public static final String SECOND_ENCODED_VALUE = "b3Bwby9sYXVuY2g=";
    public static final String CPD_PARAMS_KEY = "cpd_params";

    public static final String EXT_MODULE_KEY = "Ext-Module";
    public static final String ENTER_PARAMS_KEY = "enter_params";
	public static final String OUT_OPERATOR_TYPE_KEY = "out_operator_type";
	
	/**
	 * MarketRouter's proxy check compares with the literal "1", which equals VALUE_1, rather than
	 * this constant.
	 */
	public static final String VALUE_1 = "1";
	public static final String VALUE_2 = "2";
	

	public static final String SCHEME_KEY = "scheme";
	public static final String HOST_KEY = "host";
	public static final String PARAMS_KEY = "params";
	
	public static final String GB_KEY = "gb";
	public static final String PACKAGE_NAME_KEY = "pn";
	public static final String VERSION_CODE_KEY = "vc";
    
	
    public static final String SOFT_MARKET_SOURCE = "softmarket";
    public static final String SOURCE_MAIN_MENU = "market_mainmenu";
    public static final String SOURCE_APP_DETAIL = "market_appdetail";
    public static final String SOURCE_SEARCH_RESULT = "market_search_result";
    public static final String SOURCE_PRE_DOWNLOAD = "market_pre_download";
    public static final String SOURCE_LATEST_ACT = "market_latestact";
	
	
    public static final String OUT_MATCH_TYPE_KEY = "out_match_type";
    
	public static final String OUT_PID_KEY = "out_pid";
	public static final String OUT_PACKAGE_NAME_KEY = "out_package_name";
	public static final String OUT_APP_NAME_KEY = "out_app_name";
	public static final String OUT_OPERATOR_KEY = "out_operator";
	public static final String OUT_START_DOWNLOAD_KEY = "out_start_download";
	public static final String OUT_INTENT_FROM_KEY = "out_intent_from";
	
	public static final String ENTER_ID_KEY = "enter_id";
	
	public static final String URL_KEY = "url";

	
	// 页面代码
    
	public static final String CODE_5 = "5";
	public static final String CODE_6 = "6";
	public static final String CODE_7 = "7";

	
	// 页面 id
	public static final int PAGE_ID_4 = 1607;
	public static final int PAGE_ID_5 = 1608;
	public static final int PAGE_ID_6 = 1609;
	public static final int PAGE_ID_7 = 1610;
	public static final int PAGE_ID_8 = 1611;
	public static final int PAGE_ID_9 = 1612;
	
}
