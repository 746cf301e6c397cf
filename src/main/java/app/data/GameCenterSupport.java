package app.data;

import android.content.Context;

import java.util.Map;

/**
 * A game center request goes through the provider only from OAPS version 2.0 on.
 */
public class GameCenterSupport {

    public static boolean isSupported(Context context, Map<String, Object> params) {
        return !"gc".equals(new OapsParams(params, 0).getHost())
                || OapsVersionReader.readOapsVersion(context) >= 2.0F;
    }
}
