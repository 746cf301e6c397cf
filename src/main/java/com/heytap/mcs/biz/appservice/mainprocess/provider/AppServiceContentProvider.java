/*
 * Serves as a storage bridge that is used only through call(). The URI-based query, insert, update
 * and delete methods are stubs. call() picks a private handler by method name. Each handler reads
 * its arguments from the extras bundle, decodes AppRegister or AppConfigBean records from JSON
 * strings where needed, and hands the work to AppServiceDbUtil, or to RegisterCache for register
 * ids. Results go back in a Bundle under "queryData", except that getAppRegister also adds an
 * "appConfigBean" entry and getAppRegisterUpdateList returns whatever Bundle AppServiceDbUtil
 * builds. Depending on the method, a handler with no result returns null or an empty Bundle.
 */
package com.heytap.mcs.biz.appservice.mainprocess.provider;

import packageutil.PackageHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.db2.AppServiceDbUtil;

import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.opush.model.appconfig.AppRegister;

import app.log.McsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.notification.ExceptionLogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import taldalor.api.RegisterCache;

public class AppServiceContentProvider extends ContentProvider
{
    private static final String TAG = "AppServiceContentProvider";

    @Override
    public boolean onCreate()
    {
        // Nothing is opened here; storage is reached through AppServiceDbUtil only when a call
        // arrives.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        // A null extras bundle rejects every method, even those that ignore their arguments, such
        // as getAppRegisterList.
        if (extras == null) {
            return null;
        }
        // Stays null for handlers that return nothing (addMcsRegisterInfo, updateAppConfig,
        // insertAppConfig, addAppRegisterUpdate, updateAppExtra) and for unknown method names, so
        // those callers get null back.
        Bundle mBundle = null;
        if (McsLog.isLogEnabled())
        {
            McsLog.infoTagged(TAG, "call--method:" + method);
        }
        // A switch on a String throws NullPointerException when method is null.
        switch (method)
        {
        case "getAppRegisterId":
            mBundle = getAppRegisterId(extras);
            break;
        case "insertAppRegister":
            mBundle = addAppRegister(extras);
            break;
        case "addMcsRegisterInfo":
            addMcsRegister(extras);
            break;
        case "updateAppConfig":
            updateAppConfig(extras);
            break;
        case "insertAppConfig":
            insertAppConfig(extras);
            break;
        case "deleteAppRegister":
            mBundle = deleteAppRegister(extras);
            break;
        case "getAppRegister":
            mBundle = getAppRegister(extras);
            break;
        case "getAppRegisterList":
            mBundle = getAppRegisterList();
            break;
        case "addAppRegisterUpdate":
            addAppRegisterUpdate(extras);
            break;
        case "updateAppPushStatus":
            mBundle = updateAppPushStatus(extras);
            break;
        case "updateAppPushTime":
            mBundle = updateAppPushTime(extras);
            break;
        case "updateAppExtra":
            updateAppExtra(extras);
            break;
        case "getAppRegisterUpdateList":
            mBundle = getAppRegisterUpdateList();
            break;
        case "updateAppNotificationType":
            mBundle = updateAppNotificationType(extras);
            break;
        case "getAppConfigCollection":
            mBundle = getAppConfigCollection(extras);
            break;
        case "getAppConfig":
            mBundle = getAppConfig(extras);
            break;
        case "deleteTableData":
            mBundle = deleteTableData(extras);
            break;
        case "deleteAllTableData":
            mBundle = deleteAllTableData();
            break;
        case "getTableCountByArgs":
            mBundle = getTableCountByArgs(extras);
            break;
        case "getAppRegisterCount":
            mBundle = getAppRegisterCount();
            break;
        case "getUserIdByRegisterId":
            mBundle = getUserIdByRegisterId(extras);
            break;
        case "updateAppPushStatusAndCTAStatus":
            mBundle = updateAppPushStatusAndCTAStatus(extras);
            break;
        default:
            if (McsLog.logEnabled)
            {
                McsLog.debugTagged(TAG, "method is invalid");
            }
            break;
        }
        return mBundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        // The URI-based operations do nothing: query, getType and insert return null, and delete
        // and update report 0 rows.
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        return 0;
    }

