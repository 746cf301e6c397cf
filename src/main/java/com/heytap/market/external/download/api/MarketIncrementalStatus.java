/*
 * Enumerates incremental-download states, each tied to a fixed int index. valueOf(int) maps an
 * index back to a constant, and toString gives a name for each index. Gson uses the SerializedName
 * values when converting to and from JSON.
 */
package com.heytap.market.external.download.api;

import com.google.gson.annotations.SerializedName;

/**
 * Indexes sit at -1000 and 1000 to 1005, outside the ZendaLioStatus range of -1 to 12, so
 * the two sets never share a number.
 */
public enum MarketIncrementalStatus {
    @SerializedName("INC_UNINITIALIZED")
    INC_UNINITIALIZED(-1000),
    @SerializedName("INC_PREPARE")
    INC_PREPARE(1000),
    @SerializedName("INC_STARTED")
    INC_STARTED(1001),
    @SerializedName("INC_PAUSED")
    INC_PAUSED(1002),
    @SerializedName("INC_FINISHED")
    INC_FINISHED(1003),
    @SerializedName("INC_FULLY_LOADED")
    INC_FULLY_LOADED(1004),
    @SerializedName("FAILED")
    INC_FAILED(1005);
    
    /**
     * Fixed per constant at construction, and the value that valueOf(int) and toString both switch
     * on.
     */
    private int index;

    MarketIncrementalStatus(int index) {
        this.index = index;
    }

    public int index() {
        return this.index;
    }

    /**
     * Overloads the generated valueOf(String). Any index outside 1000 to 1005, including -1000,
     * falls back to INC_UNINITIALIZED; for example, valueOf(7) returns INC_UNINITIALIZED.
     */
    public static MarketIncrementalStatus valueOf(int index) {
        if (index == 1000) {
            return INC_PREPARE;
        }
        if (index == 1001) {
            return INC_STARTED;
        }
        if (index == 1002) {
            return INC_PAUSED;
        }
        if (index == 1003) {
            return INC_FINISHED;
        }
        if (index != 1004) {
            return index != 1005 ? INC_UNINITIALIZED : INC_FAILED;
        }
        return INC_FULLY_LOADED;
    }

    @Override // java.lang.Enum, java.lang.Object
    public String toString() {
        // The text is picked by index rather than by name(), and each constant's own index yields
        // the text of its constant name.
        int i = this.index;
        if (i == -1000) {
            return "INC_UNINITIALIZED";
        }
        if (i == 1000) {
            return "INC_PREPARE";
        }
        if (i == 1001) {
            return "INC_STARTED";
        }
        if (i == 1002) {
            return "INC_PAUSED";
        }
        if (i == 1003) {
            return "INC_FINISHED";
        }
        if (i != 1004) {
            return i != 1005 ? "UNINITIALIZED" : "INC_FAILED";
        }
        return "INC_FULLY_LOADED";
    }
}
