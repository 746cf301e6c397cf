/*
 * Declares SDK version lookup, initialisation with a context, and log enabling.
 */
package sdk;

import android.content.Context;

public interface SdkInfo {
		int getSDKVerCode();

		String getSDKVerName();

		void init(Context context);

		void enableLog();
	}
