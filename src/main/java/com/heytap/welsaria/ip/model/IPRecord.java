/*
 * Keeps one IPItem's recent connect outcomes as a bit history in state. Each update shifts the
 * bits left and sets the low bit on failure, so bit 0 is always the newest result. isMarkFail
 * reads this history against two limits. Equality and hash follow the item only, so a record is
 * found by ip and port whatever its state.
 */
package com.heytap.welsaria.ip.model;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

@Keep
public class IPRecord {
    IPItem ipItem;
    int state;

    public IPRecord(IPItem item, int state) {
        this.ipItem = item;
        this.state = state;
    }

    public static IPRecord of (IPItem item, boolean isSuccess) {
        // The first outcome becomes the whole history: 0 for success, 1 for failure.
        return new IPRecord(item, isSuccess? 0 : 1);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IPRecord ipRecord = (IPRecord) o;
        return ipItem == null ? ipRecord.ipItem == null : ipItem.equals(ipRecord.ipItem);
    }

    public IPItem getItem() {
        return ipItem;
    }

    @Override
    public int hashCode() {
        return ipItem == null ? 0 : ipItem.hashCode();
    }

    /**
     * Walks the bits from newest to oldest. It returns true as soon as limitSeqFailCount failures
     * appear in a row, otherwise when the total number of failures exceeds limitTotalFailCount.
     * For state 0b1011 with a total limit of 2 and a run limit of 3, the run reaches 2, resets,
     * and the total ends at 3 > 2, so the result is true.
     */
    public boolean isMarkFail(int limitTotalFailCount, int limitSeqFailCount) {
        int stateValue = this.state;
        int currentSeqFailCounter = 0;
        int markFailCounter = 0;


        while (stateValue != 0 ) {
            if ((stateValue & 1) == 1) {
                currentSeqFailCounter++;
                markFailCounter++;

                if (currentSeqFailCounter == limitSeqFailCount) {
                    return true;
                }
            } else {
                currentSeqFailCounter = 0;
            }
            // The unsigned shift brings in zeros, so the loop ends even when the top bit is set. A
            // signed shift would keep a negative value negative forever.
            stateValue = stateValue >>> 1;
        }

        return markFailCounter > limitTotalFailCount;
    }

    public boolean isSuccess() {
        // True only when no failure remains among the retained bits.
        return this.state == 0;
    }

    @Override
    public @NonNull String toString() {
        // The binary string shows the newest outcome as the rightmost digit. This requires ipItem
        // to be non-null.
        return "{" +
                "ip&port=" + ipItem.ip + ":" + ipItem.port +
                ", state=" + Integer.toBinaryString(state) +
                '}';
    }

    public void update(boolean isSuccess) {
        // After 32 updates the oldest outcomes fall off the top of the int.
        this.state = this.state << 1;
        if (!isSuccess) {
            this.state = this.state | 1;
        }
    }
}
