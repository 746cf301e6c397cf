/*
 * Maps each card kind to the shared handler instance that shows liquid tasks of that kind. No new
 * objects are created here.
 */
package com.heytap.mcs.liquid.card.manager;

import app.seedling.LiquidTaskHandler;
import seedling.DownloadCardSeedling;
import seedling.DownloadSwitchSeedling;
import seedling.SeedlingService;

/**
 * Picks the card manager that shows a liquid task of each kind.
 */
public class LiquidCardManagerFactory {

    public enum ManagerType {
        DOWNLOAD_CARD,
        DOWNLOAD_SWITCH,
        GAME_COUNTDOWN
    }

    public static LiquidTaskHandler createManager(ManagerType type) {
        switch (type) {
            case DOWNLOAD_CARD:
                return DownloadCardSeedling.getInstance();
            case DOWNLOAD_SWITCH:
                return DownloadSwitchSeedling.getInstance();
            // GAME_COUNTDOWN, and any other value, falls through to SeedlingService. A null type
            // throws NullPointerException at the switch.
            default:
                return SeedlingService.getInstance();
        }
    }
}
