/*
 * Exposes one shared DelayShowManager through a lazily created singleton, and every public method
 * passes its arguments straight to that manager, so locking, queue state and configuration all
 * live in DelayShowManager.
 */
package delayshow;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

public class DelayShowFacade {
    public final DelayShowManager manager = new DelayShowManager();

	public static DelayShowFacade getInstance() {
        return FacadeHolder.getInstance();
    }

    public void addMessage(NotificationMessage2 message) {
        manager.addMessage(message);
    }

    public boolean isDelayShowFull() {
        return manager.isDelayShowFull();
    }

    public void loadConfig(Context context) {
        manager.loadConfig(context);
    }

    public void setScreenOffSize(int delayShowSize) {
        manager.setScreenOffSize(delayShowSize);
    }

    public void checkDelayShowList(Context context, boolean isRetrieve) {
        manager.checkDelayShowList(context, isRetrieve);
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, which creates
     * INSTANCE once without explicit locking.
     */
    public static class FacadeHolder {
        public static final DelayShowFacade INSTANCE = new DelayShowFacade();

		public static DelayShowFacade getInstance() {
            return INSTANCE;
        }
    }
}
