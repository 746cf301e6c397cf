/*
 * Collects trace records from callers, queues them on one background thread and delivers them to a
 * trace service reached through a bound Android service. Each addTrace2 call builds a record on
 * the executor. addTraceInThread2 then filters and queues it, binds when there is no proxy, and
 * either waits for a batch or flushes at once through tryProxyAddTrace. The pending list, proxy,
 * binding flag and agent level are shared state changed from executor tasks, while TraceHandler
 * messages on the TraceUtil looper only post work back to that executor. An idle timer unbinds the
 * service, and repeated bind failures open a persisted time window during which records are
 * dropped.
 */
package com.oplus.utrace.sdk.internal

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.LruCache
import com.oplus.utrace.lib.IUTraceInterface
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.ServicePackages
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.sdk.PellaNorApp
import com.oplus.utrace.sdk.PellaNorContextV2
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.PrefsUtils
import com.oplus.utrace.utils.RateLimitedLogger
import com.oplus.utrace.utils.TraceUtil
import com.oplus.utrace.utils.addTask
import com.oplus.utrace.utils.utProcessName
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Trace记录管理类，主要处理以下任务：
 *
 * 1. Binder通讯（服务解绑、服务绑定、添加事件）
 * 2. Trace事件过滤、不符合条件返回不会记录
 * 3. Trace事件缓存
 */
object PellaNorManager {
  private const val TAG = "PellaNor.Sdk.Manager"

  /**
   * 无效的时间戳标志
   */
  private const val NO_TIMESTAMP = -1L

  /**
   * Used as the cleared value; insideExpTimeWindow treats any timestamp at or below it as meaning
   * no active exception window.
   */
  private const val ZERO_TIMESTAMP = 0L

  /**
   * SharedPreferences的异常时间戳Key
   */
  private const val EXCEPTION_TIMESTAMP_KEY = "exception_timestamp"

  /**
   * 异常次数的上限
   */
  private const val MAX_EXCEPTION_COUNT = 3

  /**
   * Each limiter gates its own set of warning-level logs; when its allow() does not pass, the same
   * lines go out at the lower level or not at all.
   */
  private val logLimiter = RateLimitedLogger()
  private val flushLimiter = RateLimitedLogger()

  /**
   * 当前异常时的时间戳
   */
  var exceptionTimestamp = NO_TIMESTAMP

  /**
   * 当前异常的次数
   */
  var exceptionCount = 0

  /**
   * 解绑定的消息
   */
  private const val MSG_UNBIND = 1

  /**
   * 批量添加Trace记录的消息
   */
  private const val MSG_ADD_TRACE_LIST = 2

  /**
   * 单条和批量方式都支持
   */
  private const val AGENT_LEVEL_BATCH = 3

  /**
   * 重试单条和批量方式
   */
  private const val AGENT_LEVEL_RETRY = 2

  /**
   * 只能单向方式
   */
  private const val AGENT_LEVEL_SINGLE = 1

  /**
   * Every shown read or write of pendingRecords runs in a task on this single thread, which keeps
   * list changes in order without a separate lock.
   */
  private val executor = Executors.newSingleThreadExecutor { Thread(it, TAG) }

  /**
   * Created on first use; its messages act as delayed timers, and handling them only queues work
   * back onto the executor.
   */
  private val handler: TraceHandler by lazy { TraceHandler(TraceUtil.getLooper()) }

  /**
   * 是否正在绑定，取值true或false
   */
  @Volatile
  private var binding = false

  /**
   * Non-null only after onProxyConnected has run and until the next unbindService;
   * addTraceInThread2 uses null here to choose between binding and sending.
   */
  @Volatile
  private var proxy: IUTraceInterface? = null

  /**
   * 最近一次绑定状态的描述
   */
  private var bindInfo = ""

  /**
   * 待添加Trace的事件列表
   */
  private val pendingRecords = LinkedList<UTraceRecordV2>()

  /**
   * 工作级别。>=AGENT_LEVEL_BATCH则表示单条和批量方式都支持
   */
  private var agentLevel = Int.MAX_VALUE

