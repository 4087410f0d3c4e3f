package com.project.explosive.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to Distant Horizons' depth texture and clip plane values.
 *
 * Everything is looked up reflectively so the mod runs without DH; failures are non-fatal and
 * simply disable DH occlusion.
 */
public final class DistantHorizonsDepthCompat {

    private static boolean probed = false;

    private static Object renderProxy;
    private static Method getDepthTextureId;
    private static Method getNearClip;
    private static Method getFarClip;
    private static Method getProjNearClip;
    private static Method getHeightNearOverride;
    private static Field resultSuccess;
    private static Field resultPayload;

    private DistantHorizonsDepthCompat() {}

    private static void probe() {
        // Marked probed up front. Only a missing render proxy resets it, so a later call retries.
        // Any other failure is permanent.
        probed = true;
        try {
            Class<?> delayedClass = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
            Field renderProxyField = delayedClass.getField("renderProxy");
            Object proxy = renderProxyField.get(null);
            // The DH API object is not yet published, so probing is retried on the next call.
            if (proxy == null) {
                probed = false;
                return;
            }
            Class<?> proxyIface = Class.forName("com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy");
            Method depthGetter = proxyIface.getMethod("getDhDepthTextureId");
            Method nearGetter = proxyIface.getMethod("getNearClipPlaneDistanceInBlocks", float.class);

            Class<?> renderUtil = Class.forName("com.seibel.distanthorizons.core.util.RenderUtil");
            Method farGetter = renderUtil.getMethod("getFarClipPlaneDistanceInBlocks");
            Class<?> resultClass = Class.forName("com.seibel.distanthorizons.api.objects.DhApiResult");
            resultSuccess = resultClass.getField("success");
            resultPayload = resultClass.getField("payload");

            // Optional accessors for DH's projection near plane; if absent, the proxy's
            // near-clip value is used instead.
            Method projNear = null;
            Method heightOverride = null;
            // Both lookups share one try. If only the second is missing, projNear is kept and the
            // 7.5 cap always applies.
            try {
                projNear = renderUtil.getMethod("getNearClipPlaneInBlocks");
                heightOverride = renderUtil.getMethod("getHeightBasedNearClipOverrideBlockDistance");
            } catch (NoSuchMethodException ignored) {}

            // Published only after every required lookup succeeded. renderProxy non-null therefore
            // implies the method fields are set.
            renderProxy = proxy;
            getDepthTextureId = depthGetter;
            getNearClip = nearGetter;
            getFarClip = farGetter;
            getProjNearClip = projNear;
            getHeightNearOverride = heightOverride;
        } catch (Throwable t) {
            com.mojang.logging.LogUtils.getLogger().warn(
                "[DHCompat] probe failed — DH occlusion disabled: {}", t.toString());
            renderProxy = null;
        }
    }

    /** Returns the DH depth texture id, or -1 if unavailable. */
    public static int getDepthTextureId() {
        if (!probed) probe();
        if (renderProxy == null) return -1;
        try {
            Object result = getDepthTextureId.invoke(renderProxy);
            // The result must report success as exactly Boolean.TRUE and carry an Integer payload.
            if (result == null || !Boolean.TRUE.equals(resultSuccess.get(result))) return -1;
            Object payload = resultPayload.get(result);
            return payload instanceof Integer i ? i : -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * The near clip, in blocks, used to linearise DH depth. Prefers
     * {@code RenderUtil.getNearClipPlaneInBlocks()}, capped at 7.5 blocks unless a height-based
     * override is reported; otherwise falls back to the render proxy's value, then to 0.1.
     */
    public static float getNearClipBlocks(float partialTicks) {
        // This method does not probe. Before a probe it returns 0.1, because the method fields are
        // still null.
        if (getProjNearClip != null) {
            try {
                float near = (float) getProjNearClip.invoke(null);
                // Cap at 7.5 blocks unless a height-based override (anything but -1) is active.
                if (getHeightNearOverride != null) {
                    float override = (float) getHeightNearOverride.invoke(null);
                    // -1 means no height-based override, so the 7.5-block cap applies.
                    if (override == -1.0f) near = Math.min(near, 7.5f);
                } else {
                    near = Math.min(near, 7.5f);
                }
                return near;
            } catch (Throwable ignored) {
                // Fall back to the proxy value below.
            }
        }
        try {
            Object v = getNearClip.invoke(renderProxy, partialTicks);
            // Any non-Float result or failure yields 0.1.
            return v instanceof Float f ? f : 0.1f;
        } catch (Throwable t) {
            return 0.1f;
        }
    }

    /** Far clip plane in blocks. Falls back to 4096. */
    public static float getFarClipBlocks() {
        try {
            // Before a successful probe, getFarClip is null. The resulting exception gives the
            // 4096 fallback.
            Object v = getFarClip.invoke(null);
            return v instanceof Float f ? f : 4096.0f;
        } catch (Throwable t) {
            return 4096.0f;
        }
    }
}
