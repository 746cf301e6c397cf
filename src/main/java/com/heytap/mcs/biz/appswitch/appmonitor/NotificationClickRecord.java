/*
 * Records one notification click for a target app: the message id, an optional message source, the
 * wall-clock click time set at construction, and a launch time that stays zero until the app is
 * seen to start. The monitor uses the two timestamps to decide whether a later launch or exit
 * still belongs to this click. Records sort by click time.
 */
package com.heytap.mcs.biz.appswitch.appmonitor;

import androidx.annotation.Keep;

import com.heytap.codec.omtt.OmttToStringHelper;

@Keep
public class NotificationClickRecord implements Comparable<NotificationClickRecord> {
    private long clickTime;
    private String messageId;
    private String messageSource;
    /**
     * Zero means no launch has been paired with this click yet; isLaunched and the exit window
     * check both rely on that.
     */
    private long launchTime;

    public NotificationClickRecord(String messageId) {
        this(messageId,null);
    }

    /**
     * The click time is stamped here from the system clock, so a record built long after the real
     * click measures its windows from construction time.
     */
    public NotificationClickRecord(String messageId, String messageSource) {
        this.messageId = messageId;
        this.messageSource = messageSource;
        this.clickTime = System.currentTimeMillis();
    }

    /**
     * Orders by click time alone, so in a TreeSet two records clicked in the same millisecond
     * count as duplicates and the second one is dropped.
     */
    @Override
    public int compareTo(NotificationClickRecord other) {
        return Long.compare(this.clickTime, other.clickTime);
    }

    public long getClickTime() {
        return clickTime;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageSource() {
        return messageSource;
    }

    public boolean isLaunched() {
        return launchTime > 0;
    }

    /**
     * Example: launchTime 5000, now 14000, window 10000 gives 9000 <= 10000, so the exit still
     * counts; the bound is inclusive.
     */
    public boolean isWithinExitMonitorTime(long currentTimeMillis, long monitorMillis) {
        return currentTimeMillis - launchTime <= monitorMillis;
    }

    /**
     * Same inclusive test measured from the click, e.g. click at 1000, launch seen at 11000 with a
     * 10000 window is still accepted.
     */
    public boolean isWithinLaunchMonitorTime(long currentTimeMillis, long monitorMillis) {
        return currentTimeMillis - clickTime <= monitorMillis;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageSource(String messageSource) {
        this.messageSource = messageSource;
    }

    @Override
    public String toString() {
        return OmttToStringHelper.appendAndBuild(new StringBuilder("NotificationClickRecord{messageId='").append(messageId)
                .append("', clickTime=").append(clickTime).append(", launchTime="), launchTime, '}');
    }
}
