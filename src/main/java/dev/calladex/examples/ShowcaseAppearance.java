/*
 * A validated pair of blur and pixelization values for the showcase. The constructor checks both
 * through ParticleAppearance, and apply stamps them onto any OrbStyle.
 */
package dev.calladex.examples;

import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.ParticleAppearance;

public record ShowcaseAppearance(float blur, float pixelization) {
    public static final float MIN_BLUR = 0.25f;
    public static final float MAX_BLUR = 4.0f;
    public static final ShowcaseAppearance DEFAULT = new ShowcaseAppearance(1.0f, 0.0f);

    public ShowcaseAppearance {
        ParticleAppearance.checkedBlur(blur);
        ParticleAppearance.checkedPixelization(pixelization);
    }

    public ShowcaseAppearance withBlur(float value) {
        return new ShowcaseAppearance(value, pixelization);
    }

    public ShowcaseAppearance withPixelization(float value) {
        return new ShowcaseAppearance(blur, value);
    }

    public OrbStyle apply(OrbStyle style) {
        // Blur is applied before pixelization, and each step returns a new style.
        return style.withBlur(blur).withPixelization(pixelization);
    }
}
