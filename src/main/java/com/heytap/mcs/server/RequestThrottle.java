/*
 * Gates calls to a Dispatcher2 so that new requests are dropped, not queued, while a ticket is
 * outstanding or too soon after a previous request or success. Each accepted request stamps
 * lastRequestTime, clears lastSuccessTime and creates a new pending Ticket. The dispatcher must
 * later call cancel or onSuccess on that ticket, and releaseTicket then clears the stamp and the
 * pending ticket so the next request can pass. Every check runs once without the lock as a fast
 * path and again under it.
 */
package com.heytap.mcs.server;

import android.os.SystemClock;

public class RequestThrottle {
    public Dispatcher2 dispatcher;
    public Ticket pending;
    /**
     * Measured from the last accepted request only while its ticket is outstanding, because
     * releaseTicket resets that stamp.
     */
    public int minInterval; // millis
    public int successInterval; // millis
    public volatile long lastRequestTime = -1L;
    public volatile long lastSuccessTime = -1L;
    public Object lock = new Object();

    public RequestThrottle(Dispatcher2 dispatcher) {
        // With Integer.MAX_VALUE as minInterval, a request is refused for as long as the previous
        // ticket is unreleased, and a successInterval of 0 adds no wait after a success.
        this(dispatcher, Integer.MAX_VALUE, 0);
    }

    public RequestThrottle(Dispatcher2 dispatcher, int minInterval) {
        this(dispatcher, minInterval, 0);
    }

    public RequestThrottle(Dispatcher2 dispatcher, int minInterval, int successInterval) {
        this.dispatcher = dispatcher;
        this.minInterval = minInterval;
        this.successInterval = successInterval;
    }

    public final void releaseTicket(Ticket ticket, boolean success) {
        // The unlocked check returns early for stale tickets, and the repeat under the lock guards
        // against pending changing between the two reads.
        if (ticket != pending) {
            return;
        }

        synchronized (lock) {
            if (this.pending != ticket) {
                return;
            }

            // Resetting to -1 lets the minInterval check in both request methods pass, since they
            // only compare when the stamp is positive.
            this.lastRequestTime = -1L;
            if (success) {
                this.lastSuccessTime = SystemClock.elapsedRealtime();
            }
            this.pending = null;
        }
    }

    /**
     * Example: with minInterval 500, an unreleased request stamped at 10000 and now at 10300, 500
     * > 300, so the call returns without dispatching.
     */
    public void requestNow() {
        if (lastRequestTime > 0
                && minInterval > SystemClock.elapsedRealtime() - lastRequestTime) {
            // previous request is too close
            return;
        } else if (lastSuccessTime > 0
                && successInterval > SystemClock.elapsedRealtime() - lastSuccessTime) {
            // last success is too close
            return;
        }

        Ticket ticket;
        synchronized (lock) {
            if (lastRequestTime > 0
                    && minInterval > SystemClock.elapsedRealtime() - lastRequestTime) {
                return;
            } else if (lastSuccessTime > 0
                    && successInterval > SystemClock.elapsedRealtime() - lastSuccessTime) {
                return;
            }

            lastRequestTime = SystemClock.elapsedRealtime();
            // Clearing this means the successInterval wait is measured only from the most recent
            // success, and a new attempt starts without it.
            lastSuccessTime = -1L;
            ticket = pending = new Ticket() {
                @Override
                public void cancel() {
                    releaseTicket(this, false);
                }

                @Override
                public void onSuccess() {
                    releaseTicket(this, true);
                }
            };
        }

        // The ticket is dispatched after the lock is released, so a slow dispatcher does not block
        // releaseTicket or the checks of other callers.
        this.dispatcher.dispatch(ticket);
    }

    /**
     * Works like requestNow but ignores successInterval, so it can run right after a success.
     */
    public void requestIfIdle() {
        if (lastRequestTime > 0
                && minInterval > SystemClock.elapsedRealtime() - lastRequestTime) {
            // previous request is too close
            return;
        }

        Ticket ticket;
        synchronized (lock) {
            if (lastRequestTime > 0
                    && minInterval > SystemClock.elapsedRealtime() - lastRequestTime) {
                return;
            }

            lastRequestTime = SystemClock.elapsedRealtime();
            lastSuccessTime = -1L;
            ticket = pending = new Ticket() {
                @Override
                public void cancel() {
                    releaseTicket(this, false);
                }

                @Override
                public void onSuccess() {
                    releaseTicket(this, true);

                }
            };
        }

        this.dispatcher.dispatch(ticket);
    }


    public interface Ticket {
        void cancel();

        void onSuccess();
    }

    public interface Dispatcher2 {
        void dispatch(Ticket ticket);
    }
}
