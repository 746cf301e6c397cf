/*
 * Runs a task that feeds a bound card from a task model. The task keeps its own copy of the model
 * and checks each incoming status against a state graph. Accepted statuses pass through
 * checkStatusLegality and then updateStatusModel, which merges them field by field into taskModel,
 * caches the result as JSON under the task name, and may restart the task. run() goes through
 * handleNewTask when pendingUpdate is set and through runTaskByType otherwise; both routes reach
 * taskListener, which calls the subclass's startTask and then onTaskStart. Card lifecycle
 * callbacks (show, size change, destroy) report statistics and can schedule delayed card refreshes
 * on a main-looper Handler.
 */
package app.liquid.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcs.liquid.card.manager.LiquidCardManagerFactory;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

import app.dispatch.MessageStore;
import app.log.McsLog;
import app.seedling.CardContentProvider;
import app.seedling.CardInfoProvider;
import app.seedling.LiquidTaskHandler;
import app.seedling.SeedlingCardListener;
import actions.ActionFactory;
import cache2.TaskCache;
import card.ActionConfig;
import androidx.annotation.NonNull;
import liquid.statistic.LiquidStatisticUtil;
import push.message.ActionInfoWrapper;
import state.ChainGraph;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static app.log.McsLog.debugLogTagged;
import static app.log.McsLog.debugTagged;
import static app.log.McsLog.isLogEnabled;
import static app.log.McsLog.isLogOrHLogEnabled;

public abstract class LiquidTask implements SeedlingCardListener {

	/**
	 * Log tag for most debug messages; a few messages are tagged with the task name instead.
	 */
	public static final String TAG = "b";

