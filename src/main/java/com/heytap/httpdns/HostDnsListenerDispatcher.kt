/*
 * Fans out DNS list callbacks to every registered listener, holding each one only through a
 * WeakReference so registering does not keep it alive. Collected listeners are skipped, but their
 * entries stay in the list.
 */
package com.heytap.httpdns

import app.api.ListCallback
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object HostDnsListenerDispatcher : ListCallback {
    @JvmField
    val listeners: MutableList<WeakReference<ListCallback>> = CopyOnWriteArrayList()

    override fun notifyEntry(host: String, dnUnit: String) {
        // CopyOnWriteArrayList iterates a snapshot, so a listener added during dispatch is first
        // called on the next notification.
        for (ref in listeners) {
            val l = ref.get()
            if (l != null) {
                l.notifyEntry(host, dnUnit)
            }
        }
    }

    override fun notifyList(hosts: List<String>) {
        for (ref in listeners) {
            val l = ref.get()
            if (l != null) {
                l.notifyList(hosts)
            }
        }
    }

    override fun notifyKeyedList(host: String, ips: List<String>) {
        for (ref in listeners) {
            val l = ref.get()
            if (l != null) {
                l.notifyKeyedList(host, ips)
            }
        }
    }

    fun addListener(listener: ListCallback) {
        // Registering the same listener twice makes it receive every notification twice.
        listeners.add(WeakReference(listener))
    }
}
