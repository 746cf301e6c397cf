/*
 * Blends two packed ARGB colors by converting each color channel from sRGB to linear light with
 * the standard sRGB transfer curve, interpolating there, then converting back. Alpha is
 * interpolated directly, without the curve, and the four results are rounded and repacked as
 * alpha, red, green, blue bytes.
 */
package app.color;

import app.util2.MathUtils;

public class ColorMath {
	public static float srgbToLinear(float value) {
		return value <= 0.04045f ? value / 12.92f : (float) Math.pow((value + 0.055f) / 1.055f, 2.4000000953674316d);
	}

	public static float linearToSrgb(float value) {
		return value <= 0.0031308f ? value * 12.92f : (float) (Math.pow(value, 0.4166666567325592d) * 1.0549999475479126d - 0.054999999701976776d);
	}

	/**
	 * Identical inputs return immediately, skipping the round trip through the curves. Each
	 * channel byte is scaled to 0..1 first, so byte 255 becomes 1.0, stays 1.0 in linear space,
	 * and comes back as 1.0 * 255 = 255.
	 */
	public static int blendArgb(float fraction, int startColor, int endColor) {
		if (startColor == endColor) {
			return startColor;
		}
		float startAlpha = ((float) (startColor >> 24 & 255)) / 255f;
		float startRed = srgbToLinear(((float) (startColor >> 16 & 255)) / 255f);
		float startGreen = srgbToLinear(((float) (startColor >> 8 & 255)) / 255f);
		float startBlue = srgbToLinear(((float) (startColor & 255)) / 255f);
		float endRed = srgbToLinear(((float) (endColor >> 16 & 255)) / 255f);
		float endGreen = srgbToLinear(((float) (endColor >> 8 & 255)) / 255f);
		float endBlue = srgbToLinear(((float) (endColor & 255)) / 255f);
		float lerpAlpha = MathUtils.interpolate(((float) (endColor >> 24 & 255)) / 255f, startAlpha, fraction, startAlpha);
		float linearRed = MathUtils.interpolate(endRed, startRed, fraction, startRed);
		float linearGreen = MathUtils.interpolate(endGreen, startGreen, fraction, startGreen);
		float linearBlue = MathUtils.interpolate(endBlue, startBlue, fraction, startBlue);
		float red = linearToSrgb(linearRed) * 255f;
		float green = linearToSrgb(linearGreen) * 255f;
		float blue = linearToSrgb(linearBlue) * 255f;
		int alphaBits = Math.round(lerpAlpha * 255f) << 24;
		int rgbBits = Math.round(red) << 16 | alphaBits | Math.round(green) << 8;
		return Math.round(blue) | rgbBits;
	}
}
