package app.push.dispatch;

/**
 * 消息转发结果回调接口
 */
public interface ResultCallback {
    /**
     * 消息转发完成回调
     *
     * @param requestID 请求ID
     * @param success   消息是否转发成功
     */
    public void onResult(String requestID, boolean success);

}
