/*
 * Death recipient that forwards binder death to RelativeConnectManager, which clears the connected
 * and checked flags so a later check queries again.
 */
package com.heytap.mspsdk.core;

import android.os.IBinder;

/**
 * Relative connect death recipient.
 *
 * @see IBinder.DeathRecipient
 *
 */
public final class RelativeConnectDeathRecipient implements IBinder.DeathRecipient {
    public RelativeConnectDeathRecipient() {}

    @Override
    public final void binderDied() {
        RelativeConnectManager.onBinderDied();
    }

    public RelativeConnectDeathRecipient(int ignored) {}
}
