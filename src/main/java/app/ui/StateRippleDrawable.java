/*
 * RippleDrawable variant of the same forwarding: each StateDelegate call goes to a
 * DeepThinkSceneKeyMapper created from the constructor string and this drawable, with dragged and
 * frame accessed as delegate fields. Unlike StateDrawable, it does not override onStateChange, so
 * state arrays stay with RippleDrawable's own handling. setStateAlpha and the ThemeDelegate
 * methods are left to subclasses.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;

public abstract class StateRippleDrawable extends RippleDrawable implements StateDelegate, ThemeDelegate {
    public final DeepThinkSceneKeyMapper delegate;

    public StateRippleDrawable(String str) {
        // The ripple starts with a fully transparent color and no content or mask layer.
        super(ColorStateList.valueOf(0), null, null);
        // Each ripple owns its own delegate, fixed for its lifetime by the final field.
        this.delegate = new DeepThinkSceneKeyMapper(str, this);
    }

    /**
     * Compared with StateDrawable, cancel, jumpToState, invalidateState and flush are also final
     * here, so subclasses cannot change how they forward.
     */
    @Override
    public final boolean isAnimating() {
        return this.delegate.isAnimating();
    }

    @Override
    public final void cancel() {
        this.delegate.cancel();
    }

    @Override
    public boolean isStateSupported(int state) {
        return this.delegate.isStateSupported(state);
    }

    @Override
    public final boolean isChecked() {
        return this.delegate.isChecked();
    }

    @Override
    public final void jumpToState() {
        this.delegate.jumpToState();
    }

    @Override
    public boolean isDragged() {
        return this.delegate.dragged;
    }

    @Override
    public final void finish() {
        this.delegate.finish();
    }

    @Override
    public final boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    /**
     * Reports stateful unconditionally, so the framework keeps passing view state to this ripple.
     */
    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    public final boolean isRunning() {
        return this.delegate.isRunning();
    }

    @Override
    public void setDragged(boolean z) {
        this.delegate.dragged = z;
    }

    @Override
    public final void start() {
        this.delegate.start();
    }

    @Override
    public final int getFrame() {
        return this.delegate.frame;
    }

    @Override
    public final void stop() {
        this.delegate.stop();
    }

    @Override
    public void updateState(int state, boolean z, boolean z2, boolean z3) {
        this.delegate.updateState(state, z, z2, z3);
    }

    @Override
    public final void pause() {
        this.delegate.pause();
    }

    @Override
    public void setStateValue(int state, boolean z) {
        this.delegate.setStateValue(state, z);
    }

    @Override
    public final void invalidateState() {
        this.delegate.invalidateState();
    }

    @Override
    public final boolean isAttached() {
        return this.delegate.isAttached();
    }

    @Override
    public final boolean isShown() {
        return this.delegate.isShown();
    }

    @Override
    public final void attach() {
        this.delegate.attach();
    }

    @Override
    public final void detach() {
        this.delegate.detach();
    }

    @Override
    public boolean hasState(int stateFlags) {
        return this.delegate.hasState(stateFlags);
    }

    @Override
    public final void flush() {
        this.delegate.flush();
    }
}
