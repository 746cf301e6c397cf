/*
 * Applies stored width, height and LinearLayout weight values to a view's layout parameters. The
 * builder gathers them in an Object-typed SparseArray, because weight is a float while the sizes
 * are ints, and passes it with view and mode to the StringArrayFactory base. applyValue then
 * overrides only the entries that are present.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class SizeAdjuster extends StringArrayFactory<Object,View> {
    public static final int WIDTH = 0x0;
    public static final int HEIGHT = 0x1;
    public static final int WEIGHT = 0x2;

    public SizeAdjuster(@Nullable View view, int mode, SparseArray<Object> values) {
        super(view, mode, values);
    }

    @Override
    public void applyValue(View view, int mode, SparseArray<Object> values) {
        // A missing view or missing layout parameters makes this a no-op instead of an exception.
        if (view == null || view.getLayoutParams() == null) return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (values.get(WIDTH) != null) {
            // The casts unbox, so WIDTH and HEIGHT entries must be Integer and the WEIGHT entry a
            // Float, as the builder stores them.
            layoutParams.width = (int) values.get(WIDTH);
        }
        if (values.get(HEIGHT) != null) {
            layoutParams.height = (int) values.get(HEIGHT);
        }
        // Weight is skipped unless the parent uses LinearLayout parameters.
        if (values.get(WEIGHT) != null && layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).weight = (float) values.get(WEIGHT);
        }
        view.setLayoutParams(layoutParams);
    }

    public static class SizeAdjusterBuilder {
        public int mode;
        public SparseArray<Object> values;
        public View view;

        public SizeAdjusterBuilder(int mode) {
            this.mode = mode;
            values = new SparseArray<>();
        }

        public SizeAdjuster build() {
            return new SizeAdjuster(view, mode, values);
        }

        public SizeAdjusterBuilder height(int size) {
            values.put(HEIGHT, size);
            return this;
        }

        public SizeAdjusterBuilder weight(float weight) {
            values.put(WEIGHT, weight);
            return this;
        }

        public SizeAdjusterBuilder width(int size) {
            values.put(WIDTH, size);
            return this;
        }

        public SizeAdjusterBuilder view(View view) {
            this.view = view;
            return this;
        }
    }
}
