/*
 * Asks TaldalorHelper.checkGameStatus for a game's status and turns the ApiResult into one int,
 * logging its code, message and data first when logging is on. The status is read from the result
 * data only when the code is 0. Any other code gives 0, the same value as a missing status, so
 * callers cannot tell the two apart.
 */
package game.status;

import app.log.McsLog;
import app.result.ApiResult;
import taldalor.api.TaldalorHelper;
import service.api.GameStatusProvider;

import org.json.JSONObject;

/**
 * 游戏状态查询客户端
 * 提供游戏状态查询功能
 */
public class GameStatusClient implements GameStatusProvider {

    public static final String logTag = "a";// 日志标签
    public static final String statusKey = "status";// 状态码键
    public static final int successCode = 0;// 成功状态码
    public static final int defaultStatus = 0;// 默认状态码

    /**
     * 内部类实现单例模式
     */
    public static class InstanceHolder {
        public static final GameStatusClient INSTANCE = new GameStatusClient();

        public static GameStatusClient getInstance() {
            return INSTANCE;
        }
    }

    public GameStatusClient() {
    }

    /**
     * The holder class is loaded, and its instance built, on the first call here.
     */
    public static GameStatusClient getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 检查游戏状态
     * @param gamePkgName 游戏包名
     * @param token 令牌
     * @return 游戏状态，调用失败时返回0
     */
    @Override
    public int getGameStatus(String gamePkgName, String token) {
        ApiResult result = TaldalorHelper.checkGameStatus(gamePkgName, token);
        int resultCode = result.getCode();
        String resultMessage = result.getMessage();
        JSONObject data = result.getData();

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "getGameStatus, code: " + resultCode + ", message: " + resultMessage + ", data: " + data);
        }

        if (resultCode == successCode) {
            // optInt falls back to 0 when the key is absent or not a number, e.g. data
            // {"status":3} gives 3 and {} gives 0.
            return data.optInt(statusKey, defaultStatus);
        }
        return 0;
    }
}