    private Bundle getAppRegisterId(Bundle args)
    {
        // Answered from RegisterCache rather than the database. A missing package defaults to "",
        // and a missing userId reads as 0 through Bundle.getInt.
        String appPackage = args.getString("appPackage","");
        String miniProgramPackage = args.getString("miniProgramPackage", "");
        int userId = args.getInt("userId");
        String regId = RegisterCache.getInstance().getRegId(appPackage, miniProgramPackage, userId);
        // A missing register id comes back as "", so "queryData" is always present.
        String string = regId!= null ? regId: "";
        Bundle bundle = new Bundle();
        bundle.putString("queryData", string);
        return bundle;
    }

    private Bundle addAppRegister(Bundle args)
    {
        boolean result = false;
        Bundle mBundle = new Bundle();
        if (args == null) {
            mBundle.putBoolean("queryData",result);
            return mBundle;
        }
        AppRegister appRegister = null;
        // The record travels as JSON under the "appRegister" key. Any Throwable from parsing is
        // logged and handled as no record, so "queryData" is then false.
        String extraParamData = args.getString("appRegister");
        if (!TextUtils.isEmpty(extraParamData))
        {
            try
            {
                appRegister = AppRegister.fromJson(extraParamData);
            } catch (Throwable localThrowable)
            {
                if (McsLog.isLogEnabled())
                {
                    McsLog.debugTagged(TAG, "Error Happened in addAppRegister:" + localThrowable.getLocalizedMessage());
                    localThrowable.printStackTrace();
                }
            }
        }
        if (appRegister != null){
            result = AppServiceDbUtil.insertAppRegister(getContext(), appRegister);
        }
        mBundle.putBoolean("queryData",result);
        return mBundle;
    }

    private void addMcsRegister(Bundle args)
    {
        // Reads "extraParamData" rather than "appRegister". There is no empty check and no
        // try/catch, so anything fromJson throws propagates out of call().
        String extraParamData = args.getString("extraParamData");
        AppRegister appRegister = AppRegister.fromJson(extraParamData);
        if (appRegister == null)
        {
            return;
        }
        AppServiceDbUtil.insertAppRegister(getContext(), appRegister);
    }


    private void updateAppConfig(Bundle args)
    {
        String extraParamData = args.getString("extraParamData");
        // An empty string or unparseable JSON is silently ignored. insertAppConfig below applies
        // the same guards before inserting instead of updating.
        if (TextUtils.isEmpty(extraParamData))
        {
            return;
        }
        AppConfigBean appConfigBean = AppConfigBean.fromJson(extraParamData);
        if (appConfigBean == null)
        {
            return;
        }
        AppServiceDbUtil.updateAppConfig(getContext(), appConfigBean);
    }

    private void insertAppConfig(Bundle args)
    {
        String extraParamData = args.getString("extraParamData");
        if (TextUtils.isEmpty(extraParamData))
        {
            return;
        }
        AppConfigBean appConfigBean = AppConfigBean.fromJson(extraParamData);
        if (appConfigBean == null)
        {
            return;
        }
        AppServiceDbUtil.insertAppConfig(getContext(), appConfigBean);
    }


    private Bundle deleteAppRegister(Bundle args)
    {
        // A missing package name defaults to "" and a missing userId to 0. The delete outcome is
        // returned as a boolean.
        String appPackage = args.getString("appPackage", "");
        String miniProgramPackage = args.getString("miniProgramPackage", "");
        int userId = args.getInt("userId");
        boolean result = AppServiceDbUtil.deleteAppRegister(appPackage, miniProgramPackage, userId);
        Bundle bundle = new Bundle();
        bundle.putBoolean("queryData", result);
        return bundle;
    }

