/*
 * Chooses experiment settings for message ranking, top, circular and screen-on time gaps, and the
 * permission window, falling back to a ConfigManager value when the experiment source is off,
 * empty, unparsable or expired. Each strategy is exchanged with mKV as JSON text under its own
 * key. The save methods pass it to mKV.U, and the getters parse the string mKV.z returns with the
 * matching item class's parse method. Time-gap lookups try the Ola ExperimentConfigStore first
 * when new_ola_enable is set, then the per-type switch and stored JSON, then a ConfigManager
 * default. getMessageGroupId maps a message to one time-gap kind and returns that item's group id
 * or an empty string.
 */
package app.abtest;

import android.text.TextUtils;

import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import app.config7.ConfigManager;
import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AB config.
 */
public class ABConfig extends MmkvWrapper {
    public static final String CONFIG_FILE = "mmkv_com.heytap.mcs.ab.config";
    /**
     * Cached singleton, volatile so the unsynchronized first read in getInstance sees a fully
     * constructed object published by another thread.
     */
    public static volatile ABConfig instance;
    /**
     * Key for the rank strategy JSON; saveRankStrategy and getRankStrategy must use the same key.
     */
    public static final String RANK_STRATEGY_KEY = "rank_strategy";

    /**
     * The three time-gap keys are chosen by experiment type in saveTimeGapStrategy and
     * getTimeGapStrategyJson; each type has its own key, so saving one never replaces another.
     */
    public static final String TIME_GAP_STRATEGY_KEY = "time_gap_strategy";

    public static final String CIRCULAR_TIME_GAP_STRATEGY_KEY = "circular_time_gap_strategy";

    public static final String SCREEN_ON_TIME_GAP_STRATEGY_KEY = "screen_on_time_gap_strategy";

    public ABConfig() {
        super(CONFIG_FILE, 2);
    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read on the fast path, and
     * the re-check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static final ABConfig getInstance() {
        ABConfig temp = instance;
        if (temp == null) {
            synchronized (ABConfig.class) {
                temp = instance;
                if (temp == null) {
                    temp = new ABConfig();
                    instance = temp;
                }

            }
        }
        return temp;

    }

    /**
     * Returns the stored experiment only when useRankExperiment is true and the JSON under
     * RANK_STRATEGY_KEY is non-empty, parses with every field present and isExpired() is false.
     * Every other case, including malformed JSON, yields RankExperiment(reRank), where reRank
     * defaults to 0 and the group id is the literal defaultExpItemId.
     */
    public RankExperiment getRankStrategy() {
        //如果不使用abtest实验,返回上线时固定的降级值
        boolean enableBackup = ConfigManager.getInstance().getBooleanOrDefault("useRankExperiment", false);
        // Read before the branch because both the disabled path and the fall-through after a
        // failed experiment use it.
        int backupRank = ConfigManager.getInstance().getIntOrDefault("reRank", 0);
        if (!enableBackup) {
            return new RankExperiment(backupRank);
        } else {
            //需要使用实验
            try {
                // The empty default lets the isEmpty check skip parsing when mKV.z has nothing for
                // the key.
                String strategyJsonStr = mKV.z(RANK_STRATEGY_KEY, "");
                if (!TextUtils.isEmpty(strategyJsonStr)) {
                    JSONObject jsonObject = new JSONObject(strategyJsonStr);
                    RankExperiment item = RankExperiment.parse(jsonObject);
                    // parse returns null when any required field is missing, so both a partial
                    // strategy and an expired one fall through to the backup.
                    if (item != null && !item.isExpired()) {
                        // 组装排序数据
                        item = new RankExperiment(item.getExperimentId(), item.getGroupId(), item.getExpireTime(), item.getRank());
                        return item;
                    }
                }
            } catch (JSONException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.error(e);
                }
            }
        }
        return new RankExperiment(backupRank);
    }

    /**
     * 置顶消息排序
     */
    public TopRankExperiment getTopRank() {
        // No experiment path: the top rank always comes from the ConfigManager key topRank,
        // default 0.
        int backupRank = ConfigManager.getInstance().getIntOrDefault("topRank", 0);
        // 组装置顶排序数据
        return new TopRankExperiment(backupRank);
    }

    /**
     * data must be non-null; its toString() form is what getRankStrategy later hands to
     * RankExperiment.parse, so it needs the experimentParam.rerank layout.
     */
    public void saveRankStrategy(JSONObject data) {
        mKV.U(RANK_STRATEGY_KEY, data.toString());
    }

