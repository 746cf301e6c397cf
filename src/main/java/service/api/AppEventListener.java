package service.api;

import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;

/**
 * 应用事件监听器接口
 * 用于监听应用进入和退出事件
 */
public interface AppEventListener {

    /**
     * 应用进入时的回调
     * @param enterInfo 应用进入信息
     */
    void onAppEnter(OplusAppEnterInfo enterInfo);

    /**
     * 应用退出时的回调
     * @param exitInfo 应用退出信息
     */
    void onAppExit(OplusAppExitInfo exitInfo);
}
