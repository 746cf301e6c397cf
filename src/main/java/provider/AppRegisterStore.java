/*
 * Wraps ContentResolver.call on one provider URI. Each method packs its arguments into a Bundle,
 * names a provider method, and reads the answer from the result Bundle under KEY_QUERY_DATA.
 * Registrations and configs come back as JSON strings and are parsed into model objects; deletes
 * come back as a boolean and user-id lookups as an int. A null result Bundle or a missing key is
 * read as null, false or an empty list. No state is kept between calls.
 */
package provider;

import android.content.Context;
import android.os.Bundle;

import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.opush.model.appconfig.AppRegister;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * App registrations read and cleared through the push service's AppServiceContentProvider, for
 * ROMs where the registrations live in that process.
 */
public class AppRegisterStore {
    /**
     * Every provider answer carries its payload under this one key, whatever its type: a boolean,
     * a JSON string, a string list or an int.
     */
    public static final String KEY_QUERY_DATA = "queryData";

    /**
     * Every provider method goes through here with the arg parameter null, so all inputs travel in
     * extras.
     */
    public static Bundle call(Context context, String method, Bundle extras) {
        return context.getContentResolver().call(AppProviderContract.CONTENT_URI, method, null, extras);
    }

    public static void clearAll(Context context) {
        // The extras are empty because this method takes no arguments.
        call(context, AppProviderContract.METHOD_DELETE_ALL_TABLE_DATA, new Bundle());
    }

    public static void clearRegister(Context context) {
        Bundle extras = new Bundle();
        // The table name is the only argument, and only the app register table is named here.
        extras.putString(AppProviderContract.EXTRA_TABLE_NAME, AppProviderContract.TABLE_APP_REGISTER);
        call(context, AppProviderContract.METHOD_DELETE_TABLE_DATA, extras);
    }

    /**
     * Deletes the package's registration; true when a row went.
     */
    public static boolean insertRegisterRecord(Context context, String appPackage, String miniProgramPackage, int userId) {
        Bundle extras = new Bundle();
        extras.putString(AppProviderContract.EXTRA_APP_PACKAGE, appPackage);
        extras.putString(AppProviderContract.EXTRA_MINI_PROGRAM_PACKAGE, miniProgramPackage);
        extras.putInt(AppProviderContract.EXTRA_USER_ID, userId);
        Bundle result = call(context, AppProviderContract.METHOD_DELETE_APP_REGISTER, extras);
        // A missing result or a missing key reads as false, since Bundle.getBoolean defaults to
        // false.
        return result != null && result.getBoolean(KEY_QUERY_DATA);
    }

    public static AppRegister getAppRegister(Context context, String appPackage, String miniProgramPackage, boolean needEncrypt, int userId) {
        Bundle extras = new Bundle();
        extras.putString(AppProviderContract.EXTRA_APP_PACKAGE, appPackage);
        extras.putString(AppProviderContract.EXTRA_MINI_PROGRAM_PACKAGE, miniProgramPackage);
        extras.putBoolean(AppProviderContract.EXTRA_NEED_ENCRYPT, needEncrypt);
        extras.putInt(AppProviderContract.EXTRA_USER_ID, userId);
        Bundle result = call(context, AppProviderContract.METHOD_GET_APP_REGISTER, extras);
        // A null result Bundle, or no string under the key, gives null without any parsing.
        String json = result == null ? null : result.getString(KEY_QUERY_DATA);
        return json == null ? null : AppRegister.fromJson(json);
    }

    public static AppConfigBean getAppConfig(Context context, String appPackage, int userId) {
        Bundle extras = new Bundle();
        extras.putString(AppProviderContract.EXTRA_APP_PACKAGE, appPackage);
        extras.putInt(AppProviderContract.EXTRA_USER_ID, userId);
        Bundle result = call(context, AppProviderContract.METHOD_GET_APP_CONFIG, extras);
        String json = result == null ? null : result.getString(KEY_QUERY_DATA);
        return json == null ? null : AppConfigBean.fromJson(json);
    }

    public static LinkedList<AppRegister> getAppRegisterList(Context context) {
        LinkedList<AppRegister> registers = new LinkedList<>();
        Bundle result = call(context, AppProviderContract.METHOD_GET_APP_REGISTER_LIST, new Bundle());
        // A null result or a missing list leaves the list empty rather than null.
        ArrayList<String> list = result == null ? null : result.getStringArrayList(KEY_QUERY_DATA);
        if (list != null) {
            for (String json : list) {
                AppRegister register = AppRegister.fromJson(json);
                // Entries that fromJson turns into null are skipped, so the returned list can be
                // shorter than the provider's.
                if (register != null) {
                    registers.add(register);
                }
            }
        }
        return registers;
    }

    /**
     * The user id that a registration id belongs to, or null when it is unknown.
     */
    public static Integer queryAppId(Context context, String registerId) {
        Bundle extras = new Bundle();
        extras.putString(AppProviderContract.EXTRA_REGISTER_ID, registerId);
        Bundle result = call(context, AppProviderContract.METHOD_GET_USER_ID_BY_REGISTER_ID, extras);
        // The containsKey check is needed because getInt returns 0 for a missing key, and 0 can't
        // be told apart from user id 0. The boxed Integer lets null mean unknown.
        return result != null && result.containsKey(KEY_QUERY_DATA) ? result.getInt(KEY_QUERY_DATA) : null;
    }
}
