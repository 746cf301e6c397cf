/*
 * Reacts to the ROM-update success action by reading the XML stored under a fixed filter name from
 * the update provider and handing non-empty text to the shared ConfigNotifier holder.
 * queryConfigXml also works on its own, returning the first matching row's xml column or null.
 */
package com.heytap.mcs.config;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.log.McsLog;

import java.util.Objects;

import app.config7.ConfigNotifier;

public class RomUpdateConfigService extends IntentService {
    public static final String COLUMN_XML = "xml";
    public static final Uri CONTENT_URI = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    public static final String TAG = "RomUpdateConfigService";

    public RomUpdateConfigService() {
        super("RomUpdateConfigService");
    }

    @SuppressLint("Range")
    public static String queryConfigXml(Context context, String filterName) {
        Cursor cursor = null;
        String xml = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"xml"}, "filtername=?", new String[]{filterName}, null);
            // Only the first matching row is read; no row, a null cursor or any exception leaves
            // the result null, and the finally block closes the cursor in every case.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                xml = cursor.getString(cursor.getColumnIndex("xml"));
            }
        } catch (Exception unused) {
            McsLog.errorWithLineTag("getDataFromProvider--Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return xml;
    }

    @Override // android.app.IntentService
    public void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread; Objects.equals lets a null action simply
        // fall through without throwing.
        String action = intent.getAction();
        McsLog.infoTagged(TAG, "RomUpdateConfigService action = " + action);
        if (Objects.equals(action, "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")) {
            String queryConfigXml = queryConfigXml(this, "SYS_MCS_CONFIG");
            // Null or empty XML, including the result of a failed query, is never passed to
            // listeners.
            if (TextUtils.isEmpty(queryConfigXml)) {
                return;
            }
            ConfigNotifier.NotifierHolder.INSTANCE.notifyListener(queryConfigXml);
        }
    }
}
