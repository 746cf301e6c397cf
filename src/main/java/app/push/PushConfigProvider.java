/*
 * Contract for reading push settings: typed values by key, the region, channel and version, an
 * enabled check for a given context, and a sink for log text.
 */
package app.push;

import android.content.Context;

import util.functional.Consumer2;

public interface PushConfigProvider {

    Integer getIntValue(final String key);

    String getRegion();

    int getChannel(Context context);

    int getVersion();

    String getStringValue(final String key, final int defaultValue);

    boolean isEnabled(final Context context, final String key, final int defaultValue);

    void setSink(final Consumer2<String> consumer);
}