  /**
   * Span名称缓存（轻量方案）
   *
   * - [spanNames]: START时写入，其他状态时移除
   * - [spanNameCache]: 移除后写入的LRU缓存（容量32）
   */
  private val spanNames = ConcurrentHashMap<NodeID, String>()
  /**
   * Keeps names of the 32 most recently ended spans, so later records for the same NodeID still
   * get a name after spanNames dropped it.
   */
  private val spanNameCache = LruCache<NodeID, String>(32)

  /**
   * 缺省的lock，仅用于 spanName 缓存**读写**
   */
  private val lock = Any()

  /**
   * 返回true时该记录无需加入缓存
   */
  private val overflow = Overflow()

  /**
   * binding方式连接服务
   */
  private var serviceConnection: ServiceConnection = BindingConnection()

  /**
   * These callbacks arrive outside the executor, so each step that touches the pending list or
   * proxy is posted as a task; only bindInfo and the unbind timer are changed directly.
   */
  class BindingConnection : ServiceConnection {
    @SuppressLint("SimpleDateFormat")
    override fun onNullBinding(name: ComponentName?) {
      super.onNullBinding(name)
      bindInfo = "nullbinding:name=$name"
      executor.addTask {
        Logs.logm(TAG, "onNullBinding() 因异常或云控开关关闭逻辑导致UTraceService返回null (proc=${utProcessName(PellaNorApp.context)})")
        unbindService()

        // A null binding counts as one failure. The list is cleared only once the limit is reached
        // and a window starts, so earlier failures keep records for the next bind that
        // addTraceInThread2 starts.
        if (recordException()) {
          if (Logs.LoggerASwitch) {
            val records = mutableListOf<Any?>()
            for (record in pendingRecords) {
              records.add(record.block)
            }
            Logs.logme(TAG, "onNullBinding() clear mPendingRecords=$records")
          }

          pendingRecords.clear()
        }
      }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      Logs.logw(TAG, "onServiceConnected() name=$name service=$service proc=${utProcessName(PellaNorApp.context)}")
      bindInfo = "connected:name=$name"

      // 重置解绑消息
      scheduleUnbind()

      val iuti = IUTraceInterface.Stub.asInterface(service)
      executor.addTask {
        onProxyConnected(iuti)
      }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      Logs.logw(TAG, "onServiceDisconnected() proc=${utProcessName(PellaNorApp.context)}")
      bindInfo = "disconnected:name=$name"

      executor.addTask {
        unbindManager()
      }
    }

    companion object {
      private fun unbindManager() {
        unbindService()
      }

      /**
       * Resets agentLevel so each new connection first tries the batch call again. It then sends
       * everything queued while binding and empties the list whatever tryProxyAddTrace returned,
       * so a failed send loses those records.
       */
      private fun onProxyConnected(iuti: IUTraceInterface?) {
        proxy = iuti
        binding = false
        agentLevel = Int.MAX_VALUE
        scheduleUnbind()
        // 绑定成功，清除异常时间戳
        clearExceptionTimestamp()
        val rc = tryProxyAddTrace()
        if (Logs.LoggerASwitch) {
          val records = mutableListOf<Any?>()
          for (record in pendingRecords) {
            records.add(record.block)
          }
          Logs.logme(TAG, "onServiceConnected() tryProxyAddTrace2 returns $rc, clear mPendingRecords=$records")
        }
        pendingRecords.clear()
        // 当前已添加了事件，移除批量添加事件的消息
        handler.removeMessages(MSG_ADD_TRACE_LIST)
      }

    }
  }

