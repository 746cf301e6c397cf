/*
 * Applies stored padding values to a view and changes only the sides present in the SparseArray.
 * The builder fills the array under TOP, START, BOTTOM and END and passes it with view and mode to
 * the StringArrayFactory base. applyValue starts from the view's current relative padding and
 * overwrites the sides that have entries.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;

import androidx.core.view.ViewCompat;

import androidx.annotation.Nullable;

public class PaddingAdjuster extends StringArrayFactory<Integer,View> {
    public static final int TOP = 0x0;
    public static final int START = 0x1;
    public static final int BOTTOM = 0x2;
    public static final int END = 0x3;

    public PaddingAdjuster(@Nullable View view, int mode, SparseArray<Integer> values) {
        super(view, mode, values);
    }

    @Override
    public void applyValue(View view, int mode, SparseArray<Integer> values) {
        // Starting from the current padding keeps unset sides unchanged; left and right here hold
        // the start and end paddings. For example, padding 8,4,8,4 with only TOP set to 16 becomes
        // 8,16,8,4.
        int left = view.getPaddingStart();
        int top = view.getPaddingTop();
        int right = view.getPaddingEnd();
        int bottom = view.getPaddingBottom();

        if (values.get(START) != null) {
            left = values.get(START);
        }

        if (values.get(TOP) != null) {
            top = values.get(TOP);
        }

        if (values.get(BOTTOM) != null) {
            bottom = values.get(BOTTOM);
        }

        if (values.get(END) != null) {
            right = values.get(END);
        }

        // The relative setter maps start and end to left or right according to layout direction.
        ViewCompat.setPaddingRelative(view, left, top, right, bottom);
    }

    public static class PaddingAdjusterBuilder {
        public int mode;
        public SparseArray<Integer> values;
        public View view;

        public PaddingAdjusterBuilder(int mode) {
            this.mode = mode;
            values = new SparseArray<>();
        }

        public PaddingAdjuster build() {
            return new PaddingAdjuster(view, mode, values);
        }

        public PaddingAdjusterBuilder bottom(int padding) {
            values.put(BOTTOM, padding);
            return this;
        }

        public PaddingAdjusterBuilder end(int padding) {
            values.put(END, padding);
            return this;
        }

        public PaddingAdjusterBuilder start(int padding) {
            values.put(START, padding);
            return this;
        }

        public PaddingAdjusterBuilder top(int padding) {
            values.put(TOP, padding);
            return this;
        }

        public PaddingAdjusterBuilder view(View view) {
            this.view = view;
            return this;
        }
    }

}
