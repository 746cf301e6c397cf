// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingHostEnum of the system's "seedling" card
// host: where a card is shown.
package com.oplus.pantanal.seedling.bean;

public enum SeedlingHostEnum {
    StatusBar,
    Notification,
    LockScreen
}