    /**
     * 按实验类型保存时间间隔策略
     */
    public void saveTimeGapStrategy(@ExperimentTypes.ExperimentType int type, JSONObject data) {
        // Types other than the three time-gap kinds fall to default, so nothing is saved for them.
        switch (type) {
            case ExperimentTypes.ExperimentType.TOP_TIME_GAP:
                mKV.U(TIME_GAP_STRATEGY_KEY, data.toString());
                break;
            case ExperimentTypes.ExperimentType.CIRCULAR_TIME_GAP:
                mKV.U(CIRCULAR_TIME_GAP_STRATEGY_KEY, data.toString());
                break;
            case ExperimentTypes.ExperimentType.SCREEN_ON_TIME_GAP:
                mKV.U(SCREEN_ON_TIME_GAP_STRATEGY_KEY, data.toString());
                break;
            default:
                break;
        }
    }

    public String getTimeGapStrategyJson(@ExperimentTypes.ExperimentType int type) {
        // 按实验类型读取保存的策略
        String abItemStrategyJsonStr = "";
        // An unknown type leaves the empty string, which getTimeGapExperiment treats as no stored
        // strategy.
        switch (type) {
            case ExperimentTypes.ExperimentType.TOP_TIME_GAP:
                abItemStrategyJsonStr = mKV.z(TIME_GAP_STRATEGY_KEY, "");
                break;
            case ExperimentTypes.ExperimentType.CIRCULAR_TIME_GAP:
                abItemStrategyJsonStr = mKV.z(CIRCULAR_TIME_GAP_STRATEGY_KEY, "");
                break;
            case ExperimentTypes.ExperimentType.SCREEN_ON_TIME_GAP:
                abItemStrategyJsonStr = mKV.z(SCREEN_ON_TIME_GAP_STRATEGY_KEY, "");
                break;
            default:
                break;
        }
        return abItemStrategyJsonStr;
    }