    private Bundle getAppRegister(Bundle args)
    {
        // Unlike the other lookups, a missing appPackage stays null. needEncrypt defaults to
        // false.
        String appPackage = args.getString("appPackage");
        int userId = args.getInt("userId");
        String miniProgramPackage = args.getString("miniProgramPackage", "");
        boolean needEncrypt = args.getBoolean("needEncrypt");
        AppRegister appRegister = null;
        AppConfigBean appConfigBean = null;
        Bundle bundle = new Bundle();
        // The two lookups sit in separate try blocks, so a failing register lookup doesn't prevent
        // the config lookup. Each key appears in the result only when its record was found.
        try
        {
            appRegister = AppServiceDbUtil.getAppRegister(appPackage, miniProgramPackage,
                    needEncrypt, userId);
            if (appRegister != null)
            {
                bundle.putString("queryData", AppRegister.toJson(appRegister));
            }
        } catch (Exception e)
        {
            if (McsLog.isLogEnabled())
            {
                McsLog.errorTagged(TAG, "Error in get appRegister:" + e.toString());
            }
        }
        try
        {
            appConfigBean = AppServiceDbUtil.getAppConfig(appPackage, userId);
            if (appConfigBean != null)
            {
                bundle.putString("appConfigBean", AppConfigBean.toJson(appConfigBean));
            }
        } catch (Exception e)
        {
            if (McsLog.isLogEnabled())
            {
                McsLog.errorTagged(TAG, "Error in get appConfigBean:" + e.toString());
            }
        }
        return bundle;
    }


    private Bundle getAppRegisterList()
    {
        boolean needEncrypt = false;
        // The caller does not choose encryption here; it depends on the cached version code. For
        // example, 1014 gives true and 1013 gives false.
        if (PackageHelper.getCachedVersionCode(getContext()) > 1013)
        {
            needEncrypt = true;
        }

        List<AppRegister> appRegisterList = AppServiceDbUtil.getAllAppRegisters(needEncrypt);
        // With no registers the caller gets null rather than a bundle with an empty list.
        if (appRegisterList == null || appRegisterList.isEmpty())
        {
            return null;
        }
        Bundle bundle = new Bundle();
        ArrayList<String> appRegisterBeanList = new ArrayList<>();
        for (AppRegister appRegister : appRegisterList)
        {
            appRegisterBeanList.add(AppRegister.toJson(appRegister));
        }
        bundle.putStringArrayList("queryData", appRegisterBeanList);
        return bundle;
    }

    private void addAppRegisterUpdate(Bundle args)
    {
        String appPackage = args.getString("appPackage");
        int userId = args.getInt("userId");
        // Inserted without checking the inputs: appPackage may be null and userId defaults to 0.
        AppServiceDbUtil.insertAppRegisterUpdate(getContext(), appPackage, userId);
    }


