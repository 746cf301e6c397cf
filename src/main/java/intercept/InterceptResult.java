/*
 * Outcome of an interception. Code 0 means the call passes, any other code means it is blocked,
 * and an optional message describes the failure.
 */
package intercept;

public class InterceptResult {
    /**
     * 成功的返回码
     */
    public static final int SUCCESS_CODE = 0;
    /**
     * 成功的返回
     */
    public static final InterceptResult SUCCESS = new InterceptResult();
    /**
     * 返回码
     */
    public final int code;
    /**
     * 失败的具体信息 可以为空
     */
    public final String message;

    /**
     * 返回成功的结果
     */
    public InterceptResult() {
        this.code = SUCCESS_CODE;
        this.message = "";
    }

    public InterceptResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 获取返回码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取返回的信息
     */
    public String getMessage() {
        return message;
    }
    /**
     * 判断当前结果是否需要拦截
     */
    public boolean isBlocked() {
        // Any non-zero code blocks, negative ones included, while new InterceptResult(0, "x")
        // still counts as success.
        return this.code != SUCCESS_CODE;
    }
    @Override
    public String toString() {
        // new InterceptResult(1, "denied") prints InterceptResult{code=1, message='denied'}.
        return "InterceptResult{" + "code=" + code + ", message='" + message + '\'' + '}';
    }
}
