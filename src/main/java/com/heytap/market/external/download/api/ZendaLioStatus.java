/*
 * Enumerates download and install states, each with a fixed int index from -1 to 12, leaving no
 * constant at 6, 7, 9 or 10. valueOf(int) turns an index into a constant, toString turns a
 * constant's index into its name, and Gson reads and writes the SerializedName strings.
 */
package com.heytap.market.external.download.api;

import com.google.gson.annotations.SerializedName;

public enum ZendaLioStatus {
    @SerializedName("UNINITIALIZED")
    UNINITIALIZED(-1),
    @SerializedName("STARTED")
    STARTED(0),
    @SerializedName("PREPARE")
    PREPARE(1),
    @SerializedName("PAUSED")
    PAUSED(2),
    @SerializedName("FINISHED")
    FINISHED(3),
    @SerializedName("INSTALLING")
    INSTALLING(4),
    @SerializedName("INSTALLED")
    INSTALLED(5),
    @SerializedName("FAILED")
    FAILED(8),
    @SerializedName("UPDATE")
    UPDATE(11),
    @SerializedName("RESERVED")
    RESERVED(12);
    
    /**
     * Fixed per constant at construction, and the value that valueOf(int) and toString both switch
     * on.
     */
    private int index;

    ZendaLioStatus(int index) {
        this.index = index;
    }

    public int index() {
        return this.index;
    }

    /**
     * Overloads the generated valueOf(String). Unknown indexes, including -1 and the unused values
     * 6, 7, 9 and 10, map to UNINITIALIZED; for example, valueOf(9) gives UNINITIALIZED.
     */
    public static ZendaLioStatus valueOf(int index) {
        switch (index) {
            case 0:
                return STARTED;
            case 1:
                return PREPARE;
            case 2:
                return PAUSED;
            case 3:
                return FINISHED;
            case 4:
                return INSTALLING;
            case 5:
                return INSTALLED;
            case 8:
                return FAILED;
            case 11:
                return UPDATE;
            case 12:
                return RESERVED;
            default:
                return UNINITIALIZED;
        }
    }

    @Override // java.lang.Enum, java.lang.Object
    public String toString() {
        // Every index except -1 has its own case, so the default branch is taken for UNINITIALIZED
        // and returns its own name.
        switch (this.index) {
            case 0:
                return "STARTED";
            case 1:
                return "PREPARE";
            case 2:
                return "PAUSED";
            case 3:
                return "FINISHED";
            case 4:
                return "INSTALLING";
            case 5:
                return "INSTALLED";
            case 8:
                return "FAILED";
            case 11:
                return "UPDATE";
            case 12:
                return "RESERVED";
            default:
                return "UNINITIALIZED";
        }
    }
}
