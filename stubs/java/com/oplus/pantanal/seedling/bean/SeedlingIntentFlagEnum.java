// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum of the system's "seedling"
// card host: whether an intent starts or ends a card.
package com.oplus.pantanal.seedling.bean;

public enum SeedlingIntentFlagEnum {
    START,
    END
}
