/*
 * Serves the current time from a shared, replaceable java.time Clock held in clock, so time can be
 * pinned. setFixedTime freezes it, and resetClock restores the system clock. currentMillis, getNow
 * and clock2 read it, creating a system clock on first use when unset.
 */
package com.heytap.common.util

import android.os.Build
import androidx.annotation.RequiresApi
import java.time.Clock
import java.time.LocalDateTime
import java.time.ZoneId

object MockableClock {

    @JvmField var clock: Any? = null

    /**
     * If clock is unset, the first call installs a system clock but returns
     * System.currentTimeMillis(). Later calls read the Clock.
     */
    fun currentMillis(): Long {
        return if (clock != null && clock is Clock) {
            (clock as Clock).millis()
        } else {
            initClock()
            System.currentTimeMillis()
        }
    }

    fun initClock() {
        if (clock == null) {
            synchronized(MockableClock::class.java) {
                // The second null check under the lock stops concurrent first callers from each
                // installing a clock.
                if (clock == null) clock = Clock.systemDefaultZone()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun setFixedTime(date: LocalDateTime) {
        val zone = ZoneId.systemDefault()
        synchronized(MockableClock::class.java) {
            // For 2020-01-01T12:00, the date is resolved in the system zone to one Instant. Every
            // later read returns that Instant until resetClock.
            clock = Clock.fixed(date.atZone(zone).toInstant(), zone)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun resetClock() {
        synchronized(MockableClock::class.java) {
            clock = Clock.systemDefaultZone()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun getNow(): LocalDateTime {
        return LocalDateTime.now(clock2)
    }

    @get:RequiresApi(Build.VERSION_CODES.O)
    val clock2: Clock
        get() {
            if (clock == null) {
                synchronized(MockableClock::class.java) {
                    if (clock == null) clock = Clock.systemDefaultZone()
                }
            }
            return clock as Clock
        }
}