    private Bundle updateAppPushStatus(Bundle args)
    {
        Bundle bundle = new Bundle();
        if(args == null){
            return bundle;
        }
        AppRegister appRegister = null;
        // Follows the same decode pattern as addAppRegister. The bundle returned is always empty,
        // so the caller cannot tell whether the update happened.
        String extraParamData = args.getString("appRegister");
        if (!TextUtils.isEmpty(extraParamData)) {
            try {
                appRegister = AppRegister.fromJson(extraParamData);
            } catch (Throwable localThrowable) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "Error Happened in addAppRegister:" + localThrowable.getLocalizedMessage());
                    localThrowable.printStackTrace();
                }
            }
        }
        if (appRegister != null){
            AppServiceDbUtil.updateAppPushStatus(getContext(), appRegister);
        }
        return bundle;
    }

    private Bundle updateAppPushStatusAndCTAStatus(Bundle args)
    {
        Bundle bundle = new Bundle();
        if(args == null){
            return bundle;
        }
        AppRegister appRegister = null;
        String extraParamData = args.getString("appRegister");
        if (!TextUtils.isEmpty(extraParamData)) {
            try {
                appRegister = AppRegister.fromJson(extraParamData);
            } catch (Throwable localThrowable) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "Error Happened in addAppRegister:" + localThrowable.getLocalizedMessage());
                    localThrowable.printStackTrace();
                }
            }
        }
        if (appRegister != null){
            // Same decoding as updateAppPushStatus, but it calls updateAppStatus. It also returns
            // an empty bundle whatever the outcome.
            AppServiceDbUtil.updateAppStatus(getContext(), appRegister);
        }
        return bundle;
    }

    private Bundle updateAppPushTime(Bundle arg)
    {
        Bundle bundle = new Bundle();
        if(arg == null){
            return bundle;
        }
        AppRegister appRegister = null;
        String extraParamData = arg.getString("appRegister");
        if (!TextUtils.isEmpty(extraParamData)) {
            try {
                appRegister = AppRegister.fromJson(extraParamData);
            } catch (Throwable localThrowable) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "Error Happened in addAppRegister:" + localThrowable.getLocalizedMessage());
                    localThrowable.printStackTrace();
                }
            }
        }
        if (appRegister != null){
            // Same decoding pattern; only the push time update differs.
            AppServiceDbUtil.updateAppPushTime(getContext(), appRegister);
        }
        return bundle;
    }

    private Bundle updateAppNotificationType(Bundle arg)
    {
        Bundle bundle = new Bundle();
        if(arg == null){
            return bundle;
        }
        AppRegister appRegister = null;
        String extraParamData = arg.getString("appRegister");
        if (!TextUtils.isEmpty(extraParamData)) {
            try {
                appRegister = AppRegister.fromJson(extraParamData);
            } catch (Throwable localThrowable) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "Error Happened in addAppRegister:" + localThrowable.getLocalizedMessage());
                    localThrowable.printStackTrace();
                }
            }
        }
        if (appRegister != null){
            // Same decoding pattern; only the notification type update differs.
            AppServiceDbUtil.updateAppNotificationType(getContext(), appRegister);
        }
        return bundle;
    }

    private void updateAppExtra(Bundle args)
    {
        String appPackage = args.getString("appPackage");
        String extraParamData = args.getString("extraParamData");
        int userId = args.getInt("userId");
        JSONObject jsonObject = null;
        try {
            // If parsing throws JSONException, jsonObject stays null and is still passed to
            // updateAppExtra below.
            jsonObject = new JSONObject(extraParamData);
        } catch (JSONException localJSONException) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "updateAppExtra() error happened : " + localJSONException.getLocalizedMessage());
            }
        }

        AppServiceDbUtil.updateAppExtra(getContext(), appPackage, jsonObject, userId);
    }

    private Bundle getAppRegisterUpdateList()
    {
        // AppServiceDbUtil builds the whole result bundle, including its keys.
        return AppServiceDbUtil.getAppRegisterUpdates(getContext());
    }

    private Bundle getAppConfigCollection(Bundle args)
    {
        // Builds one JSON string per app config, with each register's push status, notification
        // type and push time merged into the config of the same package.
        boolean needEncrypt = args.getBoolean("needEncrypt");
        String[] resultArray = null;
        HashMap<String, AppConfigBean> appConfigMap = AppServiceDbUtil.getAllAppConfigs();
        int configSize = appConfigMap == null ? 0 : appConfigMap.size();
        int index = 0;
        int size = 0;
        try
        {
            List<AppRegister> appRegisterList = AppServiceDbUtil.getAllAppRegisters(needEncrypt);
            size = appRegisterList == null ? 0 : appRegisterList.size();
            // An upper bound on the size: each register either updates an existing config or adds
            // one new entry. For example, 3 configs and 2 registers, one of them matching, give a
            // 5-slot array, and trimming leaves 4.
            resultArray = new String[configSize + size];
            if (configSize == 0)
            {
                // getAllAppConfigs may return null. A fresh map lets registers with no stored
                // config still create entries.
                appConfigMap = new HashMap<>();

            }
            // Merge the register state of every app into its config entry
            for (int i = 0; i < size; i++)
            {
                AppRegister appRegister = appRegisterList.get(i);
                if (appRegister != null && !TextUtils.isEmpty(appRegister.getAppPackage()))
                {
                    // The map is keyed by package alone, so when several registers share a
                    // package, the last one in the list sets the merged fields.
                    AppConfigBean appConfigBean = appConfigMap.get(appRegister.getAppPackage());
                    if (appConfigBean == null)
                    {
                        appConfigBean = new AppConfigBean();
                        appConfigBean.appPackage = appRegister.getAppPackage();
                        appConfigMap.put(appConfigBean.appPackage, appConfigBean);
                    }
                    appConfigBean.setPushStatus(appRegister.getPushStatus());
                    appConfigBean.setNotificationType(appRegister.getNotificationType());
                    appConfigBean.setPushTime(appRegister.getPushTime());
                }
            }
            Iterator<Map.Entry<String, AppConfigBean>> iterator = appConfigMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AppConfigBean> next = iterator.next();
                if (next != null && next.getValue() != null) {
                    AppConfigBean appConfigBean = next.getValue();
                    int n = index + 1;
                    resultArray[index] = AppConfigBean.toJson(appConfigBean);
                    // index counts only entries with a non-null value, so copyOf below drops the
                    // unused tail slots.
                    index = n;
                }
            }
            resultArray = Arrays.copyOf(resultArray, index);
        } catch (Exception e)
        {
            // If the failure comes before the array is allocated, "queryData" is stored as null. A
            // later failure leaves the untrimmed array, which may still contain null slots.
            if (McsLog.isLogEnabled())
            {
                ExceptionLogHelper.logException(e, new StringBuilder("Error happened in getAppConfigCollection() : "), TAG);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("queryData", resultArray);
        return bundle;
    }

    private Bundle getAppConfig(Bundle args)
    {
        String appPackage = args.getString("appPackage");
        int userId = args.getInt("userId");
        AppConfigBean appConfigBean = AppServiceDbUtil.getAppConfig(appPackage, userId);
        Bundle bundle = null;
        // Returns a null bundle when no config exists, whereas getAppRegister returns an empty
        // bundle in that case.
        if (appConfigBean != null)
        {
            bundle = new Bundle();
            bundle.putString("queryData", AppConfigBean.toJson(appConfigBean));
        }
        return bundle;
    }

    private Bundle deleteTableData(Bundle args)
    {
        String tableName = args.getString("tableName", "");
        // The table name is passed through unchecked. The result is null whatever the outcome.
        AppServiceDbUtil.clearTable(tableName);
        return null;
    }

    private Bundle deleteAllTableData(){
        AppServiceDbUtil.clearCacheTables();
        return null;
    }

    private Bundle getTableCountByArgs(Bundle args)
    {
        if (McsLog.isLogEnabled())
        {
            McsLog.debugTagged(TAG, "getTableCountByArgs() ");
        }
        // An empty or missing table name returns null before any query. whereClause defaults to ""
        // and selectArguments may be null.
        String tableName = args.getString("tableName", "");
        if (TextUtils.isEmpty(tableName))
        {
            if (McsLog.logEnabled)
            {
                McsLog.debugTagged(TAG, "getTableCountByArgs() table name is empty .");
            }
            return null;
        }
        String whereClause = args.getString("whereClause", "");
        String[] selectArguments = args.getStringArray("selectArguments");
        long count = AppServiceDbUtil.getTableCount(tableName, whereClause, selectArguments);
        Bundle bundle = new Bundle();
        bundle.putLong("queryData", count);
        return bundle;
    }

        private Bundle getAppRegisterCount(){
        // The count is returned as a long under "queryData".
        long count = AppServiceDbUtil.getAppRegisterCount();
        Bundle bundle = new Bundle();
        bundle.putLong( "queryData", count);
        return bundle;
    }

    private Bundle getUserIdByRegisterId(Bundle args){
        if (McsLog.isLogEnabled())
        {
            McsLog.debugTagged(TAG, "getUserIdByRegisterId() ");
        }
        // The bundle stays empty when registerId is empty or unknown. Bundle.getInt would then
        // read 0, so callers should check containsKey("queryData").
        Bundle bundle = new Bundle();
        String registerId = args.getString("registerId");
        if (TextUtils.isEmpty(registerId))
        {
            if (McsLog.logEnabled)
            {
                McsLog.debugTagged(TAG, "getUserIdByRegisterId() registerId is empty .");
            }
            return bundle;
        }
        Integer userId = AppServiceDbUtil.getUserIdByRegisterId(registerId);
        if (userId != null){
            bundle.putInt("queryData", userId.intValue() );
        }
        return bundle;

    }

}
