/*
 * Client-side timer for the nuclear flash. triggerFlash arms it, and each update call counts down
 * first a held blind phase and then a fade phase. The getters expose intensity, tints that fade
 * with it, and a packed overlay colour. Durations count update calls. Non-nuclear triggers and a
 * disabled flash config leave the state untouched.
 */
package com.project.explosive.client;

import com.project.explosive.Config;

import java.util.Random;

import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FlashEffectManager {
    private static final Random FLICKER_RANDOM = new Random();

    private static float flashIntensity = 0f;
    private static int flashTimer = 0;
    private static final int NUCLEAR_FLASH_DURATION = 200; // 10 seconds (20 ticks per second)
    private static int currentFlashDuration = NUCLEAR_FLASH_DURATION;
    private static float maxIntensity = 1.0f;

    // Blindness effect: total white-out for this many ticks at peak
    private static int blindPhaseTimer = 0;
    private static final int BLIND_PHASE_DURATION = 60; // 3 seconds of total blindness

    private static float redTint = 0f;
    private static float orangeTint = 0f;

    public static void triggerFlash(boolean nuclear) {
        triggerFlash(1.0f, NUCLEAR_FLASH_DURATION, nuclear);
    }

    /**
     * Intensity is clamped to 0.1–1 and duration floored at 10 ticks. The blind phase is always 60
     * ticks even when the total duration is shorter.
     */
    public static void triggerFlash(float intensity, int durationTicks, boolean nuclear) {
        if (!nuclear || !Config.enableFlashEffect) return;

        maxIntensity = Mth.clamp(intensity, 0.1f, 1.0f);
        flashIntensity = maxIntensity;
        currentFlashDuration = Math.max(10, durationTicks);

        // Start with a blindness phase (total white-out)
        blindPhaseTimer = BLIND_PHASE_DURATION;

        redTint = 0.3f;
        orangeTint = 0.2f;
        flashTimer = currentFlashDuration;
    }

    /**
     * Each call drops the timer by one. While blindPhaseTimer runs, intensity holds at the maximum
     * with a flicker of up to 3% on every third tick. Afterwards it follows the fade curve.
     */
    public static void update() {
        if (flashTimer > 0) {
            flashTimer--;

            if (blindPhaseTimer > 0) {
                // Blind phase — hold at near-full white with slight flicker
                blindPhaseTimer--;
                flashIntensity = maxIntensity;
                // Subtle random flicker during blind phase
                if (blindPhaseTimer > 0 && blindPhaseTimer % 3 == 0) {
                    flashIntensity = maxIntensity - (FLICKER_RANDOM.nextFloat() * 0.03f);
                }
            } else {
                // Normal fade phase
                int fadeWindow = Math.max(1, currentFlashDuration - BLIND_PHASE_DURATION);
                // Progress runs from 0 at the end of the blind phase to 1 at the end. With the
                // default 200 ticks, a timer of 70 gives 0.5 and holds 0.85×. A timer of 21 gives
                // 0.85, a fade of 0.5, and an intensity of 0.85 × 0.75 ≈ 0.64 of the maximum.
                float progress = 1.0f - (float) flashTimer / fadeWindow;

                if (progress < 0.3f) {
                    // Drops linearly from 1.0× to 0.85× by progress 0.3, which meets the plateau
                    // without a jump.
                    flashIntensity = maxIntensity * (1.0f - progress * 0.5f);
                } else if (progress < 0.7f) {
                    flashIntensity = maxIntensity * 0.85f;
                } else {
                    float fadeProgress = (progress - 0.7f) / 0.3f;
                    flashIntensity = maxIntensity * 0.85f * (1.0f - fadeProgress * fadeProgress);
                }
            }

            if (flashTimer <= 0) {
                flashIntensity = 0f;
                redTint = 0f;
                orangeTint = 0f;
            }
        }
    }

    public static boolean hasFlash() {
        return flashTimer > 0 && flashIntensity > 0.01f;
    }

    public static float getFlashIntensity() {
        return flashIntensity;
    }

    /**
     * Scales the base tint by current/max intensity so it fades with the flash. The guard avoids
     * dividing by a near-zero maximum.
     */
    public static float getRedTint() {
        float scale = maxIntensity > 0.0001f ? maxIntensity : 1.0f;
        return redTint * (flashIntensity / scale);
    }

    public static float getOrangeTint() {
        float scale = maxIntensity > 0.0001f ? maxIntensity : 1.0f;
        return orangeTint * (flashIntensity / scale);
    }

    /**
     * Returns 0 when no flash is visible. Alpha is cut to 45% when the post shader also draws the
     * flash, and capped at 0.97 while blind and 0.65 afterwards. Example at trigger (intensity 1,
     * multiplier 1, no shader): alpha 247, green 238, blue 225.
     */
    public static int getFlashOverlayArgb() {
        if (flashTimer <= 0 || flashIntensity <= 0.01f) {
            return 0;
        }
        float a = Mth.clamp(flashIntensity * Config.flashIntensityMultiplier, 0.0f, 1.0f);
        if (ExplosionPostProcessor.isShaderActive()) {
            a *= 0.45f;
        }
        // Cap alpha lower during fade phase, allow near-total only during blind phase
        float alphaCap = blindPhaseTimer > 0 ? 0.97f : 0.65f;
        a = Math.min(a, alphaCap);
        int ai = (int) (255.0f * a);
        float scale = maxIntensity > 0.0001f ? maxIntensity : 1.0f;
        float rt = redTint * (flashIntensity / scale);
        float ot = orangeTint * (flashIntensity / scale);
        int r = 255;
        int g = (int) (255 * (1.0f - 0.32f * ot));
        int b = (int) (255 * (1.0f - 0.38f * rt));
        return (ai << 24) | (r << 16) | (g << 8) | b;
    }
}
