package app.data;

/**
 *
 * sdk的常量，包含所有版本信息等
 * 
 */
public final class SdkConstants {
	/**
	 * sdk包名
	 */
	public static final String PACKAGE_NAME = "com.fenrenia.oaps.sdk";

	/**
	 * 内部版本号
	 */
	public static final int VERSION_CODE = 340;

	/**
	 * 外部版本号
	 */
	public static final String VERSION_NAME = "3.4.0";

	/**
	 * 编译环境
	 */
	public static final String BUILD_TYPE = "release";

	/**
	 * 是否为debug模式
	 */
	public static final boolean DEBUG = false;

}
