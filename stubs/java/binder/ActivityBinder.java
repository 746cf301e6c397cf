// Stand-in for the UI kit's activity binder, which the kit's screens call once in onCreate to fit
// the kit's styling to the activity; the kit is not here, so the activity keeps its own theme.
package binder;

import android.app.Activity;

public class ActivityBinder {
    private static final ActivityBinder INSTANCE = new ActivityBinder();

    public static ActivityBinder getInstance() {
        return INSTANCE;
    }

    public void bind(Activity activity) {
    }
}
