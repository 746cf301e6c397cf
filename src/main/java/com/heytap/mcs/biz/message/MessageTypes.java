/*
 * Holds two groups of int codes declared as constants inside annotation types, so the annotations
 * can mark int parameters, as MessageDealService does with ProcessAction.
 */
package com.heytap.mcs.biz.message;

public class MessageTypes {

    /**
     * The numbering skips 15, 16, 19 and 21.
     */
    public @interface MessageType {

        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
        int TYPE_4 = 4;
        int TYPE_5 = 5;
        int TYPE_6 = 6;
        int TYPE_7 = 7;
        int TYPE_8 = 8;
        int TYPE_9 = 9;
        int TYPE_10 = 10;
        int TYPE_11 = 11;
        int TYPE_12 = 12;
        int TYPE_13 = 13;
        int TYPE_14 = 14;
        int TYPE_17 = 17;
        int TYPE_18 = 18;
        int TYPE_20 = 20;
        int TYPE_22 = 22;
    }

    /**
     * Only 4 to 7, 12 to 14 and 17 have a case in MessageDealService.dispatchProcessLife, and the
     * other codes reach its default branch.
     */
    public @interface ProcessAction {
        int SYNC_STATUS = 4; // sync status
        int DEAL_TOP_DISPLAY = 5;
        int RESET_ALARMS = 6;
        int RUN_PENDING_TASK = 7;

        int CIRCULAR_TOP_DISPLAY = 12;
        int DISPATCH_PROCESS_LIFE = 13;
        int RANKING_TOP_DISPLAY = 14;
        int REFRESH_BROADCAST = 17;
        int ACTION_18 = 18;
        int ACTION_19 = 19;
        int ACTION_15 = 15;
        int ACTION_16 = 16;
        int ACTION_20 = 20;
    }
}
