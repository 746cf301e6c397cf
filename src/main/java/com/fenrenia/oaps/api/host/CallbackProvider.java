/*
 * Keeps a registry of host callbacks that apps reach through ContentProvider.call, using the
 * method name as the command and the extras Bundle as the payload. The host package stores
 * IHostCallback objects under a string key with "add", and allowed callers remove them with
 * "delete" or run them with "invoke", which passes the caller's extras through. Callbacks are held
 * weakly in a shared concurrent map, and the URI-based data methods are inert.
 */
package com.fenrenia.oaps.api.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.fenrenia.oaps.api.host.callback.IHostCallback;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.StringCodec;

public class CallbackProvider extends ContentProvider {
    /**
     * Keyed by the "ckey" extra; weak references let a registered callback be collected, and the
     * concurrent map tolerates simultaneous binder calls.
     */
    private Map<String, WeakReference<IHostCallback>> mHostCallbacks = new ConcurrentHashMap<>();

    /**
     * The context, pid and uid arguments are not consulted; the name comes from the provider's own
     * calling-package lookup.
     */
    private String getCallingPackages(Context context, long pid, long uid) {
        return getCallingPackage();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String pkg = getCallingPackages(getContext(), Binder.getCallingPid(), Binder.getCallingUid());
        // A null context or a caller without the encoded permission skips everything and gets
        // null.
        if (getContext() != null && getContext().getPackageManager().checkPermission(StringCodec.decode("b3Bwby5wZXJtaXNzaW9uLk9QUE9fQ09NUE9ORU5UX1NBRkU="), pkg) == PackageManager.PERMISSION_GRANTED) {
            String packageName = getContext().getPackageName();
            // Only the provider's own package or one of three encoded package names gets past this
            // check.
            if ((packageName == null || !packageName.equals(pkg)) && !StringCodec.decode("Y29tLm9wcG8ubWFya2V0").equals(pkg) && !StringCodec.decode("Y29tLmhleXRhcC5tYXJrZXQ=").equals(pkg) && !StringCodec.decode("Y29tLm5lYXJtZS5nYW1lY2VudGVy").equals(pkg)) {
                return null;
            }
            // A missing "ckey" gives a null key, which ConcurrentHashMap rejects with
            // NullPointerException in put, remove and get.
            if (extras != null && !extras.isEmpty()) {
                String cbKey = extras.getString("ckey");
                // Only the provider's own package may register; the other allowed packages can
                // only delete or invoke.
                if ("add".equals(method) && packageName != null && packageName.equals(pkg)) {
                    Serializable entry = extras.getSerializable("cb");
                    if (entry instanceof IHostCallback) {
                        this.mHostCallbacks.put(cbKey, new WeakReference<>((IHostCallback) entry));
                    }
                } else if ("delete".equals(method)) {
                    this.mHostCallbacks.remove(cbKey);
                } else if ("invoke".equals(method)) {
                    WeakReference<IHostCallback> ref = this.mHostCallbacks.get(cbKey);
                    // A collected callback leaves its entry in the map, but the lookup yields
                    // null, so invoke does nothing.
                    IHostCallback callback = ref != null ? ref.get() : null;
                    if (callback != null) {
                        callback.callback(getContext(), extras);
                    }
                }
            }
        }
        // Every path returns null, so callers never receive a result Bundle.
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The URI data methods do nothing; all traffic goes through call.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
