/*
 * Tells whether the current time of day falls inside any slot in a JSON array of start and end
 * configs. The current time is formatted to HH:mm:ss and parsed back, which drops the date, so
 * only hours, minutes and seconds are compared with the slot bounds parsed by TimeUtil.parseTime.
 */
package timewindow;

import android.text.TextUtils;

import app.util.TimeUtil;

import com.heytap.mcs.config.ola.bean.TimeSlotConfigBean;
import com.heytap.mcs.utils.ListJsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeWindowChecker {

    public static boolean isInTimeWindow(String timeSlotJson) {
        try {
            long time = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            SimpleDateFormat sdf =  new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ymdString = sdf.format(cal.getTime());
            Date nowDate = sdf.parse(ymdString);
            if (!TextUtils.isEmpty(timeSlotJson)) {
                List<TimeSlotConfigBean> timeSlotConfigBeans = ListJsonUtils.fromJson(timeSlotJson,
                        ListJsonUtils.getListType(TimeSlotConfigBean.class));
                if (timeSlotConfigBeans != null && timeSlotConfigBeans.size() > 0) {
                    for (TimeSlotConfigBean timeSlotConfigBean : timeSlotConfigBeans) {
                        Date startTime = TimeUtil.parseTime(timeSlotConfigBean.getStartTime());
                        Date endTime = TimeUtil.parseTime(timeSlotConfigBean.getEndTime());
                        // A slot whose start or end fails to parse is skipped, not treated as a
                        // match.
                        if (startTime == null || endTime == null) {
                            continue;
                        }
                        // Both bounds are exclusive, so a current time equal to either bound does
                        // not count as inside.
                        if (nowDate.after(startTime) && nowDate.before(endTime)) {
                            return true;
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Also reached for empty JSON, an empty or null list, no matching slot, or a
        // ParseException.
        return false;
    }
}
