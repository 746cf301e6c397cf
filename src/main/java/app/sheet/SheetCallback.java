/*
 * Base class for sheet behaviour that holds a selection model, a parent view, a content view and a
 * Listener, each set through a plain setter. Subclasses react by overriding the hook methods,
 * which do nothing by default. show, hide and toggle are final, and each calls its matching
 * changed hook with true. The base class never calls the listener itself.
 */
package app.sheet;

import android.view.View;

public abstract class SheetCallback {
    
    public ItemSelection model;
    public View parentView;
    public View contentView;
    public Listener listener;
    public static final float MIN_OFFSET = 0.0F;
    public static final float MAX_OFFSET = 1.0F;
    public static final float MIN_PROGRESS = 0.0F;
    public static final float MAX_PROGRESS = 1.0F;
    public static final float SMALL_THRESHOLD = 0.2F;
    /**
     * LEGACY_THRESHOLD and LEGACY_THRESHOLD_ALT are deprecated; HALF_THRESHOLD has the same 0.3
     * value as the alternative one.
     */
    @Deprecated
    public static final float LEGACY_THRESHOLD = 0.4F;
    @Deprecated
    public static final float LEGACY_THRESHOLD_ALT = 0.3F;
    public static final float HALF_THRESHOLD = 0.3F;
    public static final float ZERO_THRESHOLD = 0.0F;
    public static final float FRACTION_THRESHOLD = 0.35F;
    public static final float MAX_VELOCITY = 10000.0F;
    
    public SheetCallback() {
        super();
        this.listener = null;
    }
    
    public void setModel(ItemSelection model) {
        this.model = model;
    }
    
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }
    
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
    
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    /**
     * These hooks do nothing here; subclasses override the ones they need.
     */
    public void onReset() {
    }
    
    public void onUpdate() {
    }
    
    public void onShowChanged(boolean show) {
    }
    
    public void onHideChanged(boolean hide) {
    }
    
    public void onToggleChanged(boolean toggle) {
    }
    
    /**
     * Being final, these three methods can only route through the hooks, and they always pass
     * true; in the shown code, only a direct hook call can deliver false.
     */
    public final void show() {
        onShowChanged(true);
    }
    
    public final void hide() {
        onHideChanged(true);
    }
    
    public final void toggle() {
        onToggleChanged(true);
    }
    
    /**
     * The sheet events a subclass can report, one method per event.
     */
    public interface Listener {
        
        void onHide();
        
        void onExpand();
        
        void onCollapse();
        
        void onHalfExpand();
        
        void onTouch();
        
        void onDragging();
        
        void onClose();
    }
}
