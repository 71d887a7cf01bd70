/*
 * Converts particle appearance settings into shader-ready numbers and packs them, with a seed and
 * material, into one int.
 */
package dev.calladex.internal.render;

import dev.calladex.api.style.ParticleAppearance;

public final class AppearanceData {
    public static float pixelizationOffset(float pixelization) {
        ParticleAppearance.checkedPixelization(pixelization);
        pixelization = ParticleAppearance.localPixelization(pixelization);
        if (pixelization == 0) {
            return 0.0F;
        }
        // Example: a local pixelization of 0.1 gives round(6.4) = 6, so the result is 12.0; small
        // nonzero values that would round to 0 are raised to 1, giving 2.0.
        return 2.0F * Math.max(1, Math.round(pixelization * 64.0F));
    }

    public static int sharpnessCode(float sharpness) {
        ParticleAppearance.checkedSharpness(sharpness);
        sharpness = ParticleAppearance.localSharpness(sharpness);
        if (sharpness == 1) {
            return 0;
        }
        // Example: sharpness 0.25 gives log2 = -2, so the code is 1; sharpness 2 gives
        // round(190.5) = 191, so the code is 192. Code 0 is kept for sharpness 1.
        return 1 + (int) Math.round((Math.log(sharpness) / Math.log(2.0) + 2.0) * 63.5);
    }

    /**
     * Sharpness code bits 4–6 land at bits 27–29 and bit 7 at bit 31.
     */
    public static int pack(int seed, int material, int sharpnessCode) {
        // The mask 0x047FF moves material bits 0–10 into bits 16–26 and material bit 14 into bit
        // 30.
        return (seed & 0xFFF)
                | ((sharpnessCode & 0xF) << 12)
                | (((material & 0x047FF)
                | ((sharpnessCode & 0x70) << 7)
                | ((sharpnessCode & 0x80) << 8)) << 16);
    }

    private AppearanceData() {
    }
}
