/*
 * Wraps the system freeze manager's auth-scope calls: one reads the list of granted package names,
 * one grants or revokes a package, and a membership check builds on the read. The shared volatile
 * flag authScopeSupported starts true and is cleared the first time either platform call throws
 * NoSuchMethodError; after that, both calls skip the platform, log a warning and report failure as
 * null or false. Other errors are only logged, so later calls try again.
 */
package app.freeze;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.log3.Logger2;

import com.oplus.app.OplusHansFreezeManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class FreezeHelper {

	/**
	 * Returns the authScopePkgList from the manager's reply, which may itself be null or empty;
	 * returns null when the reply is null, the feature is marked unsupported, or the call throws.
	 */
	@Nullable
	public static ArrayList<String> getAuthScope(@NonNull Context context, @NonNull Bundle bundle) {
		try {
			if (authScopeSupported) {
				final Bundle data = OplusHansFreezeManager.getInstance().getAuthScope(context, bundle);
				if (data != null) {
					ArrayList<String> scopePkgList = data.getStringArrayList("authScopePkgList");
					if (scopePkgList == null || scopePkgList.isEmpty()) {
						Logger2.infoWithTag(TAG, "getAuthScope scopePkgList is empty");
					} else {
						Logger2.infoWithTag(TAG, "getAuthScope scopePkgList: " + scopePkgList.size());
					}
					return scopePkgList;
				}
			} else {
				Logger2.warnWithTag(TAG, "NoSuchMethod when getAuthScope.");
			}
		} catch (NoSuchMethodError e) {
			Logger2.errorWithTagPlain(TAG, "getAuthScope e: " + e);
			// Clearing the flag here stops every later call in this class from reaching a method
			// the system lacks.
			authScopeSupported = false;
		} catch (Throwable e) {
			Logger2.errorWithTagPlain(TAG, "getAuthScope fail! e: " + e);
		}
		return null;
	}

	/**
	 * @return false if the task for requesting authentication is failed or system not supported.
	 */
	public static boolean requestAuthScope(@NonNull Context context, @NonNull String pkgName, boolean isGrant) {
		final Bundle bundle = new Bundle();
		return requestAuthScopeWithBundle(context, pkgName, isGrant, bundle);
	}

	/**
	 * 向系统请求授权防拦截+的privilege
	 *
	 * @return false if the task for requesting authentication is failed or system not supported.
	 */
	public static boolean requestAuthScopeWithBundle(@NonNull Context context, String pkgName, boolean isGrant, @NonNull Bundle bundle) {
		try {
			if (authScopeSupported) {
				// An empty or null package name returns false without calling the manager or
				// logging anything.
				if (!TextUtils.isEmpty(pkgName)) {
					final boolean requestResult = OplusHansFreezeManager.getInstance().requestAuthScope(context, pkgName, isGrant, bundle);
					Logger2.infoWithTag(TAG, "requestAuthScope pkgName: " + pkgName + ", isGrant: " + isGrant + ", result: " + requestResult);
					return requestResult;
				}
			} else {
				Logger2.warnWithTag(TAG, "NoSuchMethod when requestAuthScope pkgName: " + pkgName + ", isGrant: " + isGrant);
			}
		} catch (NoSuchMethodError e) {
			Logger2.errorWithTagPlain(TAG, "requestAuthScope e: " + e);
			authScopeSupported = false;
		} catch (Throwable e) {
			Logger2.errorWithTagPlain(TAG, "requestAuthScope fail! e: " + e);
		}
		return false;
	}

	/**
	 * 检查系统是否拥有针对此包名的privilege
	 *
	 * @return false if the system not supported.
	 */
	public static boolean isPkgGranted(@NonNull Context context, final String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return false;
		}
		// A false result means either the package is missing from the list or the list could not
		// be read, and callers cannot tell these apart.
		final ArrayList<String> scopePkgList = getAuthScope(context, new Bundle());
		if (scopePkgList != null && !scopePkgList.isEmpty()) {
			for (final String pkg : scopePkgList) {
				if (TextUtils.equals(pkg, pkgName)) {
					Logger2.debugWithTag(TAG, "pkgName: " + pkgName + " is granted.");
					return true;
				}
			}
		}
		Logger2.debugWithTag(TAG, "pkgName: " + pkgName + " is not granted or system unsupported.");
		return false;
	}

	public static final String TAG = "FreezeHelper";

	public static volatile boolean authScopeSupported = true; // 可能会因为异常而置为false，表示系统不支持！

}