    /**
     * Resolution order: the Ola store if new_ola_enable is true, then the stored strategy if the
     * type's own switch is on, then a ConfigManager default. Example: with new_ola_enable false,
     * useTopTimeGapExperiment true and stored TOP_TIME_GAP JSON lacking experimentParam, parse
     * returns null and the result is built from KEY_SHOW_TOP_MESSAGE_DISPLAY_STYLE_GAP, default
     * 180.
     */
    public ExperimentItem getTimeGapExperiment(@ExperimentTypes.ExperimentType int type) {
        ExperimentItem olaItem = getOlaTimeGapExperiment(type);
        // Non-null whenever new_ola_enable is on and type is one of the three kinds, so the
        // switches and stored strategies below are then never consulted.
        if (olaItem != null) {
            return olaItem;
        }

        //先在策略中获取

        if (type == ExperimentTypes.ExperimentType.TOP_TIME_GAP) {
            //判断下开关
            boolean enableTopTimeGap = ConfigManager.getInstance().getBooleanOrDefault("useTopTimeGapExperiment", false);
            if (enableTopTimeGap) {
                try {
                    //在获取策略
                    String abItemStrategyJsonStr = getTimeGapStrategyJson(type);

                    if (!TextUtils.isEmpty(abItemStrategyJsonStr)) {
                        JSONObject jsonObject = new JSONObject(abItemStrategyJsonStr);
                        TopTimeGapExperiment tempTopTimeGap = TopTimeGapExperiment.parse(jsonObject);
                        if (tempTopTimeGap != null && !tempTopTimeGap.isExpired()) {
                            return tempTopTimeGap;
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
            // Reached for a disabled switch, empty or malformed JSON, a null parse result or an
            // expired strategy; the item has empty ids and Long.MAX_VALUE expiry.
            int defaultTopTimeGap = ConfigManager.getInstance().getIntOrDefault("KEY_SHOW_TOP_MESSAGE_DISPLAY_STYLE_GAP", 180);
            return new TopTimeGapExperiment(defaultTopTimeGap);
        } else if (type == ExperimentTypes.ExperimentType.CIRCULAR_TIME_GAP) {
            //判断下开关
            boolean enableTopTimeGap = ConfigManager.getInstance().getBooleanOrDefault("useTopCircularTimeGapExperiment", false);
            if (enableTopTimeGap) {
                try {
                    //在获取策略
                    String abItemStrategyJsonStr = getTimeGapStrategyJson(type);

                    if (!TextUtils.isEmpty(abItemStrategyJsonStr)) {
                        JSONObject jsonObject = new JSONObject(abItemStrategyJsonStr);
                        CircularTimeGapExperiment tempTGap = CircularTimeGapExperiment.parse(jsonObject);
                        if (tempTGap != null && !tempTGap.isExpired()) {
                            return tempTGap;
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
            // Circular default comes from loop_top_internal_time, 60 when unset.
            int defaultTopTimeGap = ConfigManager.getInstance().getIntOrDefault("loop_top_internal_time", 60);
            return new CircularTimeGapExperiment(defaultTopTimeGap);
        } else if (type == ExperimentTypes.ExperimentType.SCREEN_ON_TIME_GAP) {
            //判断下开关
            boolean enableTopTimeGap = ConfigManager.getInstance().getBooleanOrDefault("useScreenOnTimeGapExperiment", false);
            if (enableTopTimeGap) {
                try {
                    //在获取策略
                    String abItemStrategyJsonStr = getTimeGapStrategyJson(type);

                    if (!TextUtils.isEmpty(abItemStrategyJsonStr)) {
                        JSONObject jsonObject = new JSONObject(abItemStrategyJsonStr);
                        ScreenOnTimeGapExperiment tempTGap = ScreenOnTimeGapExperiment.parse(jsonObject);
                        if (tempTGap != null && !tempTGap.isExpired()) {
                            return tempTGap;
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
            // Screen-on default comes from key_screen_on_push_show_gap, 10 when unset.
            int defaultTopTimeGap = ConfigManager.getInstance().getIntOrDefault("key_screen_on_push_show_gap", 10);
            return new ScreenOnTimeGapExperiment(defaultTopTimeGap);
        }
        // Reached only for a type outside the three kinds; getMessageGroupId tolerates this null.
        return null;
    }

    /**
     * Returns null when new_ola_enable is false or the type is unknown. The store defaults 180, 60
     * and 10 match the ConfigManager fallbacks in getTimeGapExperiment, and the items built here
     * have empty ids.
     */
    public final ExperimentItem getOlaTimeGapExperiment(@ExperimentTypes.ExperimentType int type) {
        if (ConfigManager.getInstance().getBooleanOrDefault("new_ola_enable", false)) {
            if (type == ExperimentTypes.ExperimentType.TOP_TIME_GAP) {
                int time = ExperimentConfigStore.ConfigStoreHolder.getInstance().getIntData("top_message_time_gap", 180);
                return new TopTimeGapExperiment(time);
            } else if (type == ExperimentTypes.ExperimentType.CIRCULAR_TIME_GAP) {
                int time = ExperimentConfigStore.ConfigStoreHolder.getInstance().getIntData("circular_top_message_time_gap", 60);
                return new CircularTimeGapExperiment(time);
            } else if (type == ExperimentTypes.ExperimentType.SCREEN_ON_TIME_GAP) {
                int time = ExperimentConfigStore.ConfigStoreHolder.getInstance().getIntData("screen_on_message_time_gap", 10);
                return new ScreenOnTimeGapExperiment(time);
            }
        }
        return null;
    }

    /**
     * 权限窗口样式
     */
    public PermissionWindowExperiment getPermissionWindowStyle() {
        // Both sources use the key permission_window_style with default 1; new_ola_enable only
        // picks which store is asked.
        if (ConfigManager.getInstance().getBooleanOrDefault("new_ola_enable", false)) {
            int style = ExperimentConfigStore.ConfigStoreHolder.getInstance().getIntData("permission_window_style", 1);
            return new PermissionWindowExperiment(style);
        } else {
            int backupStyle = ConfigManager.getInstance().getIntOrDefault("permission_window_style", 1);
            return new PermissionWindowExperiment(backupStyle);
        }
    }

    /**
     * 通知栏拉起事件
     */
    public int getPullNotificationBarEvent() {
        // Unlike the time-gap and window-style getters, this and the two below read the Ola store
        // whether or not new_ola_enable is set; the default here is 0.
        return ExperimentConfigStore.ConfigStoreHolder.getInstance().getIntData("pull_notification_bar_event", 0);
    }

    /**
     * 拒绝按钮-文字内容
     */
    public String getPermissionRejectBtnText() {
        // Defaults to an empty string when the store has no value.
        return ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("permission_window_reject_btn_text", "");
    }

    /**
     * 拒绝按钮-文字颜色
     */
    public String getPermissionRejectBtnColor() {
        return ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("permission_window_reject_btn_color", "");
    }

    /**
     * 根据消息类型取得对应时间间隔实验的分组id
     */
    public String getMessageGroupId(final NotificationMessage2 message) {
        // message must be non-null. The checks run in order, so a message that is both copy mode
        // and content style is treated as circular. No matching kind, a null item or an empty
        // group id all give "". Ola and ConfigManager-default items carry an empty group id, so
        // only a parsed stored strategy yields a non-empty one.
        ExperimentItem item = null;
        if (message.isCopyMode()) {
            //周期消息
            item = ABConfig.getInstance().getTimeGapExperiment(ExperimentTypes.ExperimentType.CIRCULAR_TIME_GAP);
        } else if (message.isContentStyle()) {
            item = ABConfig.getInstance().getTimeGapExperiment(ExperimentTypes.ExperimentType.TOP_TIME_GAP);
        } else if (message.isOptionTypeThree()) {
            item = ABConfig.getInstance().getTimeGapExperiment(ExperimentTypes.ExperimentType.SCREEN_ON_TIME_GAP);
        }
        if (item != null) {
            if (!TextUtils.isEmpty(item.getGroupId())) {
                return item.getGroupId();
            }
        }
        return "";
    }
}
