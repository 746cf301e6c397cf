/*
 * Bit-flag constants for entry types, each a distinct power of two from 1 to 4096, combined into
 * one int and split back into single flags by LiquidSettingSwitchManager.toEntryTypes.
 */
package com.heytap.mcs.liquid.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LiquidEntryFlags {
    int ENTRY_FLAG_1 = 1;
    int ENTRY_FLAG_2 = 1 << 1;
    int ENTRY_FLAG_4 = 1 << 2;
    int ENTRY_FLAG_8 = 1 << 3;
    int ENTRY_FLAG_16 = 1 << 4;
    @Deprecated
    int ENTRY_FLAG_32 = 1 << 5;
    @Deprecated
    int ENTRY_FLAG_64 = LiquidEntryFlags.ENTRY_FLAG_32 * 2;
    int ENTRY_FLAG_128 = LiquidEntryFlags.ENTRY_FLAG_64 * 2;
    int ENTRY_FLAG_256 = LiquidEntryFlags.ENTRY_FLAG_128 * 2;
    int ENTRY_FLAG_512 = LiquidEntryFlags.ENTRY_FLAG_256 * 2;
    int ENTRY_FLAG_1024 = LiquidEntryFlags.ENTRY_FLAG_512 * 2;
    int ENTRY_FLAG_2048 = LiquidEntryFlags.ENTRY_FLAG_1024 * 2;
    int ENTRY_FLAG_4096 = LiquidEntryFlags.ENTRY_FLAG_2048 * 2;
}
