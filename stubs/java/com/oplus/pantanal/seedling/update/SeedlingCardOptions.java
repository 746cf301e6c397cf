// Stand-in for com.oplus.pantanal.seedling.update.SeedlingCardOptions of the system's "seedling"
// card host: where and how a card shows.
package com.oplus.pantanal.seedling.update;

import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum;
import com.oplus.pantanal.seedling.bean.PanelActionEnum;
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;

import java.util.Map;

public class SeedlingCardOptions {
    private Map<SeedlingHostEnum, Boolean> showHostMap;
    private Map<SeedlingHostEnum, Boolean> lockScreenShowHostMap;
    private String dataSourcePkgName;
    private Map<PanelActionEnum, CancelPanelActionConfigEnum> panelActionConfigMap;
    private int remindType;
    private boolean milestone;
    private Integer grade;

    public void setShowHostMap(Map<SeedlingHostEnum, Boolean> showHostMap) {
        this.showHostMap = showHostMap;
    }

    public void setLockScreenShowHostMap(Map<SeedlingHostEnum, Boolean> lockScreenShowHostMap) {
        this.lockScreenShowHostMap = lockScreenShowHostMap;
    }

    public void setDataSourcePkgName(String dataSourcePkgName) {
        this.dataSourcePkgName = dataSourcePkgName;
    }

    public void setPanelActionConfigMap(Map<PanelActionEnum, CancelPanelActionConfigEnum> panelActionConfigMap) {
        this.panelActionConfigMap = panelActionConfigMap;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
    }

    public boolean isMilestone() {
        return milestone;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    @Override
    public String toString() {
        return "SeedlingCardOptions{showHostMap=" + showHostMap + ", lockScreenShowHostMap=" + lockScreenShowHostMap
                + ", dataSourcePkgName=" + dataSourcePkgName + ", panelActionConfigMap=" + panelActionConfigMap
                + ", remindType=" + remindType + ", milestone=" + milestone + ", grade=" + grade + "}";
    }
}
