package app.data;

import android.content.Context;

import java.util.Map;

/**
 * 启动android组件接口
 * 
 */
public interface IntentLauncher {

	/**
	 * @param context 上下文
	 * @param remoteMap 远程请求参数
	 * @return 是否启动
	 */
	boolean tryLaunch(final Context context, final Map<String, Object> remoteMap);

	/**
	 * @param context 上下文
	 * @param remoteMap 远程请求参数
	 * @return 是否启动
	 */
	boolean tryLaunchLegacy(final Context context, final Map<String, Object> remoteMap);
}
