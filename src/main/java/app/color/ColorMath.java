/*
 * Converts channel values between sRGB encoding and linear light using the standard sRGB transfer
 * curve. Blends two ARGB colors by combining red, green and blue in linear space and alpha as-is,
 * through MathUtils.interpolate.
 */
package app.color;

import app.util2.MathUtils;

public class ColorMath {
	public static float srgbToLinear(float f) {
		// Inputs at or below 0.04045 use the linear segment, e.g. 0.04 gives about 0.0031;
		// otherwise 0.5 gives about 0.214.
		return f <= 0.04045f ? f / 12.92f : (float) Math.pow((f + 0.055f) / 1.055f, 2.4000000953674316d);
	}

	public static float linearToSrgb(float f) {
		// Inverse of srgbToLinear: 0.214 maps back to about 0.5, and inputs at or below 0.0031308
		// are scaled by 12.92.
		return f <= 0.0031308f ? f * 12.92f : (float) (Math.pow(f, 0.4166666567325592d) * 1.0549999475479126d - 0.054999999701976776d);
	}

	public static int blendArgb(float f, int i, int i2) {
		// Identical colors are returned unchanged, skipping all conversions and rounding.
		if (i == i2) {
			return i;
		}
		float f2 = ((float) (i >> 24 & 255)) / 255f;
		float srgbToLinear = srgbToLinear(((float) (i >> 16 & 255)) / 255f);
		float srgbToLinear2 = srgbToLinear(((float) (i >> 8 & 255)) / 255f);
		float srgbToLinear3 = srgbToLinear(((float) (i & 255)) / 255f);
		float srgbToLinear4 = srgbToLinear(((float) (i2 >> 16 & 255)) / 255f);
		float srgbToLinear5 = srgbToLinear(((float) (i2 >> 8 & 255)) / 255f);
		float srgbToLinear6 = srgbToLinear(((float) (i2 & 255)) / 255f);
		float lerpAlpha = MathUtils.interpolate(((float) (i2 >> 24 & 255)) / 255f, f2, f, f2);
		float lerp = MathUtils.interpolate(srgbToLinear4, srgbToLinear, f, srgbToLinear);
		float lerp2 = MathUtils.interpolate(srgbToLinear5, srgbToLinear2, f, srgbToLinear2);
		float lerp3 = MathUtils.interpolate(srgbToLinear6, srgbToLinear3, f, srgbToLinear3);
		float red = linearToSrgb(lerp) * 255f;
		float green = linearToSrgb(lerp2) * 255f;
		float blue = linearToSrgb(lerp3) * 255f;
		// Channels are rounded back to 0..255 and packed as alpha, red, green, blue from the high
		// byte down.
		int alphaBits = Math.round(lerpAlpha * 255f) << 24;
		int rgbBits = Math.round(red) << 16 | alphaBits | Math.round(green) << 8;
		return Math.round(blue) | rgbBits;
	}
}
