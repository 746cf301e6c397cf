/*
 * Action-one reorder variant; result building comes unchanged from MessageReorderTask.
 */
package reorder;

/**
 * action一重排序
 */
public class ActionOneReorderTask extends MessageReorderTask {
    @Override
    public String getTag() {
        // 日志tag沿用ActionTwoReorderTask的类名
        return ActionTwoReorderTask.class.getSimpleName();
    }
}
