/*
 * Copies settings from SharedPreferences files into MMKV-backed stores. The copy runs one time,
 * guarded by a flag kept in OplusConfigStore. transmitAllToMmkv sets that flag before copying
 * anything. It then imports the first file into ConfigStore and continues only if that import
 * reports a positive count. The remaining steps feed the config, settings, cloud, environment,
 * alert-status and message-id data into their stores. getConfigPreferences chooses between the
 * "oplus_config_" file and a file whose name prefix is Base64-decoded at run time, and clears the
 * latter once the former holds data.
 */
package app.prefs;

import app.util.StorageUtil;
import com.heytap.mcs.addition.category.ConstructorTag;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.mmkv.ConfigStore;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.taldalor.mmkv.MessageProcessStore;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;

import app.notification.StringLogHelper;
import app.log.McsLog;

public class SpConfigMigrator {
   /**
    * Decoded lazily into configPrefix by getConfigPreferences, using Base64 flag 0 (DEFAULT).
    */
   public static final String encodedConfigPrefix = "bmVhcm1lX2NvbmZpZ18=";
   public static final String encodedTertiaryPrefix = "bmVhcm1lX2Z1bmNf";
   public static final String encodedSecondaryPrefix = "bmVhcm1lX3NldHRpbmdf";
   /**
    * Static, so the older config file is cleared at most once per process, however many times
    * getConfigPreferences runs.
    */
   public static boolean migrationDone = false;
   /**
    * Captured once when the instance is built. The instance methods that take a file name open
    * that file through this context.
    */
   public final Context context = BaseApplication.getAppContext();
   /**
    * transmitAllToMmkv reads these by index, so reordering the array changes which store each file
    * feeds.
    */
   public static final String[] preferenceFileNames = new String[]{
      "com.heytap.mcs.config",
      "oplus_config_com.heytap.mcs",
      "oplus_setting_com.heytap.mcs",
      "oplus_func_com.heytap.mcs",
      "com.heytap.mcs.cloudconfig",
      "com.heytap.mcs.env.config",
      "shared_prefs_alert_status.xml",
      "com.heytap.mcs.clear_registerid.xml"
   };
   public static final boolean forceLegacyLoad = false;
   public static final boolean forceMmkvOnly = false;
   public static final String TAG = "a";
   /**
    * Stays empty until the first getConfigPreferences call with a non-null context decodes it.
    */
   public static String configPrefix = "";
   public static final String emptyPlaceholder = "";
   public static final String emptyFallback = "";

   public SpConfigMigrator(ConstructorTag tag) {
      this();
   }

   public SpConfigMigrator() {
   }

   /**
    * Returns null for a null context. For package "p", it returns "oplus_config_p" when that file
    * has any entries, otherwise the file named configPrefix + "p".
    */
   public static SharedPreferences getConfigPreferences(Context context) {
      if (context != null) {
         if (configPrefix.isEmpty()) {
            configPrefix = new String(Base64.decode(encodedConfigPrefix, 0));
         }

         SharedPreferences preferences = StorageUtil.getStorageContext(context).getSharedPreferences("oplus_config_" + context.getPackageName(), 0);
         if (preferences != null && preferences.getAll() != null && preferences.getAll().size() != 0) {
            McsLog.info("getConfigPref() oplus is not null");
            // clear the old config file once the oplus one holds data
            if (!migrationDone) {
               // The clear uses apply(), so the write is asynchronous. Setting the flag afterwards
               // keeps this branch from clearing the file again.
               StorageUtil.getStorageContext(context).getSharedPreferences(configPrefix + context.getPackageName(), 0).edit().clear().apply();
               migrationDone = true;
            }
         } else {
            preferences = StorageUtil.getStorageContext(context).getSharedPreferences(configPrefix + context.getPackageName(), 0);
            McsLog.info("getConfigPref() oplus is null");
         }

         return preferences;
      } else {
         return null;
      }
   }

   public static SpConfigMigrator getInstance() {
      // The holder idiom creates the instance when InstanceHolder is first initialized, and JVM
      // class initialization makes that thread-safe without locking.
      return InstanceHolder.instance;
   }

   public final boolean isDataTransmitted() {
      return OplusConfigStore.getInstance().hasDataTransmittedFromSp();
   }

