/*
 * Keeps a tracked position inside a rectangle of limits and, in the scale, crop and move modes,
 * mirrors it onto a helper assist box. The constructor stores the mode and bounds, and it creates
 * an assist configuration only for those modes. On each update, onUpdate recomputes the edge bit
 * flags from the current position. It then runs applyMode, which clamps the position, freezes an
 * axis, or damps or stops the motion before placing the state and the assist box. The fields
 * edgeX, edgeY, lastX, lastY and edgeFlags carry this edge state from one call to the next;
 * refreshSelection re-seeds them after a finish, and clearSelection wipes them.
 */
package app.listener;

import android.graphics.RectF;

import assist.AssistConfig;
import editor.EditorState;
import geometry.PointF;

public abstract class CropHandle extends DatabaseManager {
    public static final float FULL_SCALE = 1.0F;
    public static final float MIN_SCALE = 0.4f;
    public static final float HALF_SCALE = 0.5F;
    // Bit flags telling which side of the limits the position has left
    public static final int EDGE_NONE = 0;
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_TOP = 2;
    public static final int EDGE_RIGHT = 4;
    public static final int EDGE_BOTTOM = 8;
    /**
     * Selects the branch of applyMode; MODE_NONE also turns off every interactive path, and
     * setMode cannot enter or leave it.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SCALE_X = 1;
    public static final int MODE_SCALE_Y = 2;
    public static final int MODE_CROP = 3;
    public static final int MODE_MOVE = 4;
    /**
     * Filled with set(), so the caller's rectangle is copied rather than kept.
     */
    public final RectF bounds = new RectF();
    public EditorState assistBox;
    public int mode;
    /**
     * Latches per axis: while one is set, applyMode takes that coordinate from the assist box
     * instead of the tracked state.
     */
    public boolean edgeX = false;
    public boolean edgeY = false;
    /**
     * The last clamped coordinates, which are what the position listener is given.
     */
    public float lastX = 0.0F;
    public float lastY = 0.0F;
    public int edgeFlags = EDGE_NONE;

    public CropHandle(int mode, RectF bounds) {
        this.mode = mode;
        setBounds(bounds);

        // In MODE_NONE assistConfig stays unset, which is why updateBounds checks it for null
        // before obtaining an assist box.
        if (isInteractive()) {
            AssistConfig config = new AssistConfig();
            assistConfig = config;
            config.scale = FULL_SCALE;
            config.minScale = MIN_SCALE;
        }
    }

    @Override
    public void refreshAssist() {
        super.refreshAssist();

        if (assistBox != null) {
            placeState(assistBox, scratch.point);
        }
    }

