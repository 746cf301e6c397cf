/*
 * Waits for a change on one content URI, then queries that URI and passes the result rows and the
 * original params to a RowMapper before unregistering itself. Every instance shares one lazily
 * started HandlerThread, so change callbacks run off the main thread.
 */
package app.launch2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Map;

import app.cursor.RowMapper;
import app.data.ProviderQuery;

public class LaunchObserver extends ContentObserver
{
    /**
     * sLock guards the creation of the shared thread and handler, so concurrent constructors do
     * not start two threads.
     */
    public final static Object sLock = new Object();
    public static HandlerThread sThread;
    public static Handler sHandler;

    public static Handler obtainHandler()
    {
        synchronized (sLock)
        {
            // The thread is recreated if it was never started or has died, and the handler is
            // rebuilt on the new looper.
            if (sThread == null || !sThread.isAlive())
            {
                sThread = new HandlerThread("oaps_callback");
                sThread.start();
                sHandler = new Handler(sThread.getLooper());
            }
            return sHandler;
        }
    }

    public Context context = null;
    public RowMapper callback = null;
    public Map<String, Object> params = null;
    public Uri uri = null;

    @Override
    public void onChange(boolean selfChange)
    {
        // Without a target URI there is nothing to query, so the observer just unregisters.
        if (uri != null)
        {
            onChange(selfChange, uri);
        }
        else if (context != null)
        {
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        // Changes on other URIs are ignored; the first matching change triggers the query and the
        // unregistration.
        if (this.uri != null && this.uri.equals(uri) && context != null)
        {
            if (callback != null)
            {
                callback.mapRow(params, ProviderQuery.queryWithUri(context, params, uri));
            }
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    /**
     * Instantiates a new Launch observer.
     *
     * @param context  the context
     * @param params   the params
     * @param callback the callback
     * @param uri      the uri
     */
    public LaunchObserver(Context context, Map<String, Object> params, RowMapper callback, Uri uri)
    {
        super(obtainHandler());
        if (context != null)
        {
            // The application context is kept instead of the caller's, so the observer does not
            // hold on to a shorter-lived context.
            this.context = context.getApplicationContext();
        }
        this.callback = callback;
        this.params = params;
        this.uri = uri;
    }
}
