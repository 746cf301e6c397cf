/*
 * Registers, looks up and toggles notification channels for other packages on behalf of a given
 * user. Channel-creating methods build NotificationChannel objects on the caller's thread and pass
 * them to NotificationManagerApi.createNotificationChannels inside a ThreadUtils.executeFixed
 * task. Because of this, those methods return before the channels exist. Uids come from
 * PackageHelper, and several paths repeat the work for user 999 when the package is in the
 * multi-app list. Enable and disable requests are sent as NotificationChannelConfig JSON through
 * changeNotifySetting rather than as channel objects.
 */
package app.push.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcs.utils.ThreadUtils;
import app.config7.NotificationChannelConfig;
import listener.ChannelCallback;
import app.log.McsLog;
import notification.api.NotificationManagerApi;
import app.notify.oplus.OplusNotifyHelper;
import packageutil.PackageHelper;
import com.heytap.mcs.R;
import app.data.StringConcatUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelHelper {
	public static final String LOG_TAG = "t0";

	/**
	 * Returns without doing anything when allow is false or pkg is null or empty. Otherwise it
	 * builds one channel here and registers it later on the worker thread under the uid of userId
	 * only, with no second registration for user 999 as postChannel does.
	 */
	public static void createChannel(final Context context, final String pkg, final String channelId, final String channelName,
			int importance, boolean allow, int userId) {
		if(!allow){
			return;
		}
		if(TextUtils.isEmpty(pkg)){
			return;
		}

		final NotificationChannel channel = new NotificationChannel(channelId,
				channelName, importance);

		final ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>(1);
		channels.add(channel);
		ThreadUtils.executeFixed(new Runnable() {

			@Override
			public void run() {
				NotificationManagerApi.createNotificationChannels( pkg, PackageHelper.getUidForUser(context,pkg,userId), channels);
			}
		});
	}

	/**
	 * Registers the channel for userId. When the package is in the multi-app list and userId is
	 * not already 999, it registers the same list again under the user-999 uid. No null checks are
	 * made on pkg or channel.
	 */
	public static void postChannel(final Context context, final String pkg, NotificationChannel channel, final int userId) {

		final ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
		channels.add(channel);
		ThreadUtils.executeFixed(new Runnable() {
					
					@Override
					public void run() {
						NotificationManagerApi.createNotificationChannels( pkg, PackageHelper.getUidForUser(context,pkg,userId), channels);
						if (PackageHelper.isInMultiAppList(pkg) && userId != 999) {
							NotificationManagerApi.createNotificationChannels( pkg, PackageHelper.getUidForUser(context,pkg,999), channels);
						}
					}

				});
	}

	/**
	 * A null list is ignored. Filtering runs on the worker thread: each candidate is looked up by
	 * id, so with candidates [a, b] where only a exists, just [b] is created. A lookup that throws
	 * also yields null, so that candidate is treated as missing.
	 */
	public static void addMissingChannels(final Context context, final String packageName,final int userId, final ArrayList<NotificationChannel> channels) {
		if (null == channels) {
			return;
		}

		ThreadUtils.executeFixed(new Runnable() {

			@Override
			public void run() {
				ArrayList<NotificationChannel> newChannels = new ArrayList<NotificationChannel>();

				for(NotificationChannel candidate : channels){
					NotificationChannel existing = getNotificationChannel(context, packageName,userId, candidate.getId());
					if(null == existing){
						newChannels.add(candidate);
					}
				}

				NotificationManagerApi.createNotificationChannels( packageName, PackageHelper.getUidForUser(context,packageName,userId), newChannels);
				// The user-999 registration reuses the list that was filtered against userId's
				// channels, not against the channels already present for user 999.
				if (PackageHelper.isInMultiAppList(packageName) && userId != 999) {
					NotificationManagerApi.createNotificationChannels( packageName, PackageHelper.getUidForUser(context,packageName,999), newChannels);
				}
			}

		});
	}

	
	//create default channel
	public static void createDefaultChannel(final Context context,final String pkg,final int userId) {
		// The default channel has a fixed id, a localized name read on the caller's thread, and
		// IMPORTANCE_DEFAULT. It is registered for userId only.
		String channelName = context.getResources().getString(R.string.system_default_channel);
		
        NotificationChannel channelDef = new NotificationChannel("Heytap PUSH", channelName, NotificationManager.IMPORTANCE_DEFAULT);

        if(McsLog.isLogEnabled()){
            McsLog.debugTagged(LOG_TAG, "channel level: " + channelDef.getImportance());
        }

        final ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
        channels.add(channelDef);

		ThreadUtils.executeFixed(new Runnable() {
					
					@Override
					public void run() {
						NotificationManagerApi.createNotificationChannels( pkg, PackageHelper.getUidForUser(context,pkg,userId), channels);
					}

				});
	}
	
	//create silent channel
	public static void createSilentChannel(final Context context, final String pkg, final int userId){
		// Same pattern as the default channel but at IMPORTANCE_LOW, and the caller gets no signal
		// when registration finishes.
		String channelName = context.getResources().getString(R.string.system_slient_channel);
        final NotificationChannel channel = new NotificationChannel("Silent PUSH", channelName, NotificationManager.IMPORTANCE_LOW);
        
        final ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
        channels.add(channel);
        ThreadUtils.executeFixed(new Runnable() {
					
					@Override
					public void run() {
						NotificationManagerApi.createNotificationChannels( pkg, PackageHelper.getUidForUser(context,pkg,userId), channels);						
					}

				});
	}

    public static void createSilentChannelWithCallback(final Context context, final String pkg, final int userId, final ChannelCallback callback){
        String channelName = context.getResources().getString(R.string.system_slient_channel);
        final NotificationChannel channel = new NotificationChannel("Silent PUSH", channelName, NotificationManager.IMPORTANCE_LOW);

        final ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
        channels.add(channel);
        ThreadUtils.executeFixed(new Runnable() {

            @Override
            public void run() {
                // The callback runs on the worker thread right after the create call returns and
                // is skipped if that call throws; a null callback is allowed.
                NotificationManagerApi.createNotificationChannels( pkg, PackageHelper.getUidForUser(context,pkg,userId), channels);
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

	public static List<NotificationChannel> getAllChannels(Context context, String pkg,int userId) {
		// The list starts empty, so a failure in the first lookup returns an empty list. If only
		// the user-999 lookup fails, the userId channels already fetched are still returned.
		List<NotificationChannel> listChannels = new ArrayList<NotificationChannel>();

		try{

			listChannels = NotificationManagerApi.getNotificationChannelsForPackage(pkg, PackageHelper.getUidForUser(context,pkg,userId), false);

			if (PackageHelper.isInMultiAppList(pkg) && userId != 999) {
				listChannels.addAll(NotificationManagerApi.getNotificationChannelsForPackage(pkg, PackageHelper.getUidForUser(context,pkg,999), false));
			}
		}catch(Exception e){
			McsLog.errorTagged(LOG_TAG, "getAllChannelsForPkg: err" + e);
		}
		
		return listChannels;
	}

	/**
	 * The uid comes from getApkUid, not getUidForUser as in the create paths. Returns null both
	 * when the channel is absent and when the lookup throws, so callers cannot tell the two apart.
	 */
	public static NotificationChannel getNotificationChannel(Context context, String pkg, int userId, String channel) {
		int version = Build.VERSION.SDK_INT;
		NotificationChannel notificationChannel = null;

		try{
			int uid = PackageHelper.getApkUid(context, pkg, userId);
			if (version > Build.VERSION_CODES.Q) {
				notificationChannel = NotificationManagerApi.getNotificationChannelForPackage( channel, "", false,uid,pkg);
			}else {
				notificationChannel = NotificationManagerApi.getNotificationChannelForPackage( channel, "", false,uid,pkg);
			}
			if (McsLog.isLogEnabled()) {
				McsLog.warn("getNotificationChannel: [" + pkg+"]["+channel + "]: " + notificationChannel);
			}
		}catch(Exception e){
			McsLog.error(e);
			return null;
		}

		return notificationChannel;
	}

	//check channel for app
	public static boolean hasChannelForApp(Context context, String pkg, int userId, String channel){
		boolean hasChannel = false;

		// Any failure inside getNotificationChannel reaches this method as null, so it reports
		// false just as it does for a missing channel.
		NotificationChannel nc = getNotificationChannel(context, pkg, userId, channel);
		if(null != nc){
			hasChannel = true;
		}

		if (McsLog.isLogOrHLogEnabled()) {
			McsLog.warnLog(StringConcatUtil.concat("isApp [",pkg,"] Has channelForApp [",channel,"]? ").append(hasChannel).toString());
		}
		
		return hasChannel;
	}
    
    //check channel id "miscellaneous"
    @Deprecated
	public static boolean hasMiscellaneousChannel(Context context, String pkg,int userId){
    	// "miscellaneous" is the id Android uses for its default fallback channel.
    	return hasChannelForApp(context, pkg,userId, "miscellaneous");
    }

	public static void updateChannelSetting(final Context context, final String pkg, final String channelId, final boolean importanceEnable, boolean ignoreUserAction){
		NotificationChannelConfig channelSetting = new NotificationChannelConfig();

		// state is 1 to enable and -1 to disable, and sound is forced to 0 on every call.
		// overridable is set only when ignoreUserAction is true and is passed alongside the JSON.
		// Callers pass an empty channelId to target the app level.
		channelSetting.state = importanceEnable ? 1 : -1;
		channelSetting.channelId = channelId;
		channelSetting.sound = 0;
		if(ignoreUserAction){
			channelSetting.overridable = true;
		}
		OplusNotifyHelper.changeNotifySetting(context,pkg,"",false,channelSetting.toChannelJson(),channelSetting.overridable,importanceEnable);
	}
	
	//enable or disable all channels plus app level
	public static void updateAllChannels(Context context, String pkg, boolean importanceEnable, boolean ignoreUserAction, int userId){
		// The app-level switch is always written first. Only enabling then walks the package's
		// channels and enables each one by id with ignoreUserAction false; disabling touches the
		// app level alone. Example: enabling a package with channels x and y makes three setting
		// calls, for "", then x, then y.
		updateChannelSetting(context,pkg,"",importanceEnable,ignoreUserAction);
		
		if(importanceEnable){
			ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
			try {
				// A failed fetch is logged and leaves the list empty, so only the app-level change
				// is applied.
				channels.addAll(NotificationManagerApi.getNotificationChannelsForPackage( pkg, PackageHelper.getUidForUser(context,pkg,userId), ignoreUserAction));
			} catch (Exception e) {
				McsLog.errorTaggedThrowable(LOG_TAG, e);
			}

			for(NotificationChannel channel : channels){
				updateChannelSetting(context, pkg, channel.getId(), true, false);
			}
		}			
	}
	
	//enable or disable at app level
	public static void updateAppChannels(Context context, String pkg,boolean importanceEnable,boolean ignoreUserAction){
		// Writes only the app-level switch, with no per-channel pass even when enabling.
		updateChannelSetting(context, pkg, "", importanceEnable, ignoreUserAction);
	}

}
