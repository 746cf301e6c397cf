/*
 * Persists push messages, app configuration, registration state and periodic task records in local
 * SQLite tables, and reads them back. Writers assemble a row with the ContentBuilders Builder and
 * insert it through DbHelper. App, call-kit and data-message writers also add a companion
 * revoke_message row, first trimming that table for the package once it reaches 100 rows. Readers
 * turn ContentValues whose keys are SQL fragments into a where clause with buildConditionalSql,
 * then map each cursor row to a model object. Several methods serialize their database work by
 * synchronizing on the shared LOCK monitor.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.heytap.mcs.cipher.AESUtil;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.google.protobuf.AbstractMessageLite;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.database.ContentBuilders.Builder;
import app.launch.ExceptionLog;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.message3.MessageRecord;

public class PushMessageDao {
   /**
    * Tag passed to the tagged log calls and to buildConditionalSql by the query methods.
    */
   public static final String TAG = "h";
   /**
    * Row threshold per package for revoke_message; the add methods compare against the literal
    * 100L, which has the same value.
    */
   public static final int REVOKE_LIMIT = 100;
   /**
    * Monitor held by the raw-SQL writers, the hash-task methods, addAppRegisterUpdate and the bulk
    * deletes, so those calls do not interleave; the message add methods do not take it, except
    * through deleteRevokeMessageByPackName.
    */
   public static final Object LOCK = new Object();

   /**
    * Returns null for a null or empty package list, and otherwise returns whatever
    * querySptNotificationList yields, which is also null when no rows match.
    */
   public static List<NotificationMessage2> queryBadgeMessagesByPackages(Context context, List<String> packages) {
      if (packages != null && !packages.isEmpty()) {
         ContentValues values = new ContentValues();
         // Each key is a where-clause fragment and each value is its bound argument, as
         // buildConditionalSql expects.
         String style = String.valueOf(11);
         values.put("style = ? ", style);
         // Builds an inline IN list of quoted, encrypted package names; the empty value makes
         // buildConditionalSql keep this fragment but add no argument, so only "11" and "1" are
         // bound. For packages [a, b] the fragment reads appPackage in ('E(a)','E(b)'), where E is
         // the encrypt output.
         values.put("appPackage  in (" + packages.stream().map(PushMessageDao::toQuotedValue).collect(Collectors.joining(",")) + ")", "");
         values.put("post = ? ", String.valueOf(1));
         // The row limit equals the number of packages, so at most one row per requested package
         // can come back if each has one match.
         return querySptNotificationList(context, values, null, String.valueOf(packages.size()));
      } else {
         return null;
      }
   }

   /**
    * Formats a list for log output: a null or empty list gives " empty ", and ["a", "b"] gives " a
    * b ", with a leading space and one space after each item.
    */
   public static String listToString(List<String> list) {
      int size;
      if (list == null) {
         size = 0;
      } else {
         size = list.size();
      }

      if (size <= 0) {
         return " empty ";
      } else {
         StringBuilder builder = new StringBuilder(" ");

         for (int i = 0; i < size; ++i) {
            builder.append(list.get(i));
            builder.append(" ");
         }

         return builder.toString();
      }
   }

   // Joins the usable keys with " and " and collects their non-empty values as selection arguments.
   public static StringBuilder buildConditionalSql(String tag, ContentValues values, List<String> args) {
      // A null or empty values object returns an empty builder and leaves args untouched;
      // otherwise args must be a non-null list, because matching values are appended to it.
      if (values != null && !values.isEmpty()) {
         StringBuilder selection = new StringBuilder();
         Set<Map.Entry<String, Object>> entries = values.valueSet();
         if (entries != null) {
            int count = 0;

            // Each key and its argument are appended in the same iteration, so the placeholders
            // and args stay paired whatever order the ContentValues map yields its entries in.
            for (Map.Entry<String, Object> entry : entries) {
               // Entries with a null or empty key, or a null value, are skipped entirely and do
               // not affect the " and " separator count.
               if (entry != null && !TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                  if (count > 0) {
                     selection.append(" and ");
                  }

                  selection.append(entry.getKey());
                  // A value whose string form is empty adds no argument, which lets a key carry a
                  // complete literal fragment with no placeholder; any other value, an Integer
                  // included, is added as its string form.
                  if (!TextUtils.isEmpty(String.valueOf(entry.getValue()))) {
                     args.add("" + entry.getValue());
                  }

                  ++count;
               }
            }
         }

         if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(tag, "generateConditionalSQLStringAndArgs() :" + selection);
            StringLogHelper.logConcatenated("generateConditionalSQLStringAndArgs() : ", listToString(args), tag);
         }

         return selection;
      } else {
         return new StringBuilder();
      }
   }

   /**
    * Counts rows matching the selection by reading the first column of the first row that
    * DbHelper.queryCountForProvider returns; context is not used here.
    */
   public static long getTableCount(Context context, String table, String selection, String[] selectionArgs) {
      if (McsLog.isLogEnabled()) {
         McsLog.info("getTableCountByArgs-table:" + table);
      }

      long count = 0L;
      Cursor cursor = null;

      try {
         cursor = DbHelper.queryCountForProvider(table, selection, selectionArgs);
         // A null cursor, an empty result or any exception leaves the count at 0, so callers
         // cannot tell a failure apart from an empty table.
         if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getLong(0);
         }
      } catch (Exception e) {
         if (McsLog.logEnabled) {
            McsLog.errorWithLineTag("getTableCountByArgs--Exception" + e.getMessage());
         }
      } finally {
         DbHelper.closeCursor(cursor);
      }

      return count;
   }

   /**
    * Thin accessor that the raw-SQL methods below use instead of calling DbHelper directly.
    */
   public static SQLiteDatabase getDatabase() {
      return DbHelper.getDatabase();
   }

   /**
    * Inserts one app_config row under LOCK; a null bean is ignored, and an insert failure is only
    * logged when logging is enabled.
    */
   public static void insertAppConfig(Context context, AppConfigBean bean) {
      if (bean == null) {
         return;
      }

      synchronized (LOCK) {
         SQLiteDatabase database = null;

         try {
            database = getDatabase();
            Builder builder = new Builder();
            builder.putEncryptedString("appPackage", bean.getAppPackage(), false);
            builder.putEncryptedString("appConfig", bean.getAppConfig(), false);
            database.insert("app_config", null, builder.values);
         } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
               McsLog.errorWithLineTag("insertAppConfig--Exception" + e.getMessage());
            }
         } finally {
            // The database is handed to closeDatabaseCursor even when getDatabase threw, in which
            // case it is still null.
            DbHelper.closeDatabaseCursor(database, null);
         }
      }
   }

   /**
    * Wraps the encrypt output in single quotes so it can be embedded as an SQL string literal, as
    * the IN list in queryBadgeMessagesByPackages does.
    */
   public static String encryptAndQuote(String value) {
      return "'" + encrypt(value) + "'";
   }

   /**
    * Builds a bean from the current cursor row, so the caller must have moved the cursor onto a
    * row first. Only appConfig is read from the cursor; appPackage is taken from the argument as
    * given. The lint suppression covers getColumnIndex, which can return -1.
    */
   @SuppressLint("Range")
   public static AppConfigBean readAppConfig(Cursor cursor, String appPackage) {
      AppConfigBean bean = new AppConfigBean();
      bean.appPackage = appPackage;
      bean.setAppConfig(cursor.getString(cursor.getColumnIndex("appConfig")));
      return bean;
   }

   /**
    * Writes only the appConfig column, keyed on appPackage, through DbHelper.insertContent. The
    * value goes straight into ContentValues rather than through the Builder used by
    * insertAppConfig; a null bean is ignored.
    */
   public static void updateAppConfig(Context context, AppConfigBean bean) {
      if (bean == null) {
         return;
      }

      ContentValues values = new ContentValues(1);
      values.put("appConfig", bean.getAppConfig());
      DbHelper.insertContent(context, "app_config", "appPackage", bean.getAppPackage(), values);
   }

   /**
    * register must be non-null, because it is dereferenced for logging and again for the update.
    */
   public static void updateAppPushStatus(Context context, AppRegister register) {
      if (McsLog.isLogEnabled()) {
         McsLog.info("updateAppPushStatus start.:" + register.toString());
      }

      synchronized (LOCK) {
         SQLiteDatabase database = null;

         try {
            database = getDatabase();
            // Status is bound as an Integer and the package as its String.valueOf form, both as
            // SQL parameters rather than concatenated.
            database.execSQL("UPDATE app_register SET status = ( ? ) WHERE appPackage = ? ",
                  new Object[]{Integer.valueOf(register.getStatus()), String.valueOf(register.getAppPackage())});
         } catch (Exception e) {
            McsLog.errorWithLineTag("updateAppPushStatus--Exception:" + e.getMessage());
         } finally {
            // This class releases the database obtained for raw SQL through onDatabaseReady, as
            // closeDatabase also does.
            DbHelper.onDatabaseReady(database);
         }
      }
   }

   /**
    * Writes status and userStartAppStatus for the row keyed on the register's appPackage.
    */
   public static void updateAppRegister(Context context, AppRegister register) {
      ContentValues values = new ContentValues(2);
      values.put("status", register.getStatus());
      values.put("userStartAppStatus", register.getUserStartAppStatus());
      DbHelper.insertContent(context, "app_register", "appPackage", register.getAppPackage(), values);
   }

   /**
    * The hash_task_list row is keyed on the task type, passed as a string, with status and time as
    * the columns written.
    */
   public static void updateHashTask(Context context, MessageRecord task) {
      ContentValues values = new ContentValues(2);
      values.put("status", task.getStatus());
      values.put("time", task.getTime());
      DbHelper.insertContent(context, "hash_task_list", "type", "" + task.getType(), values);
   }

   public static String toQuotedValue(String value) {
      return encryptAndQuote(value);
   }

   /**
    * Stores an app message and then its revoke entry. The result reflects only the app_message
    * insert: true unless that insert returned -1 or something threw. The outcome of the revoke
    * insert is ignored.
    */
   public static boolean addAppMessage(Context context, AppMessage message) {
      boolean result = false;

      try {
         Builder builder = new Builder();
         builder.putEncryptedString("taskID", message.getTaskId(), false);
         builder.putInteger("messageID", message.messageId);
         boolean inserted = true;
         builder.putEncryptedString("appPackage", message.getAppPackage(), true);
         builder.putEncryptedString("title", message.getTitle(), true);
         builder.putEncryptedString("content", message.getContent(), true);
         builder.putEncryptedString("rule", message.getRule(), true);
         builder.putLong("startDate", message.getStartDate());
         builder.putLong("endDate", message.getEndDate());
         builder.putInteger("balanceTime", message.getBalanceTime());
         builder.putEncryptedString("timeRanges", message.getTimeRanges(), false);
         builder.putInteger("forcedDelivery", message.getForcedDelivery());
         builder.putInteger("distinctBycontent", message.getDistinctByContent());
         builder.putInteger("notifyID", message.notifyId);
         builder.putLong("showTtl", message.getShowTtl());
         builder.putInteger("channelType", message.getChannelType());
         builder.putInteger("userId", message.getUserId());
         if (insertRow(context, "app_message", builder.values) == -1) {
            inserted = false;
         }

         // Before adding the revoke row, a package holding 100 or more revoke rows gets one
         // deletion pass, which removes the rows sharing a messageID with one posted row and may
         // remove none.
         if (getTableCount(context, "revoke_message", "appPackage = ?", new String[]{message.getAppPackage()}) >= 100L) {
            deleteRevokeMessageByPackName(context, message.getAppPackage());
         }

         // The revoke row uses the task id as its messageID, a blank appID and message type "3",
         // which sets it apart from the data-message types below.
         Builder revoke = new Builder();
         revoke.putEncryptedString("messageID", message.getTaskId(), false);
         revoke.putEncryptedString("appPackage", message.getAppPackage(), false);
         revoke.putInteger("notifyID", message.notifyId);
         revoke.putInteger("post", message.getPost());
         revoke.putEncryptedString("appID", "", false);
         revoke.putLong("createTime", System.currentTimeMillis());
         revoke.putInteger("channelType", message.getChannelType());
         revoke.putEncryptedString("messageType", "3", false);
         revoke.putInteger("userId", message.getUserId());
         revoke.putEncryptedString("message_source", message.getMessageSource(), false);
         addRevokeMessage(context, revoke.values);
         result = inserted;
      } catch (Exception e) {
         McsLog.errorWithLineTag("addAppMessage--Exception");
      }

      return result;
   }

   public static void addAppRegisterUpdate(Context context, String appPackage) {
      McsLog.info("addAppRegisterUpdate start.:" + appPackage);

      synchronized (LOCK) {
         try {
            Builder builder = new Builder();
            builder.putEncryptedString("appPackage", appPackage, false);
            insertRow(context, "app_register_update", builder.values);
            McsLog.info("addAppRegister finish,");
         } catch (Exception e) {
            McsLog.errorWithLineTag("addAppRegister--Exception:" + e.getMessage());
         }
      }
   }

   /**
    * Stores a call-kit message in spt_data_message with fixed message type 4120, then records a
    * revoke entry. The return value is true only if the data insert gave a row id other than -1.
    * The revoke row id is only logged, and any exception makes the result false.
    */
   public static boolean addCallKitMessage(Context context, CallKitMessage message) {
      boolean inserted;

      try {
         if (McsLog.isLogEnabled()) {
            McsLog.debug("addCallKitMessage start, globalId=" + message.globalId + ", pkg=" + message.getPackageName());
         }

         Builder builder = new Builder();
         builder.putEncryptedString("taskID", message.getTaskId(), false);
         builder.putEncryptedString("globalID", message.globalId, false);
         builder.putInteger("messageID", message.getNotifyId());
         builder.putEncryptedString("appPackage", message.getPackageName(), true);
         builder.putEncryptedString("content", message.getContentValue(), true);
         builder.putEncryptedString("description", message.getDescription(), true);
         builder.putInteger("forcedDelivery", message.getForcedDelivery());
         builder.putInteger("distinctBycontent", message.getDistinctByContent());
         builder.putEncryptedString("appID", message.getAppId(), true);
         builder.putEncryptedString("priority", message.getPriority(), false);
         builder.putInteger("offline", message.isOffline() ? 1 : 0);
         builder.putLong("offlineTtl", message.getOfflineTtl());
         builder.putLong("createTime", message.getCreateTime());
         builder.putEncryptedString("regionCode", message.regionCode, false);
         builder.putEncryptedString("timeZone", message.timeZone, false);
         builder.putEncryptedString("miniProgramPkg", message.getMiniProgramPkg(), false);
         // The reader puts notifyID back in retryCount, where the parser put the notify id.
         builder.putInteger("notifyID", message.retryCount);
         builder.putInteger("channelType", message.getChannelType());
         // Both rows store 4120 with putInteger, whereas addAppMessage and addSptDataMessage store
         // their types as the encrypted strings "3" and "4".
         builder.putInteger("messageType", 4120);
         builder.putEncryptedString("language", message.language, false);
         builder.putInteger("userId", message.getUserId());
         builder.putEncryptedString("message_source", message.getMessageSource(), false);
         int rowId = insertRow(context, "spt_data_message", builder.values);
         if (rowId != -1) {
            inserted = true;
         } else {
            inserted = false;
         }

         if (McsLog.logEnabled) {
            McsLog.debug("addCallKitMessage inserted=" + inserted + ", rowId=" + rowId + ", globalId=" + message.globalId);
         }

         // Uses the same 100-row trim rule as addAppMessage, counting revoke rows by the plain
         // package name.
         if (getTableCount(context, "revoke_message", "appPackage = ?", new String[]{message.getPackageName()}) >= 100L) {
            deleteRevokeMessageByPackName(context, message.getPackageName());
         }

         Builder revoke = new Builder();
         revoke.putEncryptedString("messageID", message.globalId, false);
         revoke.putEncryptedString("appPackage", message.getPackageName(), false);
         // As for a data message, the notify id is in retryCount, which revokes and covers match.
         revoke.putInteger("notifyID", message.retryCount);
         revoke.putInteger("post", message.getPost());
         revoke.putEncryptedString("appID", message.getAppId(), false);
         revoke.putLong("createTime", System.currentTimeMillis());
         revoke.putInteger("channelType", message.getChannelType());
         revoke.putInteger("messageType", 4120);
         revoke.putInteger("userId", message.getUserId());
         int revokeRowId = addRevokeMessage(context, revoke.values);
         if (McsLog.logEnabled) {
            McsLog.debug("addCallKitMessage revoke inserted=" + (revokeRowId != -1) + ", rowId=" + revokeRowId + ", globalId=" + message.globalId);
         }
      } catch (Exception e) {
         if (McsLog.logEnabled) {
            ExceptionLog.logException(e, new StringBuilder("addCallKitMessage--Exception"));
         }
         inserted = false;
      }

      return inserted;
   }

   /**
    * Returns -1 without touching the database when values is null; otherwise the row id comes from
    * DbHelper.insertRowInTransaction.
    */
   public static int insertRow(Context context, String table, ContentValues values) {
      return (values != null) ? DbHelper.insertRowInTransaction(context, table, values) : -1;
   }

   /**
    * Inserts a hash task row with type, time and status under LOCK; errors are logged only when
    * logEnabled is set.
    */
   public static void addHashTask(Context context, MessageRecord task) {
      if (McsLog.isLogEnabled()) {
         McsLog.debug("addHashTask: start");
      }

      synchronized (LOCK) {
         try {
            Builder builder = new Builder();
            builder.putInteger("type", task.getType());
            builder.putLong("time", task.getTime());
            builder.putInteger("status", task.getStatus());
            insertRow(context, "hash_task_list", builder.values);
         } catch (Exception e) {
            if (McsLog.logEnabled) {
               McsLog.errorWithLineTag("addHashTask--Exception:" + e.getMessage());
            }
         }
      }
   }

   /**
    * Shared insert for the companion revoke rows. It returns -1 for null values and otherwise
    * returns DbHelper's row id.
    */
   public static int addRevokeMessage(Context context, ContentValues values) {
      McsLog.info("addRevokeMessage");
      return (values != null) ? DbHelper.insertRowInTransaction(context, "revoke_message", values) : -1;
   }

   /**
    * Stores an SMS data message in sms_message without a revoke entry or any trimming.
    */
   public static boolean addSmsMessage(Context context, SmsDataMessage message) {
      boolean result = false;

      try {
         Builder builder = new Builder();
         builder.putEncryptedString("taskID", message.getTaskId(), false);
         builder.putEncryptedString("globalID", message.globalId, false);
         builder.putInteger("messageID", message.getNotifyId());
         builder.putEncryptedString("appPackage", message.getPackageName(), false);
         builder.putEncryptedString("content", message.getContent(), false);
         builder.putInteger("forcedDelivery", message.getForcedDelivery());
         builder.putInteger("distinctBycontent", message.getDistinctByContent());
         builder.putEncryptedString("appID", message.getAppId(), false);
         builder.putEncryptedString("priority", message.getPriority(), false);
         builder.putLong("createTime", message.getCreateTime());
         builder.putEncryptedString("regionCode", message.regionCode, false);
         builder.putEncryptedString("timeZone", message.timeZone, false);
         builder.putEncryptedString("language", message.language, false);
         builder.putInteger("channelType", message.getChannelType());
         builder.putLong("expireTime", message.getExpireTime());
         builder.putEncryptedString("miniProgramPkg", message.getMiniProgramPkg(), false);
         builder.putInteger("notifyID", message.notifyId);
         // The isInstant column is filled from isReported().
         builder.putInteger("isInstant", message.isReported() ? 1 : 0);
         builder.putInteger("userId", message.getUserId());
         builder.putEncryptedString("message_source", message.getMessageSource(), false);
         insertRow(context, "sms_message", builder.values);
         // The result becomes true as soon as insertRow returns without throwing; its return value
         // is not checked, so a -1 insert still reports success.
         result = true;
      } catch (Exception e) {
         if (McsLog.isLogEnabled()) {
            McsLog.errorTagged(TAG, "error happened when add sms data message .");
         }
      }

      return result;
   }

   /**
    * Follows the same pattern as addAppMessage, but writes to spt_data_message with the message's
    * own type and a keepAliveTtl. The result tracks only the data-row insert.
    */
   public static boolean addSptDataMessage(Context context, SptDataMessage message) {
      boolean result = false;

      try {
         Builder builder = new Builder();
         builder.putEncryptedString("taskID", message.getTaskId(), false);
         builder.putEncryptedString("globalID", message.globalId, false);
         builder.putInteger("messageID", message.getNotifyId());
         boolean inserted = true;
         builder.putEncryptedString("appPackage", message.getPackageName(), true);
         builder.putEncryptedString("content", message.getContentValue(), true);
         builder.putEncryptedString("description", message.getDescription(), true);
         builder.putInteger("forcedDelivery", message.getForcedDelivery());
         builder.putInteger("distinctBycontent", message.getDistinctByContent());
         builder.putEncryptedString("appID", message.getAppId(), true);
         builder.putEncryptedString("priority", message.getPriority(), false);
         builder.putInteger("offline", message.isOffline() ? 1 : 0);
         builder.putLong("offlineTtl", message.getOfflineTtl());
         builder.putLong("createTime", message.getCreateTime());
         builder.putEncryptedString("regionCode", message.regionCode, false);
         builder.putEncryptedString("timeZone", message.timeZone, false);
         builder.putEncryptedString("miniProgramPkg", message.getMiniProgramPkg(), false);
         // The reader puts notifyID back in retryCount, where the parser put the notify id.
         builder.putInteger("notifyID", message.retryCount);
         builder.putInteger("channelType", message.getChannelType());
         builder.putInteger("messageType", message.getMessageType());
         builder.putEncryptedString("language", message.language, false);
         builder.putEncryptedString("notificationCondition", message.getNotificationCondition(), false);
         builder.putInteger("userId", message.getUserId());
         builder.putEncryptedString("message_source", message.getMessageSource(), false);
         builder.putInteger("keepAliveTtl", message.getKeepAliveTtl());
         if (insertRow(context, "spt_data_message", builder.values) == -1) {
            inserted = false;
         }

         if (getTableCount(context, "revoke_message", "appPackage = ?", new String[]{message.getPackageName()}) >= 100L) {
            deleteRevokeMessageByPackName(context, message.getPackageName());
         }

         Builder revoke = new Builder();
         revoke.putEncryptedString("messageID", message.globalId, false);
         revoke.putEncryptedString("appPackage", message.getPackageName(), false);
         // A data message carries its notify id in retryCount (the notifyID its app is handed), which a revoke cancels.
         revoke.putInteger("notifyID", message.retryCount);
         revoke.putInteger("post", message.getPost());
         revoke.putEncryptedString("appID", message.getAppId(), false);
         revoke.putLong("createTime", System.currentTimeMillis());
         revoke.putInteger("channelType", message.getChannelType());
         // Revoke rows for these data messages carry type "4" and use globalId, not taskId, as
         // their messageID.
         revoke.putEncryptedString("messageType", "4", false);
         revoke.putInteger("userId", message.getUserId());
         addRevokeMessage(context, revoke.values);
         result = inserted;
      } catch (Exception e) {
         if (McsLog.isLogEnabled()) {
            ExceptionLog.logException(e, new StringBuilder("addSptDataMessage--Exception"));
         }
      }

      return result;
   }

   /**
    * Stores a badge notification in spt_notification_message with the style the caller supplies.
    * No revoke row is written and no trimming is done here.
    */
   public static boolean addSptNotificationMessage(Context context, BadgeMessage message, int style) {
      boolean result = false;

      try {
         Builder builder = new Builder();
         builder.putEncryptedString("taskID", message.getTaskId(), false);
         builder.putEncryptedString("globalID", message.globalId, false);
         builder.putInteger("messageID", message.getNotifyId());
         boolean inserted = true;
         builder.putEncryptedString("appPackage", message.getPackageName(), true);
         builder.putEncryptedString("appID", message.getAppId(), true);
         // Priority is always "high" for this path, whatever the message carries.
         builder.putEncryptedString("priority", "high", false);
         builder.putEncryptedString("actionActivity", message.getActionInfo().activity, true);
         builder.putInteger("actionType", message.getActionInfo().type);
         builder.putEncryptedString("actionParams", message.getActionInfo().params, true);
         builder.putEncryptedString("actionUrl", message.getActionInfo().url, true);
         builder.putEncryptedString("logo", message.getLogo(), true);
         builder.putLong("createTime", message.getCreateTime());
         builder.putInteger("showType", message.getDisplayType());
         builder.putLong("startTime", message.getStartTime());
         builder.putLong("endTime", message.getEndTime());
         builder.putEncryptedString("regionCode", message.regionCode, true);
         builder.putEncryptedString("timeZone", message.timeZone, false);
         builder.putEncryptedString("language", message.language, false);
         builder.putInteger("offline", message.isOffline() ? 1 : 0);
         builder.putLong("offlineTtl", message.getOfflineTtl());
         builder.putEncryptedString("miniProgramPkg", message.getMiniProgramPkg(), true);
         builder.putEncryptedString("channel", message.getMessageGroup(), false);
         builder.putInteger("style", style);
         builder.putInteger("badgeCounter", message.getBadgeCounter());
         builder.putInteger("badgeOptionType", message.getBadgeOptionType());
         builder.putInteger("notifyID", message.notifyId);
         // Several columns are filled from differently named getters: showTtl from
         // getDeliveryTime, postTime from getShowTime, and expireTime from getEndTime.
         builder.putLong("showTtl", message.getDeliveryTime());
         builder.putInteger("channelType", message.getChannelType());
         builder.putLong("postTime", message.getShowTime());
         builder.putInteger("post", message.getPost());
         builder.putInteger("isMessageTimedDisplay", message.isMessageTimedDisplay());
         builder.putInteger("hasCancelledTimedDisplay", message.hasCancelledTimedDisplay());
         builder.putEncryptedString("deviceID", message.getDeviceId(), false);
         builder.putEncryptedString("message_source", message.getMessageSource(), false);
         builder.putLong("expireTime", message.getEndTime());
         builder.putEncryptedString("notificationGroup", message.getNotificationGroup(), false);
         builder.putInteger("userId", message.getUserId());
         // A protobuf extra, when present, is stored as its serialized bytes in the extension
         // column. It is put straight into the builder's ContentValues after all the builder
         // calls.
         AbstractMessageLite extension = message.getMessageExtra3();
         ContentValues values = builder.values;
         if (extension != null) {
            values.put("extension", extension.toByteArray());
         }

         if (insertRow(context, "spt_notification_message", values) != 1) {
            inserted = false;
         }

         if (McsLog.isLogEnabled()) {
            McsLog.info("addSptNotificationMessage finish." + message.globalId);
         }
         result = inserted;
      } catch (Exception e) {
         ExceptionLog.logException(e, new StringBuilder("addSptNotificationMessage--Exception;"));
      }

      return result;
   }

   /**
    * Stores a full notification row in spt_notification_message, covering display flags, actions,
    * badges, pictures and targeting. Any exception is logged and the method returns false.
    */
   public static boolean addSptNotificationMessageFull(Context context, NotificationMessage2 message) {
      boolean result = false;

      try {
         Builder builder = new Builder();
         builder.putEncryptedString("taskID", message.getTaskId(), false);
         builder.putEncryptedString("globalID", message.globalId, false);
         builder.putInteger("messageID", message.messageId);
         boolean inserted = true;
         builder.putEncryptedString("appPackage", message.getPackageName(), true);
         builder.putEncryptedString("bizAppPackageName", message.getBizAppPackageName(), false);
         builder.putEncryptedString("content", message.getContent(), true);
         builder.putEncryptedString("title", message.getTitle(), true);
         builder.putInteger("forcedDelivery", message.isForcedDelivery() ? 1 : 0);
         builder.putInteger("distinctBycontent", message.isDistinctByContent() ? 1 : 0);
         builder.putEncryptedString("appID", message.getAppId(), true);
         builder.putEncryptedString("priority", message.getPriority(), false);
         builder.putEncryptedString("actionActivity", message.getActionActivity(), true);
         builder.putInteger("actionType", message.getActionType());
         builder.putEncryptedString("actionParams", message.getActionParams(), true);
         builder.putEncryptedString("actionUrl", message.getActionUrl(), true);
         builder.putEncryptedString("logo", message.getLogoUrl(), true);
         builder.putLong("createTime", message.getCreateTime());
         builder.putInteger("showType", message.getShowType());
         builder.putLong("startTime", message.getStartTime());
         builder.putLong("endTime", message.getEndTime());
         builder.putInteger("lights", message.isLightsEnabled() ? 1 : 0);
         builder.putInteger("sound", message.isSoundEnabled() ? 1 : 0);
         builder.putInteger("vibrate", message.isVibrate() ? 1 : 0);
         builder.putEncryptedString("regionCode", message.regionCode, true);
         builder.putEncryptedString("timeZone", message.timeZone, false);
         builder.putEncryptedString("language", message.language, false);
         builder.putInteger("offline", message.isOffline() ? 1 : 0);
         builder.putLong("offlineTtl", message.getOfflineTtl());
         builder.putEncryptedString("miniProgramPkg", message.getMiniProgramPkg(), true);
         builder.putEncryptedString("subTitle", message.getSubTitle(), false);
         builder.putBoolean("showAtLockScreen", message.isShowAtLockScreen());
         builder.putBoolean("showAtTopScreen", message.isShowAtTopScreen());
         builder.putBoolean("showAtDisturb", message.isShowAtDisturb());
         builder.putEncryptedString("channel", message.getMessageGroup(), false);
         builder.putInteger("style", message.getStyle());
         builder.putEncryptedString("pictureUrl", message.getPictureUrl(), true);
         builder.putEncryptedString("sortPriority", message.getSortPriority(), true);
         builder.putInteger("badgeCounter", message.getBadgeCounter());
         builder.putInteger("badgeOptionType", message.getBadgeOptionType());
         builder.putInteger("highPriorityCount", message.getHighPriorityCount());
         builder.putLong("highPriorityStartTime", message.getHighPriorityStartTime());
         builder.putLong("highPriorityEndTime", message.getHighPriorityEndTime());
         builder.putInteger("notifyID", message.notifyId);
         builder.putLong("showTtl", message.getShowTtl());
         builder.putInteger("channelType", message.getChannelType());
         builder.putInteger("autoDeleteMessage", message.getAutoDeleteMessage());
         builder.putLong("postTime", message.getPostTime());
         builder.putInteger("importantLevel", message.getImportantLevel());
         builder.putInteger("app_notification_verify", message.isAppNotificationVerify() ? 1 : 0);
         builder.putInteger("display_number", message.getDisplayNumber());
         builder.putInteger("LussDelayTime", message.getLussDelayTime());
         builder.putBoolean("lightUpScreenShow", message.isLightUpScreenShow());
         builder.putInteger("post", message.getPost());
         builder.putInteger("isMessageTimedDisplay", message.isMessageTimedDisplay);
         builder.putInteger("hasCancelledTimedDisplay", message.hasCancelledTimedDisplay);
         builder.putLong("arriveTime", message.getArriveTime());
         // List and object fields are first turned into JSON text by the model's helper methods,
         // and that text is then stored as a string column.
         builder.putEncryptedString("buttons", NotificationMessage2.buttonsToJson(message.getButtons()), false);
         builder.putBoolean("useSecondaryAction", message.isUseSecondaryAction());
         builder.putInteger("secondaryClickActionType", message.getSecondaryClickActionType());
         builder.putEncryptedString("secondaryClickActionActivity", message.getSecondaryClickActionActivity(), false);
         builder.putEncryptedString("secondaryClickActionUrl", message.getSecondaryClickActionUrl(), false);
         builder.putEncryptedString("secondaryActionParameters", message.getSecondaryActionParameters(), false);
         builder.putEncryptedString("mediumPictureUrl", message.getMediumPictureUrl(), false);
         builder.putEncryptedString("multiPictureUrl", NotificationMessage2.listToJson(message.getPictureUrls()), false);
         builder.putEncryptedString("mUrl", message.getMUrl(), false);
         builder.putEncryptedString("messageNotificationOption", MaterialImages.toJson(message.getNotificationOption()), false);
         builder.putInteger("keep_number", message.getKeepNumber());
         builder.putInteger("messageDisplayStyle", message.getMessageDisplayStyle());
         builder.putEncryptedString("deviceID", message.deviceId, false);
         // expireTime is written only when offlineTtl is positive: offlineTtl × 1000 + createTime,
         // so offlineTtl 60 with createTime 5000 gives 65000. With a zero or negative TTL the
         // column is left out of the insert.
         if (message.getOfflineTtl() > 0L) {
            long createTime = message.getCreateTime();
            builder.putLong("expireTime", message.getOfflineTtl() * 1000L + createTime);
         }

         builder.putEncryptedString("excellent_recommend_app_display_name", message.getExcellentRecommendAppName(), false);
         builder.putInteger("excellent_recommend_type", message.getExcellentRecommendType());
         builder.putEncryptedString("notificationGroup", message.getNotificationGroup(), false);
         builder.putInteger("notificationGroupKeepNumber", message.getNotificationGroupKeepNumber());
         builder.putInteger("isCommercial", message.isCommercial);
         builder.putInteger("message_status", message.getMessageStatus());
         builder.putInteger("userId", message.getUserId());
         // The score is stored as its String.valueOf text.
         builder.putEncryptedString("score", String.valueOf(message.getScore()), false);
         builder.putInteger("target_type", message.getTargetType());
         builder.putEncryptedString("target_package", message.getTargetPackage(), true);
         builder.putBoolean("is_first_launch_app", message.isFirstLaunchApp());
         builder.putEncryptedString("message_source", message.getMessageSource(), false);
         builder.putEncryptedString("regId", message.getRegId(), false);
         builder.putBoolean("need_verify_regId", message.verifyRegistrationId);
         // The optional state and extra protobufs are stored as byte blobs; a null one leaves its
         // column out.
         AbstractMessageLite state = message.getMessageState();
         AbstractMessageLite extension = message.getMessageExtra();
         ContentValues values = builder.values;
         if (state != null) {
            values.put("state", state.toByteArray());
         }

         if (extension != null) {
            values.put("extension", extension.toByteArray());
         }

         if (insertRow(context, "spt_notification_message", values) != 1) {
            inserted = false;
         }

         if (McsLog.isLogEnabled()) {
            McsLog.info("addSptNotificationMessage finish." + message.globalId);
         }
         result = inserted;
      } catch (Exception e) {
         ExceptionLog.logException(e, new StringBuilder("addSptNotificationMessage--Exception;"));
      }

      return result;
   }

   public static void closeCursor(Cursor cursor) {
      DbHelper.closeCursor(cursor);
   }

   public static void closeDatabase(SQLiteDatabase database) {
      DbHelper.onDatabaseReady(database);
   }

   public static void closeDatabaseAndCursor(SQLiteDatabase database, Cursor cursor) {
      DbHelper.closeDatabaseCursor(database, cursor);
   }

   /**
    * Empties every table listed in DatabaseHelper.ALL_TABLES under LOCK. An exception stops the
    * loop, so tables later in the array keep their rows; the end message is logged outside the
    * lock.
    */
   public static void deleteAllTables(Context context) {
      if (McsLog.isLogEnabled()) {
         McsLog.debugTagged(TAG, "delAllTables start.");
      }

      synchronized (LOCK) {
         try {
            for (int i = 0; i < DatabaseHelper.ALL_TABLES.length; ++i) {
               DbHelper.deleteAllInTable(context, DatabaseHelper.ALL_TABLES[i]);
            }
         } catch (Exception e) {
            McsLog.errorWithLineTag("delAllTables--Exception");
         }
      }

      if (McsLog.logEnabled) {
         McsLog.debugTagged(TAG, "delAllTables end.");
      }
   }

   /**
    * Removes every row of app_data_collect with raw SQL under LOCK; a failure is only logged.
    */
   public static void deleteAllAppDataCollect(Context context) {
      synchronized (LOCK) {
         SQLiteDatabase database = null;

         try {
            database = getDatabase();
            database.execSQL("DELETE FROM app_data_collect");
         } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
               McsLog.errorWithLineTag("deleteAllAppDataCollectData--Exception" + e.getMessage());
            }
         } finally {
            DbHelper.closeDatabaseCursor(database, null);
         }
      }
   }

   /**
    * Clears one named table without taking LOCK.
    */
   public static void deleteTable(Context context, String table) {
      DbHelper.deleteAllInTable(context, table);
   }

   /**
    * Deletes the app_register rows matching appPackage, and miniProgramPackage as well when that
    * is non-empty. It returns true when DbHelper.deleteByValues reports a count of zero or more.
    */
   public static boolean saveAppRegister(Context context, String appPackage, String miniProgramPackage) {
      ContentValues values = new ContentValues();
      values.put("appPackage", appPackage);
      if (!TextUtils.isEmpty(miniProgramPackage)) {
         values.put("miniProgramPackage", miniProgramPackage);
      }

      return DbHelper.deleteByValues("app_register", values) >= 0;
   }

   /**
    * Under LOCK, deletes every revoke_message row whose messageID equals that of one row with this
    * package and post = 1. Several rows can go if they share that messageID, and none go if no
    * posted row exists.
    */
   public static void deleteRevokeMessageByPackName(Context context, String packageName) {
      if (McsLog.isLogEnabled()) {
         McsLog.info("deleteRevokeMessageByPackName-packageName:" + packageName);
      }

      synchronized (LOCK) {
         SQLiteDatabase database = null;

         try {
            database = getDatabase();
            // The subquery has no ORDER BY, so which single matching row "limit 0,1" selects is up
            // to SQLite.
            database.execSQL("delete from revoke_message where messageID in (select messageID from revoke_message where appPackage =  ?  and post =  ?  limit 0,1)",
                  new Object[]{packageName, Integer.valueOf(1)});
         } catch (Exception e) {
            McsLog.errorWithLineTag("deleteRevokeMessageByPackName--Exception:" + e.getMessage());
         } finally {
            DbHelper.onDatabaseReady(database);
         }
      }
   }

   /**
    * Returns the AESUtil.encrypt result for the value.
    */
   public static String encrypt(String value) {
      String encrypted;
      try {
         encrypted = AESUtil.encrypt(value);
      } catch (Exception e) {
         if (McsLog.isLogEnabled()) {
            ExceptionLog.logException(e, new StringBuilder("deleteAppMessage--Exception:"));
         }
         // When encryption throws, the exception is logged only when logging is enabled, and an
         // empty string is returned in place of a ciphertext.
         encrypted = "";
      }

      return encrypted;
   }

   /**
    * Runs a conditional query on spt_notification_message using buildConditionalSql keys and
    * arguments, then decrypts each mapped row. It returns null when no row matches or the query
    * fails before the first row.
    */
   public static List<NotificationMessage2> querySptNotificationList(Context context, ContentValues values, String orderBy, String limit) {
      List<String> args = new ArrayList<>();
      StringBuilder selection = buildConditionalSql(TAG, values, args);
      String[] selectionArgs = args.toArray(new String[0]);
      Cursor cursor = null;
      LinkedList<NotificationMessage2> messages = null;

      try {
         cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, selection.toString(), selectionArgs, orderBy, limit);
         if (cursor != null && cursor.moveToFirst()) {
            messages = new LinkedList<>();

            do {
               // A null result from fromCursor skips decryption but is still added, so the list
               // may hold null entries.
               NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
               if (message != null) {
                  MessageDecryptor.decryptMessage(message);
               }

               if (McsLog.isLogEnabled()) {
                  McsLog.info("getSptNotificationByMessageId,table=spt_notification_message , messageId=" + message);
               }

               messages.add(message);
            } while (cursor.moveToNext());
         }
      } catch (Exception e) {
         // An exception raised partway through the loop is logged, and the rows mapped so far are
         // still returned.
         McsLog.errorTaggedThrowable(TAG, e);
      } finally {
         McsLog.debugTagged(TAG, "getSptNotificationListByArgs: finish.");
         DbCommonUtil.closeCursor(cursor);
      }

      return messages;
   }

   /**
    * Reads every hash_task_list row under LOCK. It returns an empty list, never null, when the
    * table is empty or the query fails, and rows that map to null are dropped.
    */
   @Deprecated
   public static List<MessageRecord> getAllHashTasks(Context context) {
      ArrayList<MessageRecord> tasks = new ArrayList<>();

      synchronized (LOCK) {
         Cursor cursor = null;
         SQLiteDatabase database = null;

         try {
            database = DbHelper.getDatabase();
            cursor = database.query("hash_task_list", null, null, null, null, null, null);
            // On a fresh cursor moveToNext lands on the first row, so the do-while starts at row
            // one.
            if (cursor != null && cursor.moveToNext()) {
               do {
                  MessageRecord task = MessageRecord.fromCursor(cursor);
                  if (task != null) {
                     tasks.add(task);
                  }
               } while (cursor.moveToNext());
            }
         } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
               McsLog.errorWithLineTag("getAllHashTask--Exception");
            }
         } finally {
            DbHelper.closeDatabaseCursor(database, cursor);
         }
      }

      return tasks;
   }

   /**
    * Looks up the config for appPackage by that value as given and returns the first matching row.
    * It returns null for an empty package, when no row matches, or on an exception.
    */
   public static AppConfigBean getAppConfig(Context context, String appPackage) {
      if (TextUtils.isEmpty(appPackage)) {
         return null;
      }

      ContentValues values = new ContentValues();
      values.put("appPackage", appPackage);
      Cursor cursor = null;

      try {
         cursor = DbHelper.queryByValues(context, "app_config", values);
         if (cursor != null && cursor.moveToNext()) {
            // The bean is read before the finally block closes the cursor, so the return inside
            // try is safe to keep.
            return readAppConfig(cursor, appPackage);
         }
      } catch (Exception e) {
         if (McsLog.isLogEnabled()) {
            McsLog.errorWithLineTag("getAppConfig--Exception" + e.getMessage());
         }
      } finally {
         DbHelper.closeCursor(cursor);
      }

      return null;
   }

   /**
    * Collects the appPackage column of every app_register_update row, starting from the cursor's
    * last row. It returns null when the table is empty or the query fails.
    */
   public static LinkedList<String> getAppRegisterUpdateList(Context context) {
      if (McsLog.isLogEnabled()) {
         McsLog.debugTagged(TAG, "getAppRegisterUpdateList: start.");
      }

      LinkedList<String> packages = null;
      Cursor cursor = null;

      try {
         cursor = DbHelper.queryAll(context, "app_register_update");
         if (cursor != null && cursor.moveToLast()) {
            LinkedList<String> found = new LinkedList<>();

            // Read from the newest row backwards.
            do {
               String appPackage = cursor.getString(cursor.getColumnIndex("appPackage"));
               // Rows whose appPackage is null are skipped rather than added.
               if (appPackage != null) {
                  found.add(appPackage);
               }
            } while (cursor.moveToPrevious());

            packages = found;
         }

         if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "getAppRegisterUpdateList: finish.");
            if (packages != null && McsLog.logEnabled) {
               McsLog.debugTagged(TAG, "getAppRegisterUpdateList size:" + packages.size());
            }
         }
      } catch (Exception e) {
         McsLog.errorTaggedThrowable(TAG, e);
         if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "getAppRegisterUpdateList: finish.");
         }
      } finally {
         DbHelper.closeCursor(cursor);
      }

      return packages;
   }

   /**
    * Fetches up to 10 notification rows for one package and style, with no post filter, unlike
    * queryBadgeMessagesByPackages. The package is encrypted before it is bound, and the list is
    * null when nothing matches.
    */
   public static List<NotificationMessage2> getBadgeDeeplinkMessagesByPackage(Context context, String appPackage, int style) {
      ContentValues values = new ContentValues();
      String styleValue = String.valueOf(style);
      values.put("style = ? ", styleValue);
      values.put("appPackage = ? ", encrypt(appPackage));
      List<String> args = new ArrayList<>();
      String tag = TAG;
      StringBuilder selection = buildConditionalSql(tag, values, args);
      String[] selectionArgs = args.toArray(new String[0]);
      if (McsLog.isLogEnabled()) {
         McsLog.debugTagged(tag, "getBadgeDeeplinkMessageByPackName() : whereClause :" + selection);
      }

      Cursor cursor = null;
      LinkedList<NotificationMessage2> messages = null;

      try {
         // The "10" passed as the last argument caps the number of rows the query returns at ten.
         cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, selection.toString(), selectionArgs, null, "10");
         if (cursor != null && cursor.moveToFirst()) {
            messages = new LinkedList<>();

            do {
               NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
               if (message != null) {
                  MessageDecryptor.decryptMessage(message);
               }

               if (McsLog.logEnabled) {
                  McsLog.info("getSptNotificationByMessageId,table=spt_notification_message , messageId=" + message);
               }

               messages.add(message);
            } while (cursor.moveToNext());
         }
      } catch (Exception e) {
         McsLog.errorTaggedThrowable(TAG, e);
      } finally {
         McsLog.debugTagged(TAG, "getSptNotificationListByArgs: finish.");
         DbCommonUtil.closeCursor(cursor);
      }

      return messages;
   }
}
