/*
 * Holds a class given at construction and passes it to CardWidgetHelper.a each time run is
 * invoked.
 */
package app.widget;

import com.oplus.cardwidgethelper.CardWidgetHelper;

public final class CardWidgetInitRunnable implements Runnable {
    public final Class targetClass;

    public CardWidgetInitRunnable(Class targetClass) {
        this.targetClass = targetClass;
    }

    @Override
    public final void run() {
        CardWidgetHelper.a(this.targetClass);
    }
}
