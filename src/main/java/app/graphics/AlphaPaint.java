/*
 * Paint subclass that can install a PorterDuff transfer mode at construction and clamps any alpha
 * to 0–255 before applying it.
 */
package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import androidx.core.math.MathUtils;

public class AlphaPaint extends Paint {
	public AlphaPaint() {
	}

	public AlphaPaint(int flags) {
		super(flags);
	}

	@Override
	public void setTextLocales(@NonNull LocaleList locales) {
	}

	public AlphaPaint(PorterDuff.Mode mode) {
		setXfermode(new PorterDuffXfermode(mode));
	}

	public AlphaPaint(int flags, PorterDuff.Mode mode) {
		super(flags);
		setXfermode(new PorterDuffXfermode(mode));
	}

	@Override
	public void setAlpha(int a) {
		// Below API 30 the clamped alpha is written straight into the top byte of the color,
		// keeping RGB; e.g. a=300 clamps to 255, turning 0x80112233 into 0xFF112233.
		if (Build.VERSION.SDK_INT < 30) {
			int oldColor = this.getColor();
			int newAlpha = MathUtils.clamp(a, 0, 255);
			setColor(oldColor & 0xffffff | newAlpha << 24);
			return;
		}
		super.setAlpha(MathUtils.clamp(a, 0, 255));
	}

	// Both arguments are ignored.
	public AlphaPaint(int flags, int ignored) {
	}

	// Only the flags are used.
	public AlphaPaint(int flags, int ignored, int ignoredToo) {
		super(flags);
	}
}
