/*
 * Exposes the app's generated app_name string resource id as a static field.
 */
package resource;

import com.heytap.mcs.R;

public final class ResourceIds {


    public static final class StringIds {



        static public int app_name=R.string.app_name;

    }


}
