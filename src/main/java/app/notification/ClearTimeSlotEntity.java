/*
 * Holds one clear time slot: startTime and endTime strings that Gson fills from same-named JSON
 * keys, an index and a Date. parseStartDate reads startTime as HH:mm:ss, stores the result in date
 * and returns it.
 */
package app.notification;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClearTimeSlotEntity {

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("endTime")
    private String endTime;

    /**
     * Without annotations, Gson still maps these non-transient fields under their own names.
     */
    public int index;
    public Date date;

    public String getEndTime() {
        return this.endTime;
    }

    public int getIndex() {
        return this.index;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public Date parseStartDate() {
        try {
            // Only a time of day is parsed, so '08:30:00' yields 08:30 on the epoch day in the
            // default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            this.date = simpleDateFormat.parse(this.startTime);
        } catch (ParseException e) {
            // On a parse failure date keeps whatever it held before, and that is what gets
            // returned.
            e.printStackTrace();
        }
        return this.date;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LocalNotificationClearTimeSlotEntity{startTime=");
        builder.append(this.startTime);
        builder.append(", endTime='");
        builder.append(this.endTime);
        builder.append('\'');
        builder.append(", index=");
        return builder.append(this.index).append('}').toString();
    }
}
