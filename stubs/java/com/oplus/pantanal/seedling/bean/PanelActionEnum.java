// Stand-in for com.oplus.pantanal.seedling.bean.PanelActionEnum of the system's "seedling" card
// host: a user action on the panel that shows the card.
package com.oplus.pantanal.seedling.bean;

public enum PanelActionEnum {
    PANEL_SLIDE
}