   public void loadAlertStatusToMmkv(String name) {
      if (McsLog.isLogEnabled()) {
         StringLogHelper.logConcatenated("loadAppAlertStatusFromSharedPreferenceToMMKV :", name, TAG);
      }

      SharedPreferences preferences = StorageUtil.getStorageContext(this.context).getSharedPreferences(name, 0);
      EnvConfigStore.getInstance().loadAlertStatusFromSharedPreferences(preferences);
   }

   public void transmitCloudConfig(String name) {
      SharedPreferences preferences = StorageUtil.getStorageContext(this.context).getSharedPreferences(name, 0);
      EnvConfigStore.getInstance().loadCloudFromSharedPreferences(preferences);
   }

   /**
    * Returns ConfigStore's import count. transmitAllToMmkv continues with the other files only
    * when this count is above zero.
    */
   public int migrateConfigPrefsCount(String name) {
      SharedPreferences preferences = StorageUtil.getStorageContext(this.context).getSharedPreferences(name, 0);
      return ConfigStore.getInstance().importFromSharedPreferences(preferences);
   }

   public void transmitEnvConfig(String name) {
      SharedPreferences preferences = StorageUtil.getStorageContext(this.context).getSharedPreferences(name, 0);
      EnvConfigStore.getInstance().loadEnvFromSharedPreferences(preferences);
   }

   public final void transmitConfigPrefs(Context context) {
      // Goes through getConfigPreferences, so it imports whichever of the two config files that
      // method selects, and may clear the older one.
      SharedPreferences preferences = getConfigPreferences(context);
      OplusConfigStore.getInstance().importFromSharedPreferences(preferences);
   }

   public void transmitMessageIdLists(String name) {
      SharedPreferences preferences = StorageUtil.getStorageContext(this.context).getSharedPreferences(name, 0);
      // Keys missing from the file are written as null sets, and max_message_id falls back to -1.
      if (preferences != null) {
         MessageProcessStore.getInstance().putStringSet("message_id_list", preferences.getStringSet("message_id_list", null));
         MessageProcessStore.getInstance().putStringSet("task_id_list", preferences.getStringSet("task_id_list", null));
         MessageProcessStore.getInstance().putStringSet("global_id_list", preferences.getStringSet("global_id_list", null));
         MessageProcessStore.getInstance().putStringSet("message_content_list", preferences.getStringSet("message_content_list", null));
         MessageProcessStore.getInstance().setIntData("max_message_id", preferences.getInt("max_message_id", -1));
      }
   }

   public void transmitSettingsToMmkv(String name) {
      SharedPreferences preferences = StorageUtil.getStorageContext(this.context).getSharedPreferences(name, 0);
      OplusConfigStore.getInstance().importFromSharedPreferences(preferences);
   }

   public void transmitAllToMmkv() {
      String tag = TAG;
      McsLog.debugTagged(tag, "transmitDataFromSharedPreferencesToKvManager() begin :");
      if (this.isDataTransmitted()) {
         if (McsLog.logEnabled) {
            McsLog.debugTagged(tag, "transmitDataFromSharedPreferencesToKvManager(): has done transmit data from sp to mkv , will return . ");
         }

      } else {
         // The flag is set before any copying, so a later call returns early even if an import
         // below throws or copies nothing.
         OplusConfigStore.getInstance().setDataTransmittedFromSp(true);
         // If the first file imports zero entries, no other file is copied, and no retry happens
         // because the flag is already set.
         if (this.migrateConfigPrefsCount(preferenceFileNames[0]) > 0) {
            this.transmitConfigPrefs(this.context);
            this.transmitSettingsToMmkv(preferenceFileNames[2]);
            this.transmitSettingsToMmkv(preferenceFileNames[3]);
            this.transmitCloudConfig(preferenceFileNames[4]);
            this.transmitEnvConfig(preferenceFileNames[5]);
            this.loadAlertStatusToMmkv(preferenceFileNames[6]);
            // Message-id lists come from the same first file, index 0, that fed ConfigStore.
            this.transmitMessageIdLists(preferenceFileNames[0]);
         }
      }
   }

   /**
    * Holder class for the lazily initialized singleton.
    */
   public static class InstanceHolder {
      public static SpConfigMigrator instance = new SpConfigMigrator();
   }
}
