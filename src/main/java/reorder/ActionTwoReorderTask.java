/*
 * Action-two variant; only its log tag is defined here.
 */
package reorder;

/**
 * action二重排序
 */
public class ActionTwoReorderTask extends MessageReorderTask {
    @Override
    public String getTag() {
        return ActionTwoReorderTask.class.getSimpleName();
    }
}
