/*
 * Schedules a limited retry of a cloud-config update check after a failure. onCheckUpdate must run
 * first, because it stores the controller, the context and the device info, and builds the
 * parameter map that later reports reuse. A failure with a new tag starts one fixed-rate task on a
 * single thread. On each tick, under the instance lock, the task reads the network state; if
 * connected with retries left, it triggers the controller, spends one retry and cancels itself. A
 * new-tag failure that arrives with no retries left refills the counter and records a custom event
 * instead.
 */
package app.cloudconfig2

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.device.DeviceInfo
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class CustomRetryPolicy2(
  maxRetryCount: Int = 1,
  retryIntervalSeconds: Long = 30L
) : CloudConfigCallback {

  // 最大重试次数和重试间隔（秒）
  private var maxRetryCount = maxRetryCount
  private var retryIntervalSeconds = retryIntervalSeconds

  // 当前剩余的重试次数
  private var remainingRetries: Int

  // 网络是否已连接
  private var netConnected = false

  // 重试任务的 Future
  private var retryFuture: ScheduledFuture<*>? = null

  // 上次请求失败的标签，用于防止重复处理同一请求
  private var lastTagFail: String = ""

  // 定时任务调度器
  private var scheduledExecutorService: ScheduledExecutorService

  // 日志和设备信息
  private var cloudConfigCtrl: CloudConfigCtrl? = null
  private var context: Context? = null
  private var deviceInfo: DeviceInfo? = null
  private var params: MutableMap<String, String>? = null

  private val cLose_netService_tips = "网络处于关闭状态....重试失败"
  private val connect_netService_tips = "网络处于连接状态....重试失败"

  /**
   * For example, CustomRetryPolicy2(0, -5) ends up with 1 retry every 30 seconds, and the
   * one-thread pool keeps ticks from overlapping.
   */
  init {
    // 确保最大重试次数至少为1
    if (this.maxRetryCount <= 0) {
      this.maxRetryCount = 1
    }
    // 重试间隔无效时使用默认的30秒
    if (this.retryIntervalSeconds <= 0) {
      this.retryIntervalSeconds = 30L
    }

    // 初始化剩余重试次数
    remainingRetries = this.maxRetryCount
    // 初始化定时任务调度器
    scheduledExecutorService = Executors.newScheduledThreadPool(1)
  }

  // 获取重试间隔时间（毫秒）
  override fun getRetryTime(): Long {
    // The default of 30 seconds gives 30000.
    return retryIntervalSeconds * 1000
  }

  override fun onCheckUpdate(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: Map<String, String>) {
    // 保存当前上下文
    this.context = context
    // 保存 CloudConfigCtrl 实例，用于上报事件及打印日志
    this.cloudConfigCtrl = cloudConfigCtrl

    // 初始化设备信息
    deviceInfo = DeviceInfo(context)
    // 获取请求参数的可修改 Map
    val mutableMap = map.toMutableMap()
    // params holds the same copy that the next lines fill, so net_type and client_version go into
    // every later report, and the caller's map stays unchanged.
    params = mutableMap

    // 设置网络类型
    val netType = DeviceInfo.Z.g(context)
    mutableMap["net_type"] = netType
    mutableMap["client_version"] = "2.4.3.7"
  }

  // 取消当前的重试任务
  @Synchronized
  fun cancelRetryTask() {
    // 如果有计划的重试任务，取消它
    retryFuture?.let {
      cloudConfigCtrl?.u?.b("CustomPolicyTAG", "custom retry policy cancel Task")
      // cancel(true) may interrupt a running tick, and the reference is cleared only when cancel
      // returns true.
      val cancel = retryFuture?.cancel(true)
      if (cancel == true) {
        retryFuture = null
      }
    }
  }

  // 当请求失败时触发
  @Synchronized
  override fun onCheckUpdateFailed(tag: String) {
    // 如果这是新的请求失败，则启动重试任务
    if (lastTagFail != tag) {
      // The same tag arriving twice in a row starts retrying only once.
      lastTagFail = tag
      startRetryInterval()
    }
  }

  // 当网络状态改变时触发
  override fun onNetChanged() {
    // 默认实现，不执行任何操作
  }

  // 当重试成功时触发，重置剩余重试次数
  @Synchronized
  override fun onRetrySuccess() {
    remainingRetries = maxRetryCount
  }

  // 上报当前状态
  private fun reportState() {
    // This requires onCheckUpdate to have run; netConnected comes from the latest tick, so it is
    // false if no tick has run yet.
    cloudConfigCtrl?.recordCustomEvent(context!!, "10010", "10013", buildParams(if (netConnected) -10 else -9, "false", if (netConnected) connect_netService_tips else cLose_netService_tips))
  }

  // 开始重试间隔
  private fun startRetryInterval() {
    // With maxRetryCount 1, the first new-tag failure schedules a tick that spends the retry,
    // leaving 0; the next new-tag failure refills to 1 and reports instead of scheduling.
    if (remainingRetries > 0) {
      // 如果还有剩余的重试次数，开始新的重试任务
      if (retryFuture != null) {
        // Keeps at most one periodic task alive.
        cancelRetryTask()
      }
      retryFuture = scheduleRetryTask()
    } else {
      // 如果没有剩余的重试次数，重置并上报
      remainingRetries = maxRetryCount
      reportState()
    }
  }

  // 创建定时重试任务
  private fun scheduleRetryTask(): ScheduledFuture<*> {
    // The first tick comes one interval after scheduling, then one every interval; the lambda
    // locks the policy instance, so it cannot interleave with the synchronized callbacks.
    return scheduledExecutorService.scheduleAtFixedRate({ synchronized(this) {
      // 如果调度器已经关闭，直接返回
      if (scheduledExecutorService.isShutdown) return@scheduleAtFixedRate
      // 获取当前网络状态
      netConnected = deviceInfo!!.Q()

      if (Thread.currentThread().isInterrupted) {
        cloudConfigCtrl?.u?.b("CustomPolicyTAG", "custom retry policy exception")
        return@scheduleAtFixedRate
      }

      // While offline, the budget is refilled and the task keeps ticking until it sees a
      // connection.
      if (netConnected && remainingRetries > 0) {
        // 执行重试任务
        performRetry()
      } else {
        // 重置剩余重试次数
        remainingRetries = maxRetryCount
      }
    } }, retryIntervalSeconds, retryIntervalSeconds, TimeUnit.SECONDS)
  }

  // 执行重试任务
  private fun performRetry() {
    // 记录进入策略的日志
    cloudConfigCtrl?.u?.b("CustomPolicyTAG", "custom retry policy netState:$netConnected start")
    // Spending one retry and cancelling the task means each schedule triggers at most one retry.
    cloudConfigCtrl?.s(true)

    // 减少剩余重试次数
    remainingRetries--
    // 取消计划的重试任务
    cancelRetryTask()
  }

  // 构建上报的参数
  private fun buildParams(step: Int, isSuccess: String, errorMessage: String): Map<String, String> {
    // 获取当前已有的参数
    val mutableMap = params
    // 添加自定义参数
    mutableMap!!["time_stamp"] = System.currentTimeMillis().toString()
    // These keys are written into the shared params map, so they carry over into later reports;
    // toMap returns a snapshot copy.
    mutableMap["step"] = step.toString()
    mutableMap["is_success"] = isSuccess
    mutableMap["error_message"] = errorMessage

    // 返回新的参数映射
    return mutableMap.toMap()
  }
}
