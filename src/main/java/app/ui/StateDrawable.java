/*
 * Abstract Drawable that hands each StateDelegate call to a DeepThinkSceneKeyMapper built from the
 * constructor string and this drawable. The dragged flag and the frame are read or written
 * directly as fields on that delegate; the other calls are method calls. Subclasses still supply
 * drawing, the abstract Drawable methods, setStateAlpha and the ThemeDelegate methods, none of
 * which are implemented here.
 */
package app.ui;

import android.graphics.drawable.Drawable;

public abstract class StateDrawable extends Drawable implements StateDelegate, ThemeDelegate {
    public final DeepThinkSceneKeyMapper delegate;

    /**
     * Each drawable owns its own delegate, created once here and never replaced because the field
     * is final.
     */
    public StateDrawable(String str) {
        this.delegate = new DeepThinkSceneKeyMapper(str, this);
    }

    /**
     * Final overrides fix how a call is forwarded; non-final ones such as cancel or updateState
     * may be overridden by subclasses.
     */
    @Override
    public final boolean isAnimating() {
        return this.delegate.isAnimating();
    }

    @Override
    public void cancel() {
        this.delegate.cancel();
    }

    @Override
    public boolean isStateSupported(int i) {
        return this.delegate.isStateSupported(i);
    }

    @Override
    public final boolean isChecked() {
        return this.delegate.isChecked();
    }

    @Override
    public void jumpToState() {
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
     * Returning true makes the framework deliver state changes to onStateChange.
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
    public void updateState(int i, boolean z, boolean z2, boolean z3) {
        this.delegate.updateState(i, z, z2, z3);
    }

    @Override
    public final void pause() {
        this.delegate.pause();
    }

    @Override
    public void setStateValue(int i, boolean z) {
        this.delegate.setStateValue(i, z);
    }

    @Override
    public void invalidateState() {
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
    public boolean hasState(int i) {
        return this.delegate.hasState(i);
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    /**
     * The delegate sees the new state array first; the returned flag is Drawable's own default,
     * which is false.
     */
    @Override
    public boolean onStateChange(int[] iArr) {
        this.delegate.onStateChange(iArr);
        return super.onStateChange(iArr);
    }
}
