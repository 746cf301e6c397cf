package delayshow;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

/**
 * 延时显示通知消息队列
 */
public interface DelayShowQueue {

    /**
     * 检查延时队列
     *
     * @param context 上下文
     * @param isRetrieve 亮屏时为true
     */
    public void checkDelayShowList(Context context, boolean isRetrieve);


    /**
     * 初始化配置
     *
     * @param context 上下文
     */
    public void loadConfig(Context context);

    /**
     * 添加消息
     *
     * @param message 消息
     */
    public void addMessage(NotificationMessage2 message);

    /**
     * 队列是否已满
     *
     * @return 队列已满时返回true
     */
    public boolean isDelayShowFull();

    /**
     * 点灭屏延时显示队列大小
     *
     * @param delayShowSize 队列大小，仅在尚未设置时生效
     */
    public void setScreenOffSize(int delayShowSize);

}