  /**
   * 将Trace事件信息存放到缓存列表中，然后将Trace事件缓存列表发送至Trace服务
   */
  fun addTrace2(
    myCtx: PellaNorContextV2,
    startTime: Long,
    endTime: Long,
    status: UTraceRecordV2.Status,
    recordType: UTraceRecordV2.RecordType,
    statusCode: Int = 0,
    info: String = "",
    hasError: Int = UTraceRecordV2.StatusError.NO_ERROR.value,
    spanName: String? = null,
    tags: Map<String, String> = emptyMap(),
  ) {
    Logs.logme(TAG, "addTrace() myCtx=$myCtx status=$status hasError=$hasError recordType=$recordType info=$info statusCode=$statusCode startTime=$startTime endTime=$endTime spanName=$spanName")
    // 转到独立线程执行
    executor.addTask {
      runCatching {
        val item = UTraceRecordV2(
          myCtx.traceID,
          myCtx.current,
          myCtx.parent,
          resolveSpanName(myCtx, status, spanName),
          startTime,
          endTime,
          status.value,
          info,
          hasError,
          statusCode,
          recordType.value,
          myCtx.spanType,
          tags
        )
        addTraceInThread2(item)
      }.onFailure {
        Logs.loge(TAG, "addTrace error: ${it.message}", it)
      }
    }
  }

  /**
   * 当前未做任何处理
   */
  fun releaseTrace(traceID: String) {
  }

  /**
   * 在异常时间窗口内不绑定服务以及添加事件
   */
  @SuppressLint("SimpleDateFormat")
  private fun insideExpTimeWindow(): Boolean {
    // 第一次调用时， excpTimestamp为 NO_TIMESTAMP
    if (exceptionTimestamp == NO_TIMESTAMP) {
      val context = PellaNorApp.context
      if (null == context) {
        Logs.logm(TAG, "insideExpTimeWindow return false, context=null excpTS=$exceptionTimestamp")
        return false
      }

      exceptionTimestamp = PrefsUtils.getLong(context, EXCEPTION_TIMESTAMP_KEY)
    }

    // Any value at or below zero, including the 0 written by clearExceptionTimestamp, means no
    // window is active.
    if (exceptionTimestamp <= ZERO_TIMESTAMP) {
      Logs.logme(TAG, "insideExpTimeWindow return false, excpTS=$exceptionTimestamp")
      return false
    }

    val nowTime = System.currentTimeMillis()
    val expDay = FlowControlRegistry.exceptionWindowMillis()

    // Time is split into fixed windows of expDay millis. For example, with 86,400,000, a timestamp
    // of 100,000,000 is in window 1, so a now of 150,000,000 stays inside and 180,000,000 (window
    // 2) clears it.
    val nowTimeEXP = nowTime / expDay
    val excpTimeEXP = exceptionTimestamp / expDay
    // 已离开异常时间戳所在的窗口时，清除异常时间戳
    if (nowTime >= exceptionTimestamp && nowTimeEXP != excpTimeEXP) {
      clearExceptionTimestamp()
      return false
    }

    val s = "insideExpTimeWindow return true. nowTime:$nowTime,excpTS:$exceptionTimestamp,nowTimeEXP:$nowTimeEXP,expTimeEXP:$excpTimeEXP"
    Logs.logme(TAG, s)
    bindInfo = s
    return true
  }

  /**
   * 取消 异常时间窗口控 缓存
   */
  private fun clearExceptionTimestamp() {
    // Setting 0 rather than NO_TIMESTAMP avoids rereading preferences on the next check, since 0
    // already counts as no window.
    exceptionCount = 0
    exceptionTimestamp = 0
    PellaNorApp.context?.let { PrefsUtils.removeKey(it, EXCEPTION_TIMESTAMP_KEY) }
  }

  /**
   * 重置 ”解绑消息“
   */
  private fun scheduleUnbind() {
    // Removing first keeps only one pending unbind, so each call moves the deadline to 10 seconds
    // from now.
    handler.removeMessages(MSG_UNBIND)
    if (executor.isShutdown) {
      Logs.logw(TAG, "resetUnbindMessage() isShutdown=true")
    } else {
      handler.sendEmptyMessageDelayed(MSG_UNBIND, 10000)
    }
    Logs.logme(TAG, "resetUnbindMessage:Reset the MSG_UNBIND message")
  }

