package app.logging;

import android.content.Context;

public class UploadSwitch {
    public static volatile boolean uploadEnabled = false;

    /**
     * 设置上传开关
     *
     * @param context 上下文（未使用）
     * @param enabled 是否开启上传
     */
    public synchronized static void setUploadEnabled(Context context, boolean enabled) {
        // The flag is process-wide and stays false until this is called with true.
        uploadEnabled = enabled;
    }

    /**
     * 检查上传开关是否已经开启
     *
     * @param context 上下文（未使用）
     * @return 上传开关状态
     */
    public synchronized static boolean isUploadEnabled(Context context) {
        return uploadEnabled;
    }
}
