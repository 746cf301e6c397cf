/*
 * Holds one app launch seen by the monitor, with its package, activity and launch time, plus an
 * exit time that stays zero until an exit for the same package is seen within the sticky window.
 * The manager keeps these briefly so that notification clicks reported after the launch can still
 * be paired with it and, once the exit is known, report both.
 */
package com.heytap.mcs.biz.appswitch.appmonitor;

public class StickyAppInfo {
    public String activityName;
    /**
     * Zero until updateStickyApps records an exit for this package.
     */
    public long exitTime;
    public String packageName;
    public long launchTime;

    public StickyAppInfo(String appPackageName, long launchTime, String activityName) {
        this.packageName = appPackageName;
        this.launchTime = launchTime;
        this.activityName = activityName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getExitTime() {
        return exitTime;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    /**
     * Counts as exited only when an exit was set after the launch, e.g. launch 1000 and exit 1800
     * is true, while exit 0 or exit 900 is false.
     */
    public boolean isExited() {
        return this.exitTime > 0 && this.exitTime > this.launchTime;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setPackageName(String appPackageName) {
        this.packageName = appPackageName;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    @Override
    public String toString() {
        return new StringBuilder("StickyAppInfo{appPackageName='").append(packageName)
                .append("', launchTime=").append(launchTime).append(", exitTime=").append(exitTime)
                .append(", activityName=").append(activityName).append('}').toString();
    }
}
