/*
 * Sets a TextView's text size from stored float values, with the unit chosen by a float code. The
 * builder puts the size under TEXT_SIZE and the unit under TEXT_UNIT in a SparseArray and passes
 * it with view and mode to the StringArrayFactory base. applyValue converts the unit code to a
 * TypedValue unit and applies the size only if one was stored.
 */
package app.ui;

import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class TextSizeAdjuster extends StringArrayFactory<Float,TextView> {
    public static final int TEXT_SIZE = 0x1;
    public static final int TEXT_UNIT = 0x2;

    /**
     * Only UNIT_DIP and UNIT_PX map to their own units; UNIT_DEFAULT or any other code falls back
     * to sp.
     */
    public final int toTextSizeMode(@TextSizeMode float mode) {
        if (mode == TextSizeMode.UNIT_DIP) {
            return TypedValue.COMPLEX_UNIT_DIP;
        } else if (mode == TextSizeMode.UNIT_PX) {
            return TypedValue.COMPLEX_UNIT_PX;
        } else {
            return TypedValue.COMPLEX_UNIT_SP;
        }
    }

    public TextSizeAdjuster(@Nullable TextView view, int mode, @NonNull SparseArray<Float> values) {
        super(view, mode, values);
    }

    @Override
    public void applyValue(TextView view, int mode, SparseArray<Float> values) {
        // Without a unit entry the size is read as sp; for example, unit(2.0f) with textSize(14f)
        // sets 14 pixels.
        int unit = TypedValue.COMPLEX_UNIT_SP;

        if (values.get(TEXT_UNIT) != null) {
            unit = toTextSizeMode(values.get(TEXT_UNIT));
        }

        // With no size entry nothing changes, even if a unit was set.
        if (values.get(TEXT_SIZE) != null) {
            view.setTextSize(unit, values.get(TEXT_SIZE));
        }
    }

    public static class TextSizeAdjusterBuilder {
        public int mode;
        public SparseArray<Float> values;
        public TextView view;

        public TextSizeAdjusterBuilder(int mode) {
            this.mode = mode;
            values = new SparseArray<>();
        }

        public TextSizeAdjuster build() {
            return new TextSizeAdjuster(view, mode, values);
        }

        public TextSizeAdjusterBuilder unit(float unit) {
            values.put(TEXT_UNIT, unit);
            return this;
        }

        public TextSizeAdjusterBuilder textSize(float size) {
            values.put(TEXT_SIZE, size);
            return this;
        }

        public TextSizeAdjusterBuilder view(TextView view) {
            this.view = view;
            return this;
        }
    }

    /**
     * Source-retention annotation whose float constants are the unit codes that toTextSizeMode
     * understands.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
    public @interface TextSizeMode {
        float UNIT_DEFAULT = 0.0f;
        float UNIT_DIP = 1.0f;
        float UNIT_PX = 2.0f;
    }
}