  /**
   * 根据Trace缓存发送开关和Trace事件过滤器过滤Trace事件，将满足条件的Trace事件放到缓存列表中
   */
  private fun addTraceInThread2(item: UTraceRecordV2) {
    val printDetail: Boolean
    if (Logs.LoggerASwitch) {
      Logs.logme(TAG, "addTraceInThread() proxy=$proxy isBinding=$binding record=$item")
      printDetail = false
    } else {
      printDetail = flushLimiter.allow()
    }
    if (printDetail) {
      Logs.logw(TAG, "addTraceInThread() proxy=$proxy isBinding=$binding bindInfo=$bindInfo record=$item mPendingRecords.size=${pendingRecords.size} mAgentLevel=$agentLevel")
    }
    // A record that Overflow reports as overflowing is dropped before it reaches the list.
    if (overflow.checkIfOverflow2(item)) {
      return
    }
    val pendingRecordsLimit = FlowControlRegistry.pendingRecordsLimit()

    // The list is capped by trimming after the add; with maxPending 100, the 101st record evicts
    // the oldest.
    pendingRecords.add(item)

    // 如果缓存列表超过了阈值，则删除最老的一条
    if (pendingRecords.size > pendingRecordsLimit.maxPending) {
      pendingRecords.removeFirst()
    }

    if (null == proxy) {
      // While a bind is in progress the record just waits in the list for onProxyConnected.
      if (binding) {
        return
      }

      // 处于异常时间窗口内时，不绑定服务并清空缓存列表
      if (insideExpTimeWindow()) {
        if (Logs.LoggerASwitch) {
          Logs.logme(TAG, "addTraceInThread() insideExpTimeWindow returns true. proc=${utProcessName(PellaNorApp.context)}")
          val records = mutableListOf<Any?>()
          for (record in pendingRecords) {
            records.add(record.block)
          }
          Logs.logme(TAG, "addTraceInThread() clear mPendingRecords=$records")
        } else if (printDetail) {
          Logs.logw(TAG, "addTraceInThread() insideExpTimeWindow=true. proc=${utProcessName(PellaNorApp.context)}")
        }

        pendingRecords.clear()
        return
      }

      // False means the executor is shut down or the failure limit was just reached, so the queued
      // records are discarded.
      if (!bindService()) {
        if (Logs.LoggerASwitch) {
          val records = mutableListOf<Any?>()
          for (record in pendingRecords) {
            records.add(record.block)
          }
          Logs.logme(TAG, "addTraceInThread() clear mPendingRecords=$records")
        }

        pendingRecords.clear()
      }

      // When bindService returns true, records stay queued until a connection arrives or a later
      // record tries binding again.
      return
    }

    // 当前工作正常，代理类不为空
    // 1. 重置解绑消息
    scheduleUnbind()
    // 2. 根据当前Trace积累数量处理批量缓存或批量发起添加
    Logs.logme(TAG, "addTraceInThread() mPendingRecords.size=${pendingRecords.size} mAgentLevel=$agentLevel")
    // With batchSize 10 at batch level, records 1 to 9 wait: the first arms a flush after
    // retryDelayMs, and the 10th sends all at once. Below batch level every record is sent as it
    // arrives.
    if (pendingRecords.size < pendingRecordsLimit.batchSize && agentLevel >= AGENT_LEVEL_BATCH) {
      if (pendingRecords.size == 1) {
        // 缓存列表是从空到非空的时候，添加一个延迟触发发送Trace缓存的事件
        if (executor.isShutdown) {
          Logs.logw(TAG, "addTraceInThread() isShutdown=true #1")
        } else {
          handler.sendEmptyMessageDelayed(MSG_ADD_TRACE_LIST, pendingRecordsLimit.retryDelayMs)
        }
      }

      return
    }

    // 缓存数量达到阈值时，立即批量添加事件
    Logs.logme(TAG, "addTraceInThread() tryProxyAddTrace2 invoke")
    val rc = tryProxyAddTrace()
    Logs.logme(TAG, "addTraceInThread tryProxyAddTrace2 returns $rc")
    handler.removeMessages(MSG_ADD_TRACE_LIST)
    // NEED_REBIND means no proxy or a failed per-record call. The connection is dropped and
    // rebuilt, and records are kept only while that rebind is underway.
    if (rc == AddTraceResult.NEED_REBIND) {
      // 需要重新绑定服务
      unbindService()
      if (!bindService()) {
        if (Logs.LoggerASwitch) {
          val records = mutableListOf<Any?>()
          for (record in pendingRecords) {
            records.add(record.block)
          }
          Logs.logme(TAG, "addTraceInThread() clear mPendingRecords=$records")
        }

        pendingRecords.clear()
      }

      return
    }
    // For OK, REJECT and NO_CACHE the list is emptied, so rejected records are not retried.
    if (Logs.LoggerASwitch) {
      val records = mutableListOf<Any?>()
      for (record in pendingRecords) {
        records.add(record.block)
      }
      Logs.logme(TAG, "addTraceInThread() clear mPendingRecords=$records")
    }

    pendingRecords.clear()
  }

