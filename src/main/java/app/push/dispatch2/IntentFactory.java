/*
 * Builds an Intent for the given action, limited by setPackage to this app's own package.
 */
package app.push.dispatch2;

import android.content.Context;
import android.content.Intent;

public class IntentFactory {
    public static Intent createPackageIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
