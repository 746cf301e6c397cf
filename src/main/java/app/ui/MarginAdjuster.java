/*
 * Applies stored margin values to a view's MarginLayoutParams and changes only the sides that were
 * set. The builder collects side-to-value pairs in a SparseArray keyed by TOP, START, BOTTOM and
 * END, then hands view, mode and array to the StringArrayFactory constructor. checkView rejects
 * views without margin parameters before the base check runs, and applyValue writes the entries
 * that are present.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class MarginAdjuster extends StringArrayFactory<Integer,View> {
    /**
     * Side keys index the SparseArray; a side without an entry keeps its current margin.
     */
    public static final int TOP = 0x0;
    public static final int START = 0x1;
    public static final int BOTTOM = 0x2;
    public static final int END = 0x3;

    public MarginAdjuster(@Nullable View view, int mode, SparseArray<Integer> values) {
        super(view, mode, values);
    }

    @Override
    public void checkView(View view) {
        // A null view or plain LayoutParams fails here with IllegalArgumentException, so the cast
        // in applyValue can assume MarginLayoutParams.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            throw new IllegalArgumentException("mView == null, or layoutParams is wrong");
        }
        super.checkView(view);
    }

    @Override
    public void applyValue(View view, int mode, SparseArray<Integer> values) {
        ViewGroup.MarginLayoutParams marginLayoutParams
                = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // START and END go through the relative setters, so they follow layout direction; TOP and
        // BOTTOM are written as plain fields.
        if (values.get(START) != null) {
            marginLayoutParams.setMarginStart(values.get(START));
        }
        if (values.get(END) != null) {
            marginLayoutParams.setMarginEnd(values.get(END));
        }
        if (values.get(TOP) != null) {
            marginLayoutParams.topMargin = values.get(TOP);
        }
        if (values.get(BOTTOM) != null) {
            marginLayoutParams.bottomMargin = values.get(BOTTOM);
        }
        // Reassigning the params asks the view to lay out again with the new margins.
        view.setLayoutParams(marginLayoutParams);
    }

    public static class MarginAdjusterBuilder {
        public int mode;
        public SparseArray<Integer> values;
        public View view;

        public MarginAdjusterBuilder(int mode) {
            this.mode = mode;
            values = new SparseArray<>();
        }

        public MarginAdjuster build() {
            return new MarginAdjuster(view, mode, values);
        }

        public MarginAdjusterBuilder bottom(int margin) {
            values.put(BOTTOM, margin);
            return this;
        }

        public MarginAdjusterBuilder end(int margin) {
            values.put(END, margin);
            return this;
        }

        public MarginAdjusterBuilder start(int margin) {
            values.put(START, margin);
            return this;
        }

        public MarginAdjusterBuilder top(int margin) {
            values.put(TOP, margin);
            return this;
        }

        public MarginAdjusterBuilder view(View view) {
            this.view = view;
            return this;
        }
    }

}