  /**
   * 绑定Trace服务
   *
   * @return false表示绑定失败，调用方需清空缓存列表
   */
  private fun bindService(): Boolean {
    if (executor.isShutdown) {
      Logs.logw(TAG, "bindService() isShutdown=true")
      return false
    }
    val packages = ServicePackages.all
    val intentList = ArrayList<Intent>(packages.size)
    for (pkg in packages) {
      // One candidate intent per known package; the first whose service resolves is the one bound.
      intentList.add(Intent().setComponent(ComponentName(pkg, "com.oplus.utrace.core.PellaNorService")))
    }
    val it = intentList.firstOrNull { intent ->
      Logs.logme(TAG, "当前尝试解析的intent为 $intent")
      hasResolvableService(intent)
    }
    bindInfo = "binding:$it"
    if (null == it) {
      Logs.logw(TAG, "当前没有与之匹配的intent，开始记录当前时间戳")
      // No resolvable service counts as a failure. Records are kept until the limit is reached,
      // when false tells the caller to clear them.
      return !recordException()
    }
    Logs.logw(TAG, "当前满足条件的intent为 $it (version=1.4.25-69f924a-20241112-112351) context=${PellaNorApp.context}")
    var result = false
    runCatching {
      PellaNorApp.context?.let { context ->
        binding = true
        scheduleUnbind()
        if (!context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE)) {
          throw IllegalStateException("bindService returned false")
        }
      }
      result = true
    }.onFailure {
      binding = false
      // The bind threw or was refused, so the timeout set above is withdrawn.
      handler.removeMessages(MSG_UNBIND)
      Logs.loge(TAG, "bindService() exception=${it.message}", it)
      // A thrown or refused bind counts as one failure, under the same rule as an unresolvable
      // service.
      result = !recordException()
      bindInfo = "failure:$result|$it"
    }
    return result
  }

  /**
   * 解绑Trace服务
   */
  private fun unbindService() {
    Logs.logme(TAG, "unBindService()")
    bindInfo = "unbinding"
    handler.removeMessages(MSG_UNBIND)

    // Captured before the fields are reset, so the context unbind runs only when a bind was
    // started or a proxy exists, and a repeated call does not unbind again.
    val hasBinding = binding || proxy != null
    proxy = null
    binding = false
    if (hasBinding) {
      // 解绑。异常时只记录日志
      runCatching {
        PellaNorApp.context?.unbindService(serviceConnection)
      }.onFailure {
        Logs.loge(TAG, "unBindService() error: " + it.message + ".")
      }
    }
  }

  /**
   * 移除待处理的消息，解绑服务并关闭执行器
   */
  fun uninit2() {
    Logs.logw(TAG, "uninit()")
    // Timers are cleared first and the unbind is queued before shutdown(). Afterwards, the
    // isShutdown checks in bindService, scheduleUnbind, addTraceInThread2 and TraceHandler stop
    // new binds and timers.
    handler.removeMessages(MSG_UNBIND)
    handler.removeMessages(MSG_ADD_TRACE_LIST)
    executor.addTask {
      unbindService()
    }
    executor.shutdown()
  }

  /**
   * 将缓存列表发送至Trace服务：先尝试批量方式，不支持时逐条使用addTrace2，仍不支持时逐条使用addTrace
   *
   * @return OK 成功；REJECT 服务拒绝（SecurityException）；NEED_REBIND 代理类为空或Binder通讯异常；NO_CACHE 缓存列表为空
   */
  private fun tryProxyAddTrace(): AddTraceResult {
    val printDetail = logLimiter.allow()
    val traceProxy = proxy ?: run {
      if (printDetail) {
        Logs.logw(TAG, "tryProxyAddTrace2 proxy is null. return NEED_REBIND")
      } else {
        Logs.logme(TAG, "tryProxyAddTrace2 proxy is null. return NEED_REBIND")
      }
      return AddTraceResult.NEED_REBIND
    }
    if (pendingRecords.isEmpty()) {
      if (printDetail) {
        Logs.logw(TAG, "tryProxyAddTrace2 mPendingRecords is empty, return NO_CACHE")
      } else {
        Logs.logme(TAG, "tryProxyAddTrace2 mPendingRecords is empty, return NO_CACHE")
      }
      return AddTraceResult.NO_CACHE
    }

    // 检查当前工作级别
    if (agentLevel >= AGENT_LEVEL_BATCH) {
      runCatching {
        if (Logs.LoggerASwitch) {
          Logs.logme(TAG, "tryProxyAddTrace2 addTraces records=${pendingRecords.map { it.block }}")
        }
        val rc = traceProxy.addTraces(pendingRecords.map { it.jsonV2() })
        val s = "tryProxyAddTrace2 addTraces returns $rc"
        if (printDetail) {
          Logs.logw(TAG, s)
        } else {
          Logs.logme(TAG, s)
        }
        if (rc != 0) {
          return AddTraceResult.OK
        }
      }.onFailure {
        Logs.loge(TAG, "tryProxyAddTrace, addTraces: " + it.message)
        if (it is SecurityException) {
          return AddTraceResult.REJECT
        }
      }

      // 批量方式不可用，改为逐条添加
      agentLevel = AGENT_LEVEL_RETRY
    }

    // Inside the loop, a zero from addTrace2 drops the level to single, and that same record and
    // all later ones then go through the single path below.
    for (record in pendingRecords) {
      runCatching {
        if (agentLevel == AGENT_LEVEL_RETRY) {
          Logs.logme(TAG, "tryProxyAddTrace2 addTrace2 record=${record.block}")
          val rc = traceProxy.addTrace2(record.jsonV2())
          val s = "tryProxyAddTrace2 addTrace2 returns $rc"
          if (printDetail) {
            Logs.logw(TAG, s)
          } else {
            Logs.logme(TAG, s)
          }
          if (rc == 0) {
            agentLevel = AGENT_LEVEL_SINGLE
          }
        }
        if (agentLevel == AGENT_LEVEL_SINGLE) {
          // 单条方式只发送start、error、end三种类型的事件
          val record2 = when {
            record.eventRecordType == UTraceRecordV2.RecordType.START.value -> record
            record.eventRecordType == UTraceRecordV2.RecordType.ERROR.value -> record
            record.eventRecordType == UTraceRecordV2.RecordType.END.value -> record
            else -> null
          }
          if (record2 != null) {
            val s = "tryProxyAddTrace2 addTrace record=${record2.block}"
            if (printDetail) {
              Logs.logw(TAG, s)
            } else {
              Logs.logme(TAG, s)
            }
            traceProxy.addTrace(record2.json())
          }
        }
      }.onFailure {
        Logs.loge(TAG, "tryProxyAddTrace, addTraces: " + it.message)
        if (it is SecurityException) {
          return AddTraceResult.REJECT
        }
        return AddTraceResult.NEED_REBIND
      }
    }

    return AddTraceResult.OK
  }

  /**
   * 确定记录的spanName，并维护spanName缓存
   *
   * @return 包名，spanName非空时追加"(spanName)"
   */
  private fun resolveSpanName(myCtx: PellaNorContextV2, status: UTraceRecordV2.Status, spanName: String?): String {
    val id = myCtx.current
    // An explicit non-blank spanName wins; otherwise the live map and then the LRU are searched
    // for the span's earlier name.
    val name = if (!spanName.isNullOrBlank()) {
      spanName
    } else {
      synchronized(lock) {
        spanNames[id] ?: spanNameCache.get(id)
      }
    }
    // Example: with package app, START carrying load yields app(load) and stores load; a later END
    // without a name also yields app(load) and moves load into the LRU.
    var result = PellaNorApp.pkgName
    if (!name.isNullOrBlank()) {
      result = "$result($name)"
    }
    synchronized(lock) {
      if (status == UTraceRecordV2.Status.START) {
        if (!spanName.isNullOrBlank()) {
          spanNames[id] = spanName
        }
      } else {
        // Any non-START status ends the span in the live map, so the map holds only spans that
        // started and have not reported again.
        spanNames.remove(id)?.let { spanNameCache.put(id, it) }
      }
    }
    return result
  }

  /**
   * 添加Trace事件记录的代理方式
   */
  private enum class AddTraceResult {
    /**
     * 成功
     */
    OK,

    /**
     * 服务拒绝（SecurityException）
     */
    REJECT,

    TIMEOUT,

    /**
     * 需要重新绑定服务
     */
    NEED_REBIND,

    /**
     * 缓存列表为空
     */
    NO_CACHE
  }

  /**
   * 当前异常次数统计
   *
   * @return 异常次数是否已达到上限
   */
  @SuppressLint("SimpleDateFormat")
  private fun recordException(): Boolean {
    // The count stops at MAX_EXCEPTION_COUNT, so failures one and two return false. Every failure
    // from the third on restamps the window and returns true until clearExceptionTimestamp resets
    // the count.
    if (exceptionCount < MAX_EXCEPTION_COUNT) {
      exceptionCount++
    }
    Logs.logw(TAG, "setExcpTimestamp() excpCount=$exceptionCount")
    // 达到上限时更新时间戳，表示当前设备是有异常的
    if (exceptionCount >= MAX_EXCEPTION_COUNT) {
      exceptionTimestamp = System.currentTimeMillis()
      // Without a context the window still applies in memory but is not written to preferences.
      PellaNorApp.context?.let {
        Logs.logw(TAG, "setExcpTimestamp() excpTS=$exceptionTimestamp")
        PrefsUtils.putLong(it, EXCEPTION_TIMESTAMP_KEY, exceptionTimestamp)
      }
      return true
    }

    return false
  }

  /**
   * 检测serviceIntent的服务是否存在于当前版本的PackageManager中
   *
   * @return true存在；false不存在
   */
  private fun hasResolvableService(serviceIntent: Intent): Boolean {
    return PellaNorApp.context?.packageManager?.resolveService(serviceIntent, 0x4)?.serviceInfo != null
  }

  /**
   * Trace事件记录处理线程的消息
   */
  private class TraceHandler(looper: Looper) : Handler(looper) {
    /**
     * After shutdown, late timers are ignored so no work is posted to a closed executor.
     */
    override fun handleMessage(msg: Message) {
      if (executor.isShutdown) {
        Logs.logw(TAG, "handleMessage() isShutdown=true ignore msg=$msg")
        return
      }

      when (msg.what) {

        MSG_UNBIND -> {
          Logs.logme(TAG, "handleMessage: 触发了MSG_UNBIND消息")
          executor.addTask { unbindService() }
        }

        MSG_ADD_TRACE_LIST -> {
          executor.addTask { return@addTask flushPendingRecords() }
        }
      }
    }

    companion object {
      /**
       * Runs when the batch timer fires. The list is emptied whatever the result, so a NEED_REBIND
       * here drops the records without rebinding.
       */
      private fun flushPendingRecords() {
        // 批量添加事件
        val rc = tryProxyAddTrace()
        val records = mutableListOf<Any?>()
        for (record in pendingRecords) {
          records.add(record.block)
        }
        Logs.logme(TAG, "MSG_ADDTRACE_LIST tryProxyAddTrace2 returns $rc, clear mPendingRecords=$records")
        pendingRecords.clear()
      }
    }

  }
}
