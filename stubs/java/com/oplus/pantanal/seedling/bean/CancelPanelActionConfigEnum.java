// Stand-in for com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum of the system's
// "seedling" card host: what a panel action does to the card.
package com.oplus.pantanal.seedling.bean;

public enum CancelPanelActionConfigEnum {
    Retract
}
