/*
 * A minimal retry callback with a fixed 30-second retry time. It stores the controller given to
 * onCheckUpdate so that onCheckUpdateFailed can call it. It schedules no retry itself and does
 * nothing on network changes or retry success.
 */
package app.cloudconfig2

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class DefaultRetryPolicy2 @JvmOverloads constructor(maxRetryCount: Int = 1) : CloudConfigCallback {

  private var cloudConfigCtrl: CloudConfigCtrl? = null

  // 获取重试间隔时间（毫秒）
  override fun getRetryTime(): Long = 30000L

  // CloudConfigCallback 接口的方法实现
  override fun onCheckUpdate(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: Map<String, String>) {
    this.cloudConfigCtrl = cloudConfigCtrl
  }

  override fun onCheckUpdateFailed(tag: String) {
    // 请求发送失败打印日志
    cloudConfigCtrl?.u?.b("DefaultRetryPolicyTAG", "request failed.....default policy catch")
  }

  override fun onNetChanged() {
    // 网络状态发生变化的回调，当前为空实现
  }

  override fun onRetrySuccess() {
    // 重试成功的回调，当前为空实现
  }
}