	public final String source;
	/**
	 * State graph used to validate incoming statuses; getState() reads it, while
	 * getCurrentStatus() reads the model, so the two can differ.
	 */
	public final ChainGraph stateController;
	/**
	 * Copy of the constructor's model; status merges, exit statuses and card ids are written into
	 * it, and it is what gets cached and sent to the card.
	 */
	public final LiquidTaskInfoModel taskModel;
	/**
	 * Bound card, assigned only while still null by bindCard or updateCardForName; while it is
	 * null, most card refreshes are skipped.
	 */
	public SeedlingCard seedlingCard;
	public Context context;
	public CardDataListener cardDataListener;
	/**
	 * Built in the constructor from the task's package name; onSizeChanged clears its selection
	 * for any size other than 9.
	 */
	public ActionConfig pushManager = null;
	public boolean started = false;
	/**
	 * Kept in step with the model's exit status by setExitStatus; EXIT_NONE means no exit has been
	 * recorded yet.
	 */
	@LiquidTaskInfoModel.TaskExitStatus
	public int exitStatus = ExitStatusFlag.EXIT_NONE;
	/**
	 * Initialized while the superclass fields are set up, before the subclass constructor body
	 * runs, so a subclass's getManagerType() must not depend on the subclass's own fields.
	 */
	public LiquidTaskHandler cardManager = LiquidCardManagerFactory.createManager(getManagerType());
	/**
	 * Handles both deferred refresh messages on the main looper and always reports the message as
	 * consumed.
	 */
	public final Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			int msgWhat = message.what;
			if (isLogOrHLogEnabled()) {
				debugLogTagged(TAG, "Callback , msgWhat:" + msgWhat);
			}
			// Checked before the switch so that, when the subclass allows exit, the model sent to
			// the card below already carries EXIT_DONE.
			if (isExitable()) {
				setExitStatus(ExitStatusFlag.EXIT_DONE);

			}
			switch (msgWhat) {
				case MessageWhat.MSG_DELAYED_CARD_UPDATE:
					// The delayed refresh is sent only if the card is still at size 7 when the
					// message fires; it addresses the instance id stored in the model, so it does
					// not need seedlingCard.
					if (cardSize == CardSizeFlag.SIZE_7) {
						cardManager.notifyTaskUpdate(context, false, taskModel.getServiceCardInstanceId(), taskModel);
					}
					break;
				case MessageWhat.MSG_CARD_UPDATE:
					if (seedlingCard != null) {
						cardManager.notifyTaskUpdate(context, false, seedlingCard.getServiceInstanceId(), taskModel);
					}
					break;
			}
			return true;
		}
	};
	/**
	 * Bound to the main looper, so messageCallback runs on the main thread whichever thread posts.
	 */
	public Handler handler = new Handler(Looper.getMainLooper(), messageCallback);
	/**
	 * Last size passed to onSizeChanged; it starts at 0, which onSizeChanged handles like SIZE_7.
	 * It is volatile so that writes from card callbacks are visible to the handler thread.
	 */
	@CardSizeFlag
	public volatile int cardSize = 0;
	/**
	 * 外部主动更新model
	 */
	public LiquidTaskInfoModel pendingModel;
	/**
	 * model是否更新
	 */
	public volatile boolean pendingUpdate = false;
	/**
	 * Ensures reportCardShow fires only on the first onShow of this task.
	 */
	public volatile boolean cardShown = false;
	/**
	 * Single start path: onTaskReady calls startTask and then onTaskStart. onTaskUpdate is
	 * ignored.
	 */
	public final TaskListener taskListener = new TaskListener() {
		@Override
		public void onTaskReady(LiquidTaskInfoModel model) {
			debugLogTagged(TAG, "onTask() -- will start .");
			startTask(model);
			onTaskStart(model);
		}

		@Override
		public void onTaskUpdate(LiquidTaskInfoModel model, int type) {

		}
	};

	/**
	 * Maps an exit code to a lowercase label. Codes without a case, such as 31, 32, 33, 36, 37 and
	 * 38, return "unknown".
	 */
	public static String describeExitCode(int subExitCode) {
		switch (subExitCode) {

			case TaskStatusCode.SUCCESS:
				return "success";

			case TaskStatusCode.MISSING_TRACE_ID:
				return "missing_trace_id";

			case TaskStatusCode.PACKAGE_NAME_VERIFY_FAILED:
				return "package_name_verify_failed";

			case TaskStatusCode.TOKEN_EXPIRED:
				return "token_expired";

			case TaskStatusCode.LOADING_TARGET_VERIFY_FAILED:
				return "loading_target_verify_failed";

			case TaskStatusCode.MISSING_TOKEN:
				return "missing_token";

			case TaskStatusCode.MISSING_TARGET_NAME:
				return "missing_target_name";

			case TaskStatusCode.ILLEGAL_LOADING_TYPE:
				return "illegal_loading_type";

			case TaskStatusCode.MISSING_PACKAGE_NAME:
				return "missing_package_name";

			case TaskStatusCode.BASE_INFO_MISSING:
				return "base_info_missing";

			case TaskStatusCode.HAS_SAME_NAMED_TASK:
				return "has_same_named_task";

			case TaskStatusCode.MISSING_CALLBACK:
				return "missing_callback";

			case TaskStatusCode.TRACE_ID_VERIFY_FAILED:
				return "trace_id_verify_failed";

			case TaskStatusCode.DUID_VERIFY_FAILED:
				return "duid_verify_failed";

			case TaskStatusCode.UID_VERIFY_FAILED:
				return "uid_verify_failed";

			case TaskStatusCode.LOADING_TYPE_FAILED:
				return "loading_type_failed";

			case TaskStatusCode.DESC_EMPTY:
				return "desc_empty";

			case TaskStatusCode.TITLE_EMPTY:
				return "title_empty";

			case TaskStatusCode.URL_ILLEGAL:
				return "url_illegal";

			case TaskStatusCode.ACTION_ILLEGAL:
				return "action_illegal";

			case TaskStatusCode.INIT_BASE_INFO_MISSING:
				return "init_base_info_missing";

			case TaskStatusCode.ILLEGAL_PERCENT:
				return "illegal_percent";

			case TaskStatusCode.NOT_IN_WHITE_LIST:
				return "not_in_white_list";

			case TaskStatusCode.SHOW_LIQUID_PANEL_FAILED:
				return "show_liquid_panel_failed";

			// Both jump-target codes share one label, so the two cannot be told apart from the
			// label.
			case TaskStatusCode.JUMP_TARGET_APP_ILLEGAL:
			case TaskStatusCode.JUMP_TARGET_APP_INVALID:
				return "jump_target_app_illegal";

			case TaskStatusCode.LIQUID_SWITCH_NOT_OPENED:
				return "liquid_switch_not_opened";

			case TaskStatusCode.FREQUENCY_LIMIT:
				return "frequency_limit";

			case TaskStatusCode.LIMITED_BY_HISTORY_TASK:
				return "limited_by_history_task_has_";

			case TaskStatusCode.NO_SUPPORT_LIQUID:
				return "no_support_liquid";

			case TaskStatusCode.TASK_COUNT_PER_APP_OVER_LIMIT:
				return "task_count_per_app_over_limit";

			case TaskStatusCode.APP_COUNT_OVER_LIMIT:
				return "app_count_over_limit";

			case TaskStatusCode.SWITCH_OF:
				return "switch_of";

			case TaskStatusCode.USER_CANCEL_CURRENT_CARD:
				return "user_cancel_current_card";

			case TaskStatusCode.TRACE_ID_INVALID:
				return "trace_id_invalid";

			case TaskStatusCode.STATUS_FLOW_ILLEGAL:
				return "status_flow_illegal";


			default:
				return "unknown";
		}
	}

	public String getTargetEntityName() {
		return taskModel.getTargetEntityName();
	}

	public int getExitStatus() {
		return exitStatus;
	}

	public String getPackageName() {
		return taskModel.getPackageName();
	}

	public LiquidTask(Context context, LiquidTaskInfoModel taskModel,
	                  ChainGraph stateController, String source) {
		this.context = context;
		// pendingModel starts from the same input as taskModel, so the pending branch of
		// runTaskByType has a model even if updateModel is never called.
		this.taskModel = LiquidTaskInfoModel.deepCloneModel(taskModel);
		this.pendingModel = LiquidTaskInfoModel.deepCloneModel(taskModel);
		this.stateController = stateController;
		// Built from the argument rather than the copy; both carry the same package name.
		pushManager = new ActionConfig(taskModel.getPackageName(), false);
		this.source = source;
	}

	public abstract int getCardType();

	public String getTraceId() {
		return taskModel.getTraceId();
	}

	public boolean isStarted() {
		return started;
	}

	public abstract boolean isExitable();

	public abstract boolean isDisplayable();

	/**
	 * Called by run() while pendingUpdate is set. If the graph is in a cancel state, the card is
	 * refreshed with the given model and a cancel is reported instead of starting the task. Unlike
	 * onNewStatusIncoming, this path leaves exitStatus unchanged.
	 */
	public void handleNewTask(LiquidTaskInfoModel taskModel) {
		if (isCancelStatus(getState())) {
			if (isLogOrHLogEnabled()) {
				debugLogTagged(TAG, "newStatusIncoming -- newTaskStatusCancel continue current status:" + getState());
			}
			if (seedlingCard != null) {
				cardManager.notifyTaskUpdate(context,
						false, seedlingCard.getServiceInstanceId(), taskModel);
			}
			notifyCancel(taskModel.getPackageName(), taskModel.getTraceId());
			return;
		}
		taskListener.onTaskReady(taskModel);
	}

	public abstract boolean isInFinishState();

	/**
	 * Compares the state graph's state, not the model's status, with 6.
	 */
	public boolean isCompleted() {
		return getState() == 6;
	}

	/**
	 * Times out when the last status update is more than 300000 ms (5 minutes) old, or when the
	 * task is more than 86400000 ms (24 hours) old. For example, an update 301000 ms ago times out
	 * even a brand-new task. Both comparisons are strict, so exactly 300000 ms does not time out.
	 */
	public boolean isTimeOut() {
		long updateGapTime = System.currentTimeMillis() - taskModel.getStatusUpdateTime();
		long createGapTime = System.currentTimeMillis() - taskModel.getTaskCreateTime();
		boolean t = updateGapTime > 5 * 60000 || createGapTime > 60000 * 60 * 24;
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "isTimeOut() = " + t + " -- updateGapTime:" + updateGapTime + " createGapTime:" + createGapTime);
		}
		return t;
	}

	/**
	 * Entry point for a pushed status. A legal status is merged unless the graph is in a cancel
	 * state. A status that fails validation ends the task through exitTask with
	 * STATUS_FLOW_ILLEGAL.
	 */
	public void onNewStatusIncoming(LiquidTaskInfoModel newStatusInfo, boolean forceUpdateCard) {
		int verifyCode = checkStatusLegality(newStatusInfo);
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "newStatusIncoming() status verifyCode :" + verifyCode);
		}
		if (verifyCode == TaskCodes.ResultCodes.SUCCESS) {
			if (isCancelStatus(getState())) {
				if (isLogOrHLogEnabled()) {
					debugLogTagged(TAG, "newStatusIncoming -- newTaskStatusCancel continue current status:" + getState());
				}
				// The card receives the incoming model, not taskModel, so it shows the values sent
				// with the cancel without merging them.
				if (seedlingCard != null) {
					cardManager.notifyTaskUpdate(context,
							false, seedlingCard.getServiceInstanceId(), newStatusInfo);
				}
				setExitStatus(5);
				notifyCancel(newStatusInfo.getPackageName(), newStatusInfo.getTraceId());
				return;
			}
			updateStatusModel(newStatusInfo, forceUpdateCard);
		} else if (verifyCode == TaskCodes.ResultCodes.FAILED) {
			exitTask(newStatusInfo, TaskStatusCode.STATUS_FLOW_ILLEGAL);
		}
	}

	/**
	 * Rejects a repeat of the current state once the task is in a finish state. Otherwise it
	 * accepts the status only when resolveState returns the incoming value unchanged. For example,
	 * if resolveState(3) returns 3 the result is SUCCESS; if it returns any other value, the
	 * result is FAILED.
	 */
	public int checkStatusLegality(LiquidTaskInfoModel newStatusInfo) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "newStatusLegally -- currentStatus -- " + getState()
					+ " newStatus:" + newStatusInfo.getCurrentStatus() + this);
		}
		if (stateController.getCurrentState() == newStatusInfo.getCurrentStatus() && isInFinishState()) {
			return TaskCodes.ResultCodes.FAILED;
		} else if (stateController.resolveState(newStatusInfo.getCurrentStatus()) == newStatusInfo.getCurrentStatus()) {
			return TaskCodes.ResultCodes.SUCCESS;
		}
		return TaskCodes.ResultCodes.FAILED;
	}

	public abstract boolean isCancelStatus(int state);

	/**
	 * Copies the task type from pendingModel. run() calls this last, so after each run taskModel's
	 * type follows the latest updateModel input.
	 */
	public final void syncTaskType() {
		if (pendingModel != null) {
			taskModel.setTaskType(pendingModel.getTaskType());
		}
	}

	public abstract void notifyCancel(String pkgName, String traceId);

	public abstract void exitTask(LiquidTaskInfoModel model, int extraCode);

	public abstract void reportCardState(String packageName, String traceId, int cardState);

	/**
	 * Binds a card whose name matches this task's name while no card is bound. The instance and
	 * service ids are written to the model for every match. The card object is kept only when its
	 * service id differs from the excluded value, so for that service seedlingCard stays null and
	 * later matches overwrite the ids again. The listener is notified in both cases.
	 */
	public void updateCardForName(@NonNull Context context,
	                              @NonNull SeedlingCard seedlingCard,
	                              @NonNull String name) {
		// Returning here also prevents an empty name from matching an empty task name.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		if (this.seedlingCard == null
				&& TextUtils.equals(name, taskModel.getLiquidTaskName())) {
			if (isLogOrHLogEnabled()) {
				debugLogTagged(getLiquidTaskName(), "onUpdateCardData() -- seedlingCard :"
						+ seedlingCard.toString());
			}
			taskModel.setServiceCardInstanceId(seedlingCard.getServiceInstanceId());
			taskModel.setServiceId(seedlingCard.getServiceId());

			// 该服务 id 的卡片不绑定到任务
			if (!seedlingCard.getServiceId().equals("268452013")) {
				this.seedlingCard = seedlingCard;
			}
			if (cardDataListener != null) {
				cardDataListener.onCardDataUpdated(name, seedlingCard);
			}
		}
	}

	/**
	 * The first card wins, and later calls are ignored. There is no name check or service filter,
	 * unlike updateCardForName.
	 */
	public void bindCard(SeedlingCard card) {
		if (seedlingCard == null) {
			seedlingCard = card;
			taskModel.setServiceCardInstanceId(card.getServiceInstanceId());
			taskModel.setServiceId(card.getServiceId());
		}
	}

	/**
	 * Calls startTask directly, bypassing taskListener, so onTaskStart is not invoked on a
	 * restart.
	 */
	public void restartTask() {
		startTask(taskModel);
	}


	/**
	 * Writes both the field and the model's copy; onDestroy and the cached JSON use the model's
	 * copy.
	 */
	public void setExitStatus(int exitStatus) {
		this.exitStatus = exitStatus;
		taskModel.setTaskExitStatus(exitStatus);
	}

	/**
	 * A pending task replays pendingModel as an incoming status with forceUpdateCard set, so the
	 * model is validated, merged and then started. An immediate task starts at once with
	 * taskModel. Any other type value does nothing.
	 */
	public final void runTaskByType() {
		@TaskTypeFlag final int taskType = taskModel.getTaskType();
		switch (taskType) {
			case TaskTypeFlag.TYPE_PENDING:// 延迟任务
				onNewStatusIncoming(pendingModel, true);
				break;
			case TaskTypeFlag.TYPE_IMMEDIATE:// 即时任务
				taskListener.onTaskReady(taskModel);
				break;
		}
	}

	@Override
	public void onCardUpdate(@NonNull Context context,
	                         @NonNull SeedlingCard seedlingCard, @NonNull Bundle bundle) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onUpdateCardData() -- seedlingCard :"
					+ seedlingCard.toString());
		}
	}

	public abstract void startTask(LiquidTaskInfoModel taskModel);

	/**
	 * While pendingUpdate is true, the task re-enters through handleNewTask with the current model
	 * instead of the type-based path. Only updateModel or setPendingUpdate change that flag.
	 */
	public void run() {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "run -- taskType :" + taskModel.getTaskType());
		}
		if (pendingUpdate) {
			handleNewTask(taskModel);
		} else {
			runTaskByType();
		}
		syncTaskType();
	}

	/**
	 * Stores a copy of newModel for the next pending run and clears pendingUpdate, so the next
	 * run() takes runTaskByType. It always returns true.
	 */
	public boolean updateModel(LiquidTaskInfoModel newModel) {
		pendingModel = LiquidTaskInfoModel.deepCloneModel(newModel);
		pendingUpdate = false;
		return true;
	}

	/**
	 * Returns the empty string when no card object is bound, even if updateCardForName already
	 * wrote a service id into the model.
	 */
	public String getServiceId() {
		String id = "";
		if (seedlingCard != null) {
			id = seedlingCard.getServiceId();
		}
		return id;
	}

	public abstract String getTaskName();

	public void setPendingUpdate(boolean pendingUpdate) {
		this.pendingUpdate = pendingUpdate;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	@Override
	public SeedlingCard getCard() {
		return seedlingCard;
	}

	public void setCardDataListener(CardDataListener cardDataListener) {
		this.cardDataListener = cardDataListener;
	}

	/**
	 * Merges rather than replaces. Actions are taken only if executable, and extInfo only along
	 * with a status change. Title, desc and countdown are taken only when non-empty, and percent
	 * only when it is within 0..100 and higher than the current value. The update time, task type
	 * and remote callback are always overwritten.
	 */
	public void updateStatusModel(LiquidTaskInfoModel newStatusInfo, boolean forceUpdateCard) {
		if (ActionFactory.isExecutable(context, newStatusInfo.getActionInfo())) {
			taskModel.setActionInfo(newStatusInfo.getActionInfo());
		}
		if (ActionFactory.isExecutable(context, newStatusInfo.getManagerActionInfo())) {
			taskModel.setManagerActionInfo(newStatusInfo.getManagerActionInfo());
		}
		// A repeated status keeps the old extInfo, even when the incoming extInfo differs.
		if (taskModel.getCurrentStatus() != newStatusInfo.getCurrentStatus()) {
			taskModel.setExtInfo(newStatusInfo.getExtInfo());
			taskModel.setCurrentStatus(newStatusInfo.getCurrentStatus());
		}
		if (!TextUtils.isEmpty(newStatusInfo.getTitle())) {
			taskModel.setTitle(newStatusInfo.getTitle());
		}
		if (!TextUtils.isEmpty(newStatusInfo.getDesc())) {
			taskModel.setDesc(newStatusInfo.getDesc());
		}
		// Progress never moves backward. With current 40: incoming 30 keeps 40, incoming 120 or -1
		// is ignored, and incoming 60 sets 60.
		if (newStatusInfo.getPercent() >= 0 && newStatusInfo.getPercent() <= 100) {
			if (taskModel.getPercent() < newStatusInfo.getPercent()){
				taskModel.setPercent(newStatusInfo.getPercent());
			}
		}
		// Refreshing this time restarts the 5-minute window checked by isTimeOut.
		taskModel.setStatusUpdateTime(System.currentTimeMillis());
		if (!TextUtils.isEmpty(newStatusInfo.getCountDown())) {
			taskModel.setCountDown(newStatusInfo.getCountDown());
		}


		taskModel.setTaskType(newStatusInfo.getTaskType());

		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "updateStatusModelInfoAndDisplayToLiquidCard remoteCallback:" + newStatusInfo.getRemoteCallback());
		}

		// Copied without any emptiness check, unlike title and desc.
		taskModel.setRemoteCallback(newStatusInfo.getRemoteCallback());

		// 将任务数据存入缓存
		TaskCache.Holder.INSTANCE.putString(taskModel.getLiquidTaskName(), taskModel.toJsonString());

		if (McsLog.logEnabled) {
			debugTagged(TAG, "updateStatusModelInfoAndDisplayToLiquidCard -- " + taskModel.toString());
		}
		// Only forced updates restart the task with the merged model; otherwise the merge is only
		// stored and cached.
		if (forceUpdateCard) {
			taskListener.onTaskReady(taskModel);
		}
	}

	public void onTaskStart(LiquidTaskInfoModel taskModel) {
	}

	public abstract void onTaskEnd();

	/**
	 * Pushes the current model to the card without changing any status. Card type 2 is addressed
	 * by service id and every other type by instance id. Returns false when no manager or no card
	 * is bound.
	 */
	public boolean cancelTask() {
		if (isLogEnabled()) {
			debugTagged(TAG, "cancelTask() --  begin");
		}
		if (cardManager != null && seedlingCard != null) {
			if (isLogOrHLogEnabled()) {
				debugLogTagged(TAG, "cancel task begin seedling id : instanceId:"
						+ seedlingCard.getServiceInstanceId() + " -- serviceId:" + seedlingCard.getServiceId());
			}

			if (getCardType() == 2) {
				cardManager.notifyTaskUpdate(context,
						false, seedlingCard.getServiceId(), taskModel);
			} else {
				cardManager.notifyTaskUpdate(context,
						false, seedlingCard.getServiceInstanceId(), taskModel);
			}
			return true;
		}
		return false;
	}

	public LiquidTaskInfoModel getTaskModel() {
		return taskModel;
	}

	/**
	 * 超时则通知卡片更新；超时且没有绑定卡片时返回 true
	 */
	public boolean checkTimeoutAndCancel() {
		boolean timeout = isTimeOut();
		if (timeout) {
			// Set before the card check, so exit status 3 is recorded whether true or false is
			// returned.
			setExitStatus(3);
			if (seedlingCard != null) {
				cardManager.notifyTaskUpdate(context, false, seedlingCard
						.getServiceInstanceId(), taskModel);
				return false;
			}
		}
		return timeout;
	}

	/**
	 * Default returns null; the result is passed to the statistic reports in onDestroy, onShow and
	 * onSizeChanged.
	 */
	public ConcurrentHashMap<String, DownloadLiquidTask> getDownloadTasks() {
		return null;
	}

	@Override
	public void onCardCreate(@NonNull Context context,
	                         @NonNull SeedlingCard seedlingCard) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(getLiquidTaskName(), "onCardCreate() -- seedlingCard :"
					+ seedlingCard.toString());
		}
	}

	public String getLiquidTaskName() {
		return taskModel.getLiquidTaskName();
	}

	public MessageStore getRemoteCallback() {
		return taskModel.getRemoteCallback();
	}

	public SeedlingCard getSeedlingCard() {
		return seedlingCard;
	}

	public CardDataListener getCardDataListener() {
		return cardDataListener;
	}

	/**
	 * Acts only for this task's card instance. If no exit has been recorded yet and the subclass
	 * allows exit, the status becomes 9 and the exit becomes EXIT_DONE. The model is then cached
	 * and the end of the card is reported.
	 */
	@Override
	public void onDestroy(@NonNull Context context,
	                      @NonNull SeedlingCard seedlingCard) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onDestroy() -- seedlingCard :"
					+ seedlingCard.getServiceInstanceId());
		}
		// Compares with the instance id stored in the model, so this works even when the card
		// object was never kept in seedlingCard.
		if (!TextUtils.equals(seedlingCard.getServiceInstanceId(), taskModel.getServiceCardInstanceId())) {
			if (isLogOrHLogEnabled()) {
				debugLogTagged(TAG, "onDestroy() -- liquidTaskInfoModel.getServiceCardInstanceId() :"
						+ taskModel);
			}
			return;
		}

		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "LiquidTask onDestroy() : exitStatus:" + exitStatus);
		}

		// An exit recorded earlier, such as 3 from a timeout, is kept and not overwritten here.
		if (taskModel.getTaskExitStatus() == ExitStatusFlag.EXIT_NONE) {
			if (isExitable()) {
				taskModel.setCurrentStatus(9);
				setExitStatus(ExitStatusFlag.EXIT_DONE);
			}
		}

		// 将任务数据存入缓存
		TaskCache.Holder.INSTANCE.putString(taskModel.getLiquidTaskName(), taskModel.toJsonString());

		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onDestroy() after cache model to kv:" + taskModel.toString());
		}

		LiquidStatisticUtil.reportCardEnd(context, this, getDownloadTasks(),cardSize);
		// A task in a finish state other than 6 is reported as canceled when its card is
		// destroyed.
		if (isInFinishState() && getState() != 6) {
			notifyCancel(taskModel.getPackageName(), taskModel.getTraceId());
		}
	}

	@Override
	public void onHide(@NonNull Context context,
	                   @NonNull SeedlingCard seedlingCard) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onShow() -- seedlingCard :"
					+ seedlingCard.toString());
		}
	}

	public int getState() {
		return stateController.getCurrentState();
	}

	public int getCurrentStatus() {
		return taskModel.getCurrentStatus();
	}

	/**
	 * Reports SIZE_UNKNOWN as the card state on every show, but sends the show statistic only once
	 * per task.
	 */
	@Override
	public void onShow(@NonNull Context context,
	                   @NonNull SeedlingCard seedlingCard) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onShow() -- seedlingCard :"
					+ seedlingCard.toString());
		}

		reportCardState(taskModel.getPackageName(), taskModel.getTraceId(), CardSizeFlag.SIZE_UNKNOWN);
		if (!cardShown) {
			cardShown = true;
			LiquidStatisticUtil.reportCardShow(context, this, getDownloadTasks(), cardSize, seedlingCard);
		}
	}

	public ActionConfig getPushManager() {
		return pushManager;
	}

	/**
	 * Wraps the trace id and package name with the fixed "button_click" tag.
	 */
	public CardInfoProvider buildClickEvent() {
		return ActionInfoWrapper.create(taskModel.getTraceId(), taskModel.getPackageName(), "button_click");
	}

	public abstract CardContentProvider getActionDelegate();

	/**
	 * Card type 3 uses the manager action, and other types use the regular action. The chosen
	 * action is copied with its tag replaced by "body_click". Returns null when the chosen action
	 * is missing.
	 */
	public CardInfoProvider getBodyClickAction() {
		CardInfoProvider actionInfo = null;
		ActionInfo tmpInfo;
		if (getCardType() == 3) {
			tmpInfo = taskModel.getManagerActionInfo();
		} else {
			tmpInfo = taskModel.getActionInfo();
		}
		if (tmpInfo != null) {
			actionInfo = new ActionInfoWrapper(new ActionInfo(tmpInfo.type, tmpInfo.activity, tmpInfo.url,
					"body_click", tmpInfo.packageName));
		}
		return actionInfo;
	}

	/**
	 * Ignores other card instances. In a finish state, size 9 cancels both pending refreshes,
	 * while size 7 or 0 restarts a 5000 ms delayed refresh. The new size is then stored and
	 * reported.
	 */
	@Override
	public void onSizeChanged(@NonNull Context context, @NonNull SeedlingCard card, @CardSizeFlag int oldSize,
	                          @CardSizeFlag int newSize) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onSizeChanged() -- seedlingCard :" + card.toString()
					+ " oldSize:" + oldSize + " newSize:" + newSize);
		}
		if (!TextUtils.equals(card.getServiceInstanceId(), taskModel.getServiceCardInstanceId())) {
			if (isLogOrHLogEnabled()) {
				debugLogTagged(TAG, "onSizeChanged() -- liquidTaskInfoModel.getServiceCardInstanceId() :"
						+ taskModel);
			}
			return;
		}
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onSizeChanged() -- stateController.currentState() "
					+ stateController.getCurrentState() + "inFinishState():" + isInFinishState());
		}
		//首先判断状态机的状态
		if (isInFinishState()) {
			if (isLogOrHLogEnabled()) {
				debugLogTagged(TAG, "onSizeChanged() -- in finish state will judge exit current seedlingCard .");
			}
			if (newSize == CardSizeFlag.SIZE_9) {
				if (handler.hasMessages(MessageWhat.MSG_DELAYED_CARD_UPDATE)) {
					handler.removeMessages(MessageWhat.MSG_DELAYED_CARD_UPDATE);
				}
				if (handler.hasMessages(MessageWhat.MSG_CARD_UPDATE)) {
					handler.removeMessages(MessageWhat.MSG_CARD_UPDATE);
				}
			} else if (newSize == CardSizeFlag.SIZE_7 || newSize == 0) {
				// Removing first keeps at most one delayed refresh, so repeated shrinks restart
				// the 5000 ms timer. For example, if the size goes to 7 and then to 0 within the
				// window, the message fires with cardSize 0 and messageCallback skips the update.
				if (handler.hasMessages(MessageWhat.MSG_DELAYED_CARD_UPDATE)) {
					handler.removeMessages(MessageWhat.MSG_DELAYED_CARD_UPDATE);
				}
				handler.sendEmptyMessageDelayed(MessageWhat.MSG_DELAYED_CARD_UPDATE, 5000L);
			}
		}

		if (newSize != CardSizeFlag.SIZE_9) {
			//尝试取消选中
			getPushManager().setSelected(false);
		}
		// Stored after scheduling, so the delayed callback checks the size set here.
		this.cardSize = newSize;
		reportCardState(taskModel.getPackageName(), taskModel.getTraceId(), cardSize);
		LiquidStatisticUtil.reportCardExpose(context, this, getDownloadTasks(),cardSize, card);
	}

	@Override
	public void onSubscribed(@NonNull Context context, @NonNull SeedlingCard seedlingCard) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onSubscribed() -- seedlingCard :"
					+ seedlingCard.toString());
		}
	}

	@Override
	public void onUnSubscribed(@NonNull Context context, @NonNull SeedlingCard seedlingCard) {
		if (isLogOrHLogEnabled()) {
			debugLogTagged(TAG, "onUnSubscribed() -- seedlingCard :"
					+ seedlingCard.toString());
		}
	}

	public abstract LiquidCardManagerFactory.ManagerType getManagerType();

	public TaskListener getTaskListener() {
		return taskListener;
	}

	/**
	 * Notified by updateCardForName on a match, with the task name as the route name.
	 */
	public interface CardDataListener {
		void onCardDataUpdated(String routeName, SeedlingCard seedlingCard);
	}

	public interface BatchTaskListener {

		void onTaskBatch(String remoteCallback, List<LiquidTaskInfoModel> taskModels);

		void onComplete();
	}

	/**
	 * onTaskReady is the start path used by handleNewTask, runTaskByType and forced status
	 * updates.
	 */
	public interface TaskListener {

		void onTaskReady(LiquidTaskInfoModel taskModel);

		void onTaskUpdate(LiquidTaskInfoModel taskModel, int updateType);
	}

	public void logUpdateTask(LiquidTaskInfoModel newComingInfoModel) {
		if (isLogEnabled()) {
			debugTagged(TAG, "doUpdateTask() -- newComingInfoModel :" + newComingInfoModel.toString());
		}
	}

	/**
	 * EXIT_NONE means no exit has been recorded; the handler and onDestroy set EXIT_DONE, and
	 * other exit values such as 3 and 5 are passed as plain numbers.
	 */
	public @interface ExitStatusFlag {
		int EXIT_NONE = -1;
		int EXIT_DONE = 1;
	}

	/**
	 * onSizeChanged acts specially on 9 and on 7 or 0; onShow reports SIZE_UNKNOWN.
	 */
	public @interface CardSizeFlag {
		int SIZE_UNKNOWN = -1;
		int SIZE_7 = 7;
		int SIZE_8 = 8;
		int SIZE_9 = 9;
	}

	/**
	 * Codes read by messageCallback; onSizeChanged schedules the delayed one and clears both on
	 * size 9.
	 */
	public @interface MessageWhat {
		int MSG_DELAYED_CARD_UPDATE = 4096;
		int MSG_CARD_UPDATE = 4097;
	}

	/**
	 * Exit reason codes labelled by describeExitCode. STATUS_FLOW_ILLEGAL is the only negative
	 * code and is what onNewStatusIncoming passes to exitTask for a rejected status.
	 */
	public @interface TaskStatusCode {
		int STATUS_FLOW_ILLEGAL = -2;
		int SUCCESS = 1;
		int MISSING_TRACE_ID = 2;
		int PACKAGE_NAME_VERIFY_FAILED = 3;
		int TOKEN_EXPIRED = 4;
		int LOADING_TARGET_VERIFY_FAILED = 5;
		int MISSING_TOKEN = 6;
		int MISSING_TARGET_NAME = 7;
		int ILLEGAL_LOADING_TYPE = 8;
		int MISSING_PACKAGE_NAME = 9;
		int BASE_INFO_MISSING = 10;
		int HAS_SAME_NAMED_TASK = 11;
		int MISSING_CALLBACK = 12;
		int TRACE_ID_VERIFY_FAILED = 13;
		int DUID_VERIFY_FAILED = 14;
		int UID_VERIFY_FAILED = 15;
		int LOADING_TYPE_FAILED = 16;
		int DESC_EMPTY = 17;
		int TITLE_EMPTY = 18;
		int URL_ILLEGAL = 19;
		int ACTION_ILLEGAL = 20;
		int INIT_BASE_INFO_MISSING = 21;
		int ILLEGAL_PERCENT = 22;
		int NOT_IN_WHITE_LIST = 23;
		int SHOW_LIQUID_PANEL_FAILED = 24;
		int JUMP_TARGET_APP_ILLEGAL = 25;
		int JUMP_TARGET_APP_INVALID = 26;
		int LIQUID_SWITCH_NOT_OPENED = 27;
		int FREQUENCY_LIMIT = 28;
		int LIMITED_BY_HISTORY_TASK = 29;
		int NO_SUPPORT_LIQUID = 30;
		int TASK_COUNT_OVER_LIMIT = 31;
		int SUBMIT_FREQUENCY_OVER_LIMIT = 32;
		int SUBMIT_RATE_OVER_LIMIT = 33;
		int TASK_COUNT_PER_APP_OVER_LIMIT = 34;
		int APP_COUNT_OVER_LIMIT = 35;
		int OTHER_LIMIT = 36;
		int SWITCH_OF = 39;
		int USER_CANCEL_CURRENT_CARD = 40;
		int TRACE_ID_INVALID = 41;

		/**
		 * Fills the gap between 36 and 39 in the outer codes.
		 */
		@interface ExtraStatusCode {
			int FUZZY_LIMIT = 37;
			int SAME_TYPE_LIMIT = 38;
		}
	}

	public @interface LoadingTypeFlag {
		int LOADING_TYPE_DEFAULT = 1;
	}

	/**
	 * Values switched on by runTaskByType; a value outside these two does nothing there.
	 */
	public @interface TaskTypeFlag {
		/**
		 * 即时任务
		 */
		int TYPE_IMMEDIATE = 0;

		/**
		 * 延迟任务
		 */
		int TYPE_PENDING = 1;
	}
}
