/*
 * A SharedPreferences that forwards every read and every listener call to a delegate and takes its
 * editors from a separate supplier. The factories build it over either an MMKV instance or a
 * platform preferences file, both opened on the context that StorageContextUtils returns. In both
 * cases the supplier is the delegate's own edit method.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.Set;

import app.storage2.StorageContextUtils;
import util.functional.Supplier2;

public class SharedPrefs implements SharedPreferences {

    public final SharedPreferences delegate;
    /**
     * Kept apart from the delegate so that edit can be served by a different source than reads.
     */
    public final Supplier2<SharedPreferences.Editor> editorSupplier;

    public SharedPrefs(final SharedPreferences delegate, final Supplier2<SharedPreferences.Editor> editorSupplier) {
        this.delegate = delegate;
        this.editorSupplier = editorSupplier;
    }

    /**
     * Opens MMKV with mode 2.
     */
    public static SharedPrefs open(final Context ctx, final String name) {
        return openMmkv(ctx, name, 2);
    }

    public static SharedPrefs openMmkv(final Context ctx, final String name, final int mode) {
        // MMKV must be initialized before an instance is fetched, so each open repeats this call.
        MMKV.initialize(getAppContext(ctx));
        // MMKV implements SharedPreferences, so it can serve as the delegate directly.
        final SharedPreferences delegate = MMKV.mmkvWithID(name, mode);
        return new SharedPrefs(delegate, delegate::edit);
    }

    public static SharedPrefs openPreferences(final Context ctx, final String name, final int mode) {
        final SharedPreferences delegate = getAppContext(ctx).getSharedPreferences(name, mode);
        return new SharedPrefs(delegate, delegate::edit);
    }

    public static Context getAppContext(final Context ctx) {
        return StorageContextUtils.getStorageContext(ctx);
    }

    @Override
    public boolean contains(final String key) {
        return delegate.contains(key);
    }

    @Override
    public Editor edit() {
        // Each call asks the supplier, so whether a fresh editor comes back is up to the supplier.
        return editorSupplier.get();
    }

    @Override
    public Map<String, ?> getAll() {
        return delegate.getAll();
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        return delegate.getBoolean(key, defValue);
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        return delegate.getFloat(key, defValue);
    }

    @Override
    public int getInt(final String key, final int defValue) {
        return delegate.getInt(key, defValue);
    }

    @Override
    public long getLong(final String key, final long defValue) {
        return delegate.getLong(key, defValue);
    }

    @Override
    public String getString(final String key, final String defValue) {
        return delegate.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        return delegate.getStringSet(key, defValues);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