    @Override
    public void updateBounds() {
        if (bounds != null && !bounds.isEmpty()) {
            state.setLimits(bounds);
            state.sync(this);

            if (isInteractive()) {
                // Only a scale of exactly 50 is replaced, by the configured scale (FULL_SCALE from
                // the constructor); any other scale is left as it is.
                if (state.scale == 50.0F) {
                    state.setScale(assistConfig.scale);
                }
            }
        }
        // Holds the assist state obtained here as the config's target, so the box and the config
        // point at the same object.
        if (assistConfig != null) {
            assistBox = obtainState("Assist", assistBox);
            assistConfig.target = assistBox;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister call in onDetach.
        state.register(this);
        if (isInteractive()) {
            clearSelection();
            showState(assistBox);
        }
    }

    @Override
    public <T extends DatabaseManager> T onPress(float x, float y) {
        if (state != null) {
            if (isInteractive()) {
                if (state.scale == 50.0F) {
                    state.setScale(assistConfig.scale);
                }
            }
        }
        return super.onPress(x, y);
    }


    @Override
    public void onFinish() {
        super.onFinish();
        // After the base finish, re-syncs and, in interactive modes, snaps the assist box to the
        // final position.
        refreshSelection();
    }

    @Override
    public int getHandleType() {
        return 1;
    }

    @Override
    public boolean onDetach() {
        state.unregister(this);
        if (isInteractive()) {
            clearSelection();
            assistBox.setVisible(false);
        }
        return super.onDetach();
    }

    /**
     * Reads edgeFlags, so updateEdgeFlags must run first, as refreshSelection does. Example:
     * limits 0..100 with x = -5 set EDGE_LEFT, which gives edgeX true and lastX 0.
     */
    public void captureEdges() {
        edgeX = isHorizontalEdge();
        edgeY = isVerticalEdge();
        lastX = clampX(state.position.x);
        lastY = clampY(state.position.y);
    }

    /**
     * The horizontal and vertical checks are independent, so a corner excursion sets two bits; x
     * below left and y below bottom gives 1|8 = 9. No bits are set when the limits are null, or
     * empty and not forced.
     */
    public void updateEdgeFlags(float x, float y) {
        edgeFlags = EDGE_NONE;
        if (state.limits != null && (forced || !state.limits.isEmpty())) {
            if (x < state.limits.left) {
                edgeFlags |= EDGE_LEFT;
            } else if (x > state.limits.right) {
                edgeFlags |= EDGE_RIGHT;
            }
            if (y < state.limits.top) {
                edgeFlags |= EDGE_TOP;
            } else if (y > state.limits.bottom) {
                edgeFlags |= EDGE_BOTTOM;
            }
        }
    }

    public final void notifyPosition() {
        if (isEnabled(assistConfig)) {
            positionListener.onPosition(lastX, lastY);
        }
    }

    public final void clearSelection() {
        resetStates();
        resetEdges();
    }

    /**
     * Returns x unchanged when there are no usable limits; otherwise pins it into left..right.
     * With limits 0..100, x = 130 returns 100.
     */
    public float clampX(float x) {
        if (state.limits != null && (forced || !state.limits.isEmpty())) {
            if (x < state.limits.left) {
                return state.limits.left;
            }
            if (x > state.limits.right) {
                return state.limits.right;
            }
        }
        return x;
    }

    public float clampY(float y) {
        if (state.limits != null && (forced || !state.limits.isEmpty())) {
            if (y < state.limits.top) {
                return state.limits.top;
            }
            if (y > state.limits.bottom) {
                return state.limits.bottom;
            }
        }
        return y;
    }

    public void applyMode() {
        switch (mode) {
            case MODE_NONE: {
                scratch.point.set(state.position);
                placeState(state, scratch.point);
                break;
            }
            // Once an axis has left the limits, its latch stays set until resetEdges and that
            // coordinate follows the assist box. Before that, lastX/lastY record the clamped value
            // while the raw, unclamped point is applied.
            case MODE_SCALE_X: {
                scratch.point.set(state.position);
                if (!edgeX) {
                    lastX = clampX(scratch.point.x);
                } else {
                    scratch.point.x = assistBox.position.x;
                }
                if (isHorizontalEdge()) {
                    edgeX = true;
                }
                if (!edgeY) {
                    lastY = clampY(scratch.point.y);
                } else {
                    scratch.point.y = assistBox.position.y;
                }
                if (isVerticalEdge()) {
                    edgeY = true;
                }
                applyPoint(scratch.point);
                break;
            }
            // Leaves the latches untouched. When the position is outside, the motion is halved and
            // reversed, a bounce, and the point is pulled back inside the limits.
            case MODE_SCALE_Y: {
                if (edgeX || edgeY) {
                    scratch.point.set(assistBox.position);
                } else {
                    if (hasEdge()) {
                        state.setMotion(state.motion.scale(CropHandle.HALF_SCALE).reverse());
                    }
                    scratch.point.x = clampX(state.position.x);
                    scratch.point.y = clampY(state.position.y);
                    lastX = clampX(scratch.point.x);
                    lastY = clampY(scratch.point.y);
                }
                applyPoint(scratch.point);
                break;
            }
            // Same as the branch above, except that reaching an edge stops the motion instead of
            // bouncing it.
            case MODE_CROP: {
                if (edgeX || edgeY) {
                    scratch.point.set(assistBox.position);
                } else {
                    if (hasEdge()) {
                        state.motion.stop();
                    }
                    scratch.point.x = clampX(state.position.x);
                    scratch.point.y = clampY(state.position.y);
                    lastX = clampX(scratch.point.x);
                    lastY = clampY(scratch.point.y);
                }
                applyPoint(scratch.point);
                break;
            }
            // Unlike MODE_SCALE_X, the latches are recomputed from the current flags on every
            // update, so they clear as soon as the position is back inside.
            case MODE_MOVE: {
                scratch.point.set(state.position);

                if (!edgeX) {
                    lastX = clampX(scratch.point.x);
                } else {
                    scratch.point.x = assistBox.position.x;
                }
                edgeX = isHorizontalEdge();
                if (!edgeY) {
                    lastY = clampY(scratch.point.y);
                } else {
                    scratch.point.y = assistBox.position.y;
                }
                edgeY = isVerticalEdge();
                applyPoint(scratch.point);
                break;
            }
        }
    }

    public final boolean isModeThree() {
        return mode == MODE_CROP;
    }

    @Override
    public DatabaseManager moveTo(float x, float y) {
        super.moveTo(x, y);
        if (assistBox != null) {
            // Sends the assist box to the same target as the state, so the two move together.
            assistBox.moveTo(state.targetX, state.targetY);
        }
        return this;
    }

    public final boolean isInteractive() {
        return isFreeMode() ||
                isModeThree() ||
                isModeTwo() ||
                isModeFour();
    }

    public final boolean isFreeMode() {
        return mode == MODE_SCALE_X;
    }

    public final boolean isModeNone() {
        return mode == MODE_NONE;
    }

    public final boolean isModeTwo() {
        return mode == MODE_SCALE_Y;
    }

    public final boolean isModeFour() {
        return mode == MODE_MOVE;
    }

    public boolean isHorizontalEdge() {
        return isLeftEdge() || isRightEdge();
    }

    public boolean isVerticalEdge() {
        return isTopEdge() || isBottomEdge();
    }

    public boolean isTopEdge() {
        return (edgeFlags & EDGE_TOP) != 0;
    }

    public boolean isBottomEdge() {
        return (edgeFlags & EDGE_BOTTOM) != 0;
    }

    public boolean hasEdge() {
        return edgeFlags != 0;
    }

    public boolean isLeftEdge() {
        return (edgeFlags & EDGE_LEFT) != 0;
    }

    public boolean isRightEdge() {
        return (edgeFlags & EDGE_RIGHT) != 0;
    }

    public void refreshSelection() {
        // If the sync reports failure, the edges and the assist box are left exactly as they were.
        if (!state.sync(this)) {
            return;
        }
        if (isInteractive()) {
            updateEdgeFlags(state.position.x, state.position.y);
            captureEdges();
            assistBox.setVisible(true);
            assistBox.setMotion(state.motion);
            // Places the box at the state's actual position, not at the clamped lastX/lastY.
            placeState(assistBox, state.position);
            notifyPosition();
        }
    }

    @Override
    public void onUpdate() {
        if (state.limits != null) {
            updateEdgeFlags(state.position.x, state.position.y);
        }
        applyMode();
        super.onUpdate();
    }

    public final void resetEdges() {
        edgeX = false;
        edgeY = false;
        edgeFlags = EDGE_NONE;
    }

    public void setMode(int mode) {
        // Any switch between two non-zero modes goes through. A handle created in MODE_NONE stays
        // there, and a request for MODE_NONE is ignored.
        if (this.mode != MODE_NONE && mode != MODE_NONE) {
            this.mode = mode;
        }
    }

    public void setBounds(RectF bounds) {
        if (bounds != null && !bounds.isEmpty()) {
            this.bounds.set(bounds);
            if (state != null) {
                state.setLimits(this.bounds);
                state.sync(this);
            }
        }
    }

    /**
     * Only when a position listener exists are lastX/lastY reported and the assist box placed;
     * otherwise only the state moves.
     */
    public void applyPoint(PointF point) {
        placeState(state, point);
        if (positionListener != null) {
            positionListener.onPosition(lastX, lastY);
            placeState(assistBox, point);
        }
    }

    @Override
    public boolean isTouched() {
        // A non-interactive handle reports touched from isMoving on the state's motion instead of
        // from the base check.
        if (isInteractive()) {
            return super.isTouched();
        }
        return isMoving(state.motion);
    }

    @Override
    public void attachAssist(EditorState assist) {
        // Ignored in MODE_NONE, which matches that mode having no assist configuration.
        if (isInteractive()) {
            super.attachAssist(assist);
        }
    }
}
