package com.project.explosive.client;

import java.lang.reflect.Method;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;

/**
 * Centralized client optional-mod compatibility probes and shared helpers.
 *
 * <p>Every check is reflection/ModList based so Project Explosive never compiles
 * against third-party APIs. Nothing here throws; absent mods or failed
 * reflection fall back to fixed defaults.</p>
 *
 * <p>Results are cached lazily on first use.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class ClientCompat {

    /**
     * Static helpers only; never instantiated.
     */
    private ClientCompat() {}

    // ------------------------------------------------------------------
    // Embeddium / Rubidium
    // ------------------------------------------------------------------

    private static Boolean embeddiumFamily;

    /** True if Embeddium or Rubidium is present. */
    public static boolean isEmbeddiumFamilyLoaded() {
        // A null Boolean means "not yet checked"; after the first call the answer is cached, and
        // later mod list changes are not seen.
        if (embeddiumFamily == null) {
            embeddiumFamily = ModList.get().isLoaded("embeddium")
                    || ModList.get().isLoaded("rubidium");
        }
        return embeddiumFamily;
    }

    // ------------------------------------------------------------------
    // Oculus / Iris shaders
    // ------------------------------------------------------------------

    private static Boolean oculusFamily;

    /**
     * True if Oculus (or Iris) is present.
     *
     * <p><b>Don't treat this as "shaders are on"</b> — the mod may be installed
     * with no shader pack active. See {@link #isShaderPackActive()} for the
     * stricter check.</p>
     */
    public static boolean isOculusFamilyLoaded() {
        if (oculusFamily == null) {
            oculusFamily = ModList.get().isLoaded("oculus")
                    || ModList.get().isLoaded("iris");
        }
        return oculusFamily;
    }

    /**
     * Set once the Iris API lookup has been attempted, even if it failed, so the reflection runs
     * at most once.
     */
    private static boolean irisProbed;
    private static Object irisApiInstance;
    private static Method irisInUseMethod;
    private static Method irisShadowPassMethod;

    /**
     * True only when a shader pack is actually active — not just when Oculus is
     * merely installed. Uses Iris's public API via reflection.
     *
     * <p>If Oculus/Iris is loaded but the API cannot be resolved or the call
     * fails, this assumes a pack is active; it only returns false when Iris's
     * own API reports that no pack is in use, or when neither mod is loaded.</p>
     */
    public static boolean isShaderPackActive() {
        if (!isOculusFamilyLoaded()) return false;

        if (!irisProbed) resolveIrisApi();
        // When the state is unknown this returns true, so supportsVanillaPostChain() turns off the
        // vanilla post effects.
        if (irisInUseMethod == null || irisApiInstance == null) return true;  // unknown → assume active (safe fallback)

        try {
            Object result = irisInUseMethod.invoke(irisApiInstance);
            // A null or non-Boolean result counts as "no pack".
            return result instanceof Boolean b && b;
        } catch (Throwable t) {
            return true;  // reflection failed → assume active
        }
    }

    private static void resolveIrisApi() {
        // Flagged before probing, so a failed lookup is not retried on later calls.
        irisProbed = true;
        // Try both known package layouts of Iris's public API.
        for (String className : new String[] {
                "net.irisshaders.iris.api.v0.IrisApi",
                "net.coderbot.iris.api.v0.IrisApi"
        }) {
            try {
                Class<?> irisApi = Class.forName(className);
                Method getInstance = irisApi.getMethod("getInstance");
                // getInstance is static, hence the null receiver.
                Object instance = getInstance.invoke(null);
                Method inUse = irisApi.getMethod("isShaderPackInUse");
                // Both fields are assigned only after every required lookup succeeded, so they are
                // either both set or both null.
                irisApiInstance = instance;
                irisInUseMethod = inUse;
                // Optional probe; its absence means shadow-pass state can't be queried.
                try {
                    // Optional; if it is missing the method stays null and isRenderingShadowPass()
                    // returns false.
                    irisShadowPassMethod = irisApi.getMethod("isRenderingShadowPass");
                } catch (NoSuchMethodException ignored) {}
                // Stops at the first package layout that resolves.
                return;
            } catch (Throwable ignored) {
                // try next layout
            }
        }
    }

    /**
     * True when Iris/Oculus reports that it is currently rendering a shadow pass.
     * Returns false when this cannot be determined.
     */
    public static boolean isRenderingShadowPass() {
        if (!isOculusFamilyLoaded()) return false;
        if (!irisProbed) resolveIrisApi();
        // The fallback here is false, the opposite of isShaderPackActive().
        if (irisShadowPassMethod == null || irisApiInstance == null) return false;  // unknown → assume not shadow pass
        try {
            Object result = irisShadowPassMethod.invoke(irisApiInstance);
            return result instanceof Boolean b && b;
        } catch (Throwable t) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Distant Horizons / voxy (LOD renderers)
    // ------------------------------------------------------------------

    private static Boolean lodRenderer;

    /** True if Distant Horizons or voxy is present. */
    public static boolean isLodRendererLoaded() {
        if (lodRenderer == null) {
            lodRenderer = ModList.get().isLoaded("distanthorizons")
                    || ModList.get().isLoaded("voxy");
        }
        return lodRenderer;
    }

    private static boolean lodDistanceProbed;
    /**
     * Kept when DH is absent, when only voxy is loaded, or when the DH lookup fails or gives no
     * positive value.
     */
    private static float lodFarBlocks = 4096f;

    /**
     * Approximate far render distance in blocks, queried once via DH's
     * public Java API if present, else a default of 4096. The result is
     * at least 1024 blocks.
     */
    public static float lodFarDistanceBlocks() {
        if (lodDistanceProbed) return lodFarBlocks;
        // Set before the lookup, so the DH reflection is attempted only once even if it throws.
        lodDistanceProbed = true;
        if (ModList.get().isLoaded("distanthorizons")) {
            try {
                Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
                Object configs = delayed.getField("configs").get(null);
                Object graphics = configs.getClass().getMethod("graphics").invoke(configs);
                // Try the known names of the distance getter.
                Object value = null;
                // The first getter name that exists wins; if neither exists, value stays null and
                // the default remains.
                for (String method : new String[] { "chunkRenderDistanceRadius", "chunkRenderDistance" }) {
                    try {
                        Method m = graphics.getClass().getMethod(method);
                        m.setAccessible(true);
                        value = m.invoke(graphics);
                        break;
                    } catch (NoSuchMethodException ignored) {}
                }
                if (value != null) {
                    Method getValue = value.getClass().getMethod("getValue");
                    getValue.setAccessible(true);
                    Object chunks = getValue.invoke(value);
                    // Zero, negative or non-numeric values are ignored.
                    if (chunks instanceof Number n && n.intValue() > 0) {
                        // Converts chunks to blocks (×16) with a floor of 1024, e.g. 32 chunks →
                        // 512 → 1024, and 256 chunks → 4096.
                        lodFarBlocks = Math.max(1024f, n.intValue() * 16f);
                    }
                }
            } catch (Throwable ignored) {
                // keep default
            }
        }
        return lodFarBlocks;
    }

    // ------------------------------------------------------------------
    // Vanilla PostChain availability
    // ------------------------------------------------------------------

    /**
     * True when the vanilla PostChain pipeline is usable for our fullscreen
     * post effects, i.e. when no shader pack is active.
     */
    public static boolean supportsVanillaPostChain() {
        // Because of the inverse tie, an unresolvable Iris API also disables the PostChain
        // effects.
        return !isShaderPackActive();
    }
}
