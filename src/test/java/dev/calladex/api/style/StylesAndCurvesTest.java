/*
 * Unit tests for the style value types. They cover how OrbStyle and TrailStyle are built,
 * validated and converted between blur and sharpness. They also check MistStyle scale and opacity
 * over progress, FloatCurve and ColorGradient keyframe rules and sampling, and LifetimeCurves
 * defaults and ranges. Host.fails checks each refusal's exact message.
 */
package dev.calladex.api.style;

import static dev.calladex.Host.fails;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StylesAndCurvesTest {
	@Test
	void modBuildsStyleAndSamplesLifetimeCurves() {
		OrbStyle style = OrbStyle.GLOW.withTrail(TrailStyle.RIBBON).withOpacity(0.5F).withPixelization(Pixelization.FINE);
		// The record order is shape, opacity, trail, sharpness, pixelization, so FINE equals 0.5.
		assertEquals(new OrbStyle(OrbStyle.Shape.GLOW, 0.5F, TrailStyle.RIBBON, 1, 0.5F), style);
		LifetimeCurves curves = LifetimeCurves.DEFAULT.withSize(FloatCurve.smooth(0, 2))
				.withOpacity(FloatCurve.linear(1, 0)).withColor(ColorGradient.between(0xFF0000, 0x0000FF));
		assertTrue(curves.enabled());
		// A smooth curve from 0 to 2 at t = 0.25 gives 2·(3t² − 2t³) = 2·0.15625 = 0.3125.
		assertEquals(0.3125F, curves.sizeScale(0.25F), 1e-6);
		assertEquals(0.75F, curves.opacityScale(0.25F), 1e-6);
		// Halfway from red to blue, each channel is 127.5, which rounds to 0x80.
		assertEquals(0x800080, curves.color().sample(0.5F));
	}

	@Test
	void orbAndTrailStylesValidateAndConvertBlur() {
		// The five-argument constructor reports the bad sharpness even with a null shape, while
		// the three-argument one below fails with a NullPointerException named "shape".
		fails("Sharpness must be between 0.25 and 4 (1 keeps the original look)", () -> new OrbStyle(null, 1, null, 0.2F, 0));
		fails("Pixelization must be between 0 and 4 (0 keeps the smooth look)",
				() -> OrbStyle.DEFAULT.withPixelization(Pixelization.VERY_COARSE + 0.01F));
		assertEquals(4, OrbStyle.DEFAULT.withPixelization(Pixelization.VERY_COARSE).pixelization());
		assertEquals("shape", assertThrows(NullPointerException.class, () -> new OrbStyle(null, 1, TrailStyle.NONE)).getMessage());
		fails("Opacity must be between 0 and 1", () -> OrbStyle.DEFAULT.withOpacity(Float.NaN));
		// withBlur(2) stores sharpness 0.5, the reciprocal.
		assertEquals(0.5F, OrbStyle.DEFAULT.withBlur(2).sharpness());
		fails("Blur must be between 0.25 and 4 (1 keeps the original look)", () -> OrbStyle.DEFAULT.withBlur(0.2F));
		fails("Invalid trail style", () -> new TrailStyle(Float.NaN, 0.3F, 0.3F, 1));
		assertEquals(8, TrailStyle.DEFAULT.historySize());
		assertEquals(15, TrailStyle.RIBBON.historySize());
		assertEquals(0.5F, TrailStyle.DEFAULT.withSharpness(2).blur());
		// A trail whose second argument is 0 reports itself disabled.
		assertFalse(new TrailStyle(5, 0, 0.3F, 1).enabled());
	}

	@Test
	void mistStyleValidatesClampsAndFades() {
		fails("Mist growth scales must be 0 to 3", () -> MistStyle.DEFAULT.withGrowth(0, 3.1));
		fails("Mist fade durations must be fractions from 0 to 1", () -> MistStyle.DEFAULT.withFade(-0.1, 0.5));
		MistStyle mist = MistStyle.DEFAULT;
		// Progress is clamped to 0..1, so −1 gives the start scale 0.65 and infinity the end scale
		// 1.75.
		assertEquals(1.2F, mist.scale(0.5), 1e-6);
		assertEquals(0.65F, mist.scale(-1), 1e-6);
		assertEquals(1.75F, mist.scale(Double.POSITIVE_INFINITY), 1e-6);
		fails("Mist progress must not be NaN", () -> mist.scale(Double.NaN));
		// Opacity is 0.5 at progress 0.06 and 0 below 0. With zero-length fades it is already 1 at
		// progress 0.
		assertEquals(0.5F, mist.opacity(0.06), 1e-6);
		assertEquals(0, mist.opacity(-0.01));
		assertEquals(1, mist.withFade(0, 0).opacity(0));
	}

	@Test
	void floatCurveKeyRulesIntervalsAndClamps() {
		fails("Curve keyframes need time 0 to 1 and a finite value", () -> FloatCurve.at(1.5F, 0));
		String span = "Curves need 2 to 16 keyframes, starting at 0 and ending at 1";
		// Keyframes must start exactly at 0 and end exactly at 1, and repeated times are refused.
		fails(span, () -> FloatCurve.keyframes(FloatCurve.at(0.1F, 0), FloatCurve.at(1, 0)));
		fails(span, () -> FloatCurve.keyframes(FloatCurve.at(0, 0), FloatCurve.at(0.9F, 0)));
		fails("Curve keyframe times must increase strictly", () -> FloatCurve.keyframes(
				FloatCurve.at(0, 0), FloatCurve.at(0.5F, 1), FloatCurve.at(0.5F, 2), FloatCurve.at(1, 0)));
		// Progress beyond 1 is clamped to the last keyframe's value.
		assertEquals(1, FloatCurve.linear(0, 1).sample(3));
		fails("Curve progress must be finite", () -> FloatCurve.constant(1).sample(Float.NaN));
		// Interpolating between ±3e38 stays finite; the midpoint lands near 0, within 1e32.
		assertEquals(0, FloatCurve.linear(-3e38F, 3e38F).sample(0.5F), 1e32);
		// 0.75 is halfway between (0.5, 2) and (1, 0), giving 1, so sampling interpolates within
		// the interval that holds the progress.
		assertEquals(1, FloatCurve.keyframes(FloatCurve.at(0, 0), FloatCurve.at(0.5F, 2), FloatCurve.at(1, 0)).sample(0.75F));
		assertNotEquals(FloatCurve.linear(0, 1), FloatCurve.smooth(0, 1));
	}

	@Test
	void colorGradientKeyRulesAndChannelRounding() {
		// The alpha byte is dropped from keyframe colours.
		assertEquals(0x336699, ColorGradient.at(0, 0xFF336699).color());
		fails("Color keyframe time must be 0 to 1", () -> ColorGradient.at(-0.1F, 0));
		fails("Gradients need 2 to 16 keyframes, starting at 0 and ending at 1",
				() -> ColorGradient.keyframes(ColorGradient.at(0, 0), ColorGradient.at(0.5F, 0)));
		fails("Color keyframe times must increase strictly", () -> ColorGradient.keyframes(
				ColorGradient.at(0, 0), ColorGradient.at(0.6F, 0), ColorGradient.at(0.4F, 0), ColorGradient.at(1, 0)));
		// 0.75 is halfway between red at 0.5 and blue at 1, giving 0x800080.
		assertEquals(0x800080, ColorGradient.keyframes(ColorGradient.at(0, 0), ColorGradient.at(0.5F, 0xFF0000),
				ColorGradient.at(1, 0x0000FF)).sample(0.75F));
		// Alpha is ignored here too, so black to white at 0.5 gives 0x808080.
		assertEquals(0x808080, ColorGradient.between(0xFF000000, 0xFFFFFF).sample(0.5F));
		assertEquals(0x0000FF, ColorGradient.between(0, 0x0000FF).sample(2));
		fails("Gradient progress must be finite", () -> ColorGradient.between(0, 1).sample(Float.NaN));
	}

	@Test
	void lifetimeCurvesDefaultsAndRanges() {
		// DEFAULT is disabled and scales size by 1 at any progress.
		assertFalse(LifetimeCurves.DEFAULT.enabled());
		assertEquals(1, LifetimeCurves.DEFAULT.sizeScale(0.3F));
		fails("Size multiplier curve values must be between 0.0 and 4.0",
				() -> LifetimeCurves.DEFAULT.withSize(FloatCurve.linear(1, 4.5F)));
		fails("Opacity multiplier curve values must be between 0.0 and 1.0",
				() -> LifetimeCurves.DEFAULT.withOpacity(FloatCurve.linear(-0.1F, 1)));
		assertThrows(NullPointerException.class, () -> LifetimeCurves.DEFAULT.withColor(null));
	}
}
