/*
 * Keeps the device id and the region as plain text files in the app's files directory, read and
 * written through FileUtils. When the stored id is empty, getDeviceId makes one migration attempt
 * per process. It reads an older id from the content URI that DeviceIdFile supplies, deletes that
 * source, refreshes notifications, saves any non-empty value and reads the file again. Clearing
 * writes empty strings instead of deleting the files, and an empty id counts as missing.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import app.launch.PairLog;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.notify.oplus.OplusNotifyHelper;
import device.id.DeviceIdFile;

public class DeviceIdStore {
    public static final String TAG = "e";
    public static final String DEVICE_ID_FILE = "deviceID.ini";
    public static final String REGION_FILE = "region.ini";
    /**
     * Set when the first migration starts and never cleared in this class, so later calls that
     * find an empty id skip the migration.
     */
    public static boolean migrating;

    public static String getTag() {
        return TAG;
    }

    public static void clearRegionFile(final Context context) {
        writeUserFile(context, "region.ini", "");
    }

    public static void clearStoredIds(final Context context) {
        writeUserFile(context, "deviceID.ini", "");
        writeUserFile(context, "region.ini", "");
    }

    public static String getDeviceId(final Context context) {
        String ret = readUserFile(context, "deviceID.ini");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("getDeviceID--current:", ret, "DataUtil");
        }
        if (TextUtils.isEmpty(ret) && !migrating) {
            migrating = true;
            // migrate a previously stored device id once, waiting for it to finish
            Thread getAndMigrate = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(DeviceIdStore.getTag(), "get deviceID from migration file .");
                    }
                    Uri uri = DeviceIdFile.getDeviceIdUri(context);
                    if (uri != null) {
                        String oldDeviceId = null;
                        try {
                            // A missing file leaves oldDeviceId null. The source is still deleted
                            // below, so the old id can be read at most once.
                            oldDeviceId = FileUtils.readStream(context.getContentResolver().openInputStream(uri));
                        } catch (FileNotFoundException ignored) {
                        }
                        if (McsLog.debugEnabled) {
                            StringLogHelper.logConcatenated("getDeviceID from migration area and the old deviceID is :", oldDeviceId,
                                    DeviceIdStore.getTag());
                        }
                        DeviceIdFile.deleteDeviceIdFile(context);
                        OplusNotifyHelper.refreshNotifications(context);
                        // Only a non-empty old id is saved; otherwise deviceID.ini is left as it
                        // was and the caller still gets an empty string.
                        if (!TextUtils.isEmpty(oldDeviceId)) {
                            saveDeviceId(context, oldDeviceId);
                            if (McsLog.debugEnabled) {
                                StringLogHelper.logConcatenated("setDeviceID:", oldDeviceId, "DataUtil");
                            }
                        }
                    }
                }
            });
            // Calling join right after start makes the caller wait for the migration, so the
            // re-read below sees any id the worker saved.
            getAndMigrate.start();
            try {
                getAndMigrate.join();
            } catch (InterruptedException ignored1) {
            }
            ret = readUserFile(context, "deviceID.ini");
        }
        // Never returns null: a null read becomes an empty string.
        return (ret == null) ? "" : ret;
    }

    public static String getFilePath(final Context context,
                                     final String fileName) {
        // Joins the directory and name with a slash, for example <filesDir>/region.ini.
        return context.getFilesDir() + "/" + fileName;
    }

    public static String getRegion(final Context context) {
        return readUserFile(context, "region.ini");
    }

    public static String readUserFile(final Context context,
                                      final String fileName) {
        String path = getFilePath(context, fileName);
        if (McsLog.isLogEnabled()) {
            PairLog.logPair("readFromUserFile:", path);
        }
        String ret = FileUtils.readFile(path);
        if (McsLog.debugEnabled) {
            PairLog.logPair("readFromUserFile:", ret);
        }
        return ret;
    }

    public static void saveDeviceId(final Context context, final String deviceId) {
        writeUserFile(context, "deviceID.ini", deviceId);
    }

    public static void saveRegion(final Context context, final String region) {
        writeUserFile(context, "region.ini", region);
    }

    public static void writeUserFile(final Context context, final String fileName,
                                     final String content) {
        String path = getFilePath(context, fileName);
        if (McsLog.isLogEnabled()) {
            PairLog.logPair("writeToUserFile:", path);
        }
        FileUtils.writeFile(path, content);
    }
}
