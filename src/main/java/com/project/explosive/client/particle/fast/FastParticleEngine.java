/*
 * Keeps client particles in one list per render type, updates them each tick and turns them into
 * GPU data each frame. tick() updates every particle (in parallel above a size threshold),
 * finishes deferred moves, refreshes a capped number of lights and removes dead particles in
 * place; adds made during the parallel pass wait in a queue that is drained afterwards. render()
 * culls by distance, on-screen size and frustum, then writes either one instance record or four
 * vertices per particle into a shared native buffer split into slices, and passes each slice to
 * the instanced or vertex uploader between the render type's begin and end calls. The slice
 * builders read frameCorners, planes and cullMulSq, which render sets first, so they are only
 * valid inside render.
 */
package com.project.explosive.client.particle.fast;

import com.mojang.blaze3d.systems.RenderSystem;
import com.project.explosive.client.ClientCompat;
import com.project.explosive.client.particle.UniversalParticle;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.IntStream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

public final class FastParticleEngine {
    /**
     * add silently drops particles once a bucket holds 2^24 (16,777,216) entries.
     */
    private static final int MAX_BUCKET = 1 << 24;
    /**
     * Total particle count at which tick switches from a sequential loop to parallel streams.
     */
    private static final int PARALLEL_THRESHOLD = 16_384;
    private static final int PROCS = Runtime.getRuntime().availableProcessors();

    /**
     * Matches putVertex: three position floats (12 bytes), two UV floats (8), a packed color int
     * (4) and two light shorts (4).
     */
    private static final int VERTEX_BYTES = 28;
    private static final FastRenderType[] TYPES = FastRenderType.values();

    public static final FastParticleEngine INSTANCE = new FastParticleEngine();

    /**
     * Indexed by FastRenderType ordinal, so every render type has exactly one list.
     */
    private final ArrayList<FastParticle>[] buckets;
    /**
     * Holds add calls made while parallelPhase is set, because ArrayList may not be modified from
     * several threads at once; tick drains it after the parallel pass.
     */
    private final ConcurrentLinkedQueue<FastParticle> pendingAdds = new ConcurrentLinkedQueue<>();
    /**
     * Volatile so that worker threads ticking particles see the flag set by the tick thread.
     */
    private volatile boolean parallelPhase;

    /**
     * Native memory reused across frames and grown only by ensureCapacity.
     */
    private ByteBuffer vertexData;

    public long lastTickNanos;
    public long lastBuildNanos;

    public boolean instancedEnabled = true;

    /**
     * Set on each render that has particles to whether a shader pack is active.
     */
    public static volatile boolean shaderPackThisFrame;

    @SuppressWarnings("unchecked")
    private FastParticleEngine() {
        this.buckets = new ArrayList[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            this.buckets[i] = new ArrayList<>(1024);
        }
    }

    /**
     * Outside the parallel phase the particle goes straight into its render type's bucket.
     */
    public void add(FastParticle particle) {
        if (parallelPhase) {
            pendingAdds.add(particle);
            return;
        }
        ArrayList<FastParticle> bucket = buckets[particle.getRenderType().ordinal()];
        if (bucket.size() >= MAX_BUCKET) return;
        bucket.add(particle);
    }

    public void tick() {
        long t0 = System.nanoTime();
        int total = getParticleCount();
        boolean parallel = total >= PARALLEL_THRESHOLD;

        // In parallel mode every particle is ticked here concurrently, and the sequential loop
        // below then skips p.tick().
        if (parallel) {
            parallelPhase = true;
            for (ArrayList<FastParticle> bucket : buckets) {
                int size = bucket.size();
                if (size == 0) continue;
                java.util.stream.IntStream.range(0, size).parallel()
                        .forEach(i -> bucket.get(i).tick());
            }
            parallelPhase = false;
        }

        // At most 32,768 light refreshes per tick across all buckets; dirty particles beyond that
        // are not refreshed this tick.
        int lightBudget = 32_768;

        for (ArrayList<FastParticle> bucket : buckets) {
            int size = bucket.size();
            if (size == 0) continue;
            // In-place compaction: for a bucket of 5 where indices 1 and 3 die, survivors 0, 2 and
            // 4 move to 0, 1 and 2, write ends at 3, and subList(3, 5).clear() drops the tail
            // while keeping order.
            int write = 0;
            for (int read = 0; read < size; read++) {
                FastParticle p = bucket.get(read);
                if (!parallel) {
                    p.tick();
                }
                // Deferred moves are completed here on the calling thread, after any parallel
                // ticking.
                if (p.deferredMove) {
                    p.finishDeferredMove();
                }
                if (p.lightDirty && lightBudget > 0) {
                    p.refreshLightNow();
                    lightBudget--;
                }
                if (p.isAlive()) {
                    if (write != read) {
                        bucket.set(write, p);
                    }
                    write++;
                }
            }
            if (write < size) {
                bucket.subList(write, size).clear();
            }
        }

        // parallelPhase is false again, so add now inserts directly and the bucket cap applies to
        // queued particles too.
        FastParticle queued;
        while ((queued = pendingAdds.poll()) != null) {
            add(queued);
        }

        lastTickNanos = System.nanoTime() - t0;
    }

    /**
     * Corners of a unit quad spanning -1 to 1; scaled by the quad size, so a quad's side is twice
     * its size.
     */
    private static final Vector3f[] BASE_CORNERS = {
            new Vector3f(1, -1, 0),
            new Vector3f(1, 1, 0),
            new Vector3f(-1, 1, 0),
            new Vector3f(-1, -1, 0)
    };
    /**
     * Rotated by the camera each frame and only read by the builders, so parallel slices can share
     * it.
     */
    private final Vector3f[] frameCorners = {
            new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()
    };

    private final Matrix4f mvpScratch = new Matrix4f();
    private final Vector4f planeScratch = new Vector4f();

    /**
     * Six frustum planes packed as consecutive x, y, z, w floats.
     */
    private final float[] planes = new float[24];

    /**
     * Multiplier on each particle's squared cull distance; 64 when an LOD renderer is loaded
     * widens the cull range eightfold.
     */
    private double cullMulSq = 1.0;

    public void render(Matrix4f viewMatrix, Matrix4f projection, LightTexture lightTexture,
                       Camera camera, float partialTicks) {
        boolean any = false;
        for (ArrayList<FastParticle> bucket : buckets) {
            if (!bucket.isEmpty()) { any = true; break; }
        }
        if (!any) return;

        boolean shaderPack = ClientCompat.isShaderPackActive();
        // Particles are skipped entirely during a shader pack's shadow pass.
        if (shaderPack && ClientCompat.isRenderingShadowPass()) {
            return;
        }
        shaderPackThisFrame = shaderPack;

        long t0 = System.nanoTime();

        lightTexture.turnOnLightLayer();
        RenderSystem.enableDepthTest();
        // Nearest filtering without mipmaps on the particle atlas.
        Minecraft.getInstance().getTextureManager()
                .getTexture(TextureAtlas.LOCATION_PARTICLES).setFilter(false, false);

        Vec3 cam = camera.getPosition();
        Quaternionf camRot = camera.rotation();
        for (int c = 0; c < 4; c++) {
            frameCorners[c].set(BASE_CORNERS[c]).rotate(camRot);
        }

        // Planes come from projection times view and are tested against camera-relative particle
        // positions in the builders.
        mvpScratch.set(projection).mul(viewMatrix);
        for (int pl = 0; pl < 6; pl++) {
            mvpScratch.frustumPlane(pl, planeScratch);
            planes[pl * 4]     = planeScratch.x;
            planes[pl * 4 + 1] = planeScratch.y;
            planes[pl * 4 + 2] = planeScratch.z;
            planes[pl * 4 + 3] = planeScratch.w;
        }

        boolean lodRenderer = ClientCompat.isLodRendererLoaded();
        cullMulSq = lodRenderer ? 64.0 : 1.0;

        float fogStart0 = RenderSystem.getShaderFogStart();
        float fogEnd0 = RenderSystem.getShaderFogEnd();
        // With an LOD renderer and no shader pack, fog is pushed out to the LOD far distance, e.g.
        // far 1000 gives start max(old, 550) and end 1000; it only applies when the current fog
        // end is shorter, and it is restored after drawing.
        boolean fogPushed = lodRenderer && !shaderPack;
        if (fogPushed) {
            float far = ClientCompat.lodFarDistanceBlocks();
            if (fogEnd0 < far) {
                RenderSystem.setShaderFogStart(Math.max(fogStart0, far * 0.55f));
                RenderSystem.setShaderFogEnd(far);
            } else {
                fogPushed = false;
            }
        }

        boolean instanced = FastInstancedUploader.isSupported() && instancedEnabled && !shaderPack;
        // Bytes per particle: one instance record, or four vertices (112 bytes).
        int recordBytes = instanced ? FastInstancedUploader.INSTANCE_BYTES : VERTEX_BYTES * 4;

        for (int i = 0; i < TYPES.length; i++) {
            ArrayList<FastParticle> bucket = buckets[i];
            int size = bucket.size();
            if (size == 0) continue;

            // E.g. 20,000 particles on 8 processors give min(8, 3) = 3 slices of 6,667; each slice
            // owns its own byte range of perSlice records, so threads write without overlap, and
            // under 8,192 particles one slice is used.
            int slices = size >= 8_192 ? Math.min(PROCS, (size + 8_191) / 8_192) : 1;
            int perSlice = (size + slices - 1) / slices;
            long sliceBytes = (long) perSlice * recordBytes;
            // Also resets the buffer's position and limit before writing.
            ensureCapacity(sliceBytes * slices);
            long base = MemoryUtil.memAddress(vertexData);

            int[] sliceCounts = new int[slices];
            if (slices == 1) {
                sliceCounts[0] = instanced
                        ? buildInstanceSlice(bucket, 0, size, base, cam, partialTicks)
                        : buildSlice(bucket, 0, size, base, cam, camRot, partialTicks);
            } else {
                // Effectively final copies for use in the lambda.
                int per = perSlice;
                long sb = sliceBytes;
                boolean inst = instanced;
                java.util.stream.IntStream.range(0, slices).parallel().forEach(s -> {
                    int from = s * per;
                    int to = Math.min(size, from + per);
                    sliceCounts[s] = inst
                            ? buildInstanceSlice(bucket, from, to, base + s * sb, cam, partialTicks)
                            : buildSlice(bucket, from, to, base + s * sb, cam, camRot, partialTicks);
                });
            }

            FastRenderType rt = TYPES[i];
            rt.begin();
            if (instanced) {
                FastInstancedUploader.beginBatch(sliceBytes * slices, camRot);
                for (int s = 0; s < slices; s++) {
                    int count = sliceCounts[s];
                    if (count == 0) continue;
                    // Culling can leave a slice short of perSlice, so each slice's limit and
                    // position are set to just the bytes it wrote, leaving gaps between slices
                    // unused.
                    long offset = s * sliceBytes;
                    vertexData.limit((int) (offset + (long) count * FastInstancedUploader.INSTANCE_BYTES))
                            .position((int) offset);
                    FastInstancedUploader.drawSlice(vertexData, offset, count);
                }
                FastInstancedUploader.endBatch();
            } else {
                FastVertexUploader.beginBatch(sliceBytes * slices, perSlice * 6);
                for (int s = 0; s < slices; s++) {
                    int verts = sliceCounts[s];
                    if (verts == 0) continue;
                    long offset = s * sliceBytes;
                    vertexData.limit((int) (offset + (long) verts * VERTEX_BYTES))
                            .position((int) offset);
                    // Last argument is the slice's first vertex index, e.g. offset s × perSlice ×
                    // 112 divided by 28 gives s × perSlice × 4.
                    FastVertexUploader.drawSlice(vertexData, offset, verts,
                            (int) (offset / VERTEX_BYTES));
                }
                FastVertexUploader.endBatch();
            }
            rt.end();
        }

        if (fogPushed) {
            RenderSystem.setShaderFogStart(fogStart0);
            RenderSystem.setShaderFogEnd(fogEnd0);
        }

        // Restores depth writes, blending and the light layer for rendering that follows.
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        lightTexture.turnOffLightLayer();

        lastBuildNanos = System.nanoTime() - t0;
    }

    /**
     * Returns the number of instance records written; culling runs by distance, on-screen size,
     * alpha and sprite, then frustum, so later checks only see survivors.
     */
    private int buildInstanceSlice(ArrayList<FastParticle> bucket, int from, int to, long addr,
                                   Vec3 cam, float partialTick) {
        long cursor = addr;
        float[] pl = planes;
        double cullMul = cullMulSq;

        for (int j = from; j < to; j++) {
            FastParticle p = bucket.get(j);

            double dx = p.x - cam.x, dy = p.y - cam.y, dz = p.z - cam.z;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq > p.getCullDistanceSq() * cullMul) continue;

            // The threshold 0.00000225 is 0.0015 squared; at 100 blocks a size below 0.15 fails
            // it.
            float sizeF = p.getQuadSize(partialTick);
            // Quads smaller than 0.0015 of their distance are dropped or grown to that size.
            if ((double) sizeF * sizeF < distSq * 0.00000225) {
                if (p.keepVisibleAtDistance()) {
                    sizeF = (float) (Math.sqrt(distSq) * 0.0015);
                } else {
                    continue;
                }
            }
            if (p.alpha <= 0.0f || p.sprite == null) continue;

            // Position interpolated between the previous and current tick, relative to the camera.
            float px = (float) (p.xo + (p.x - p.xo) * partialTick - cam.x);
            float py = (float) (p.yo + (p.y - p.yo) * partialTick - cam.y);
            float pz = (float) (p.zo + (p.z - p.zo) * partialTick - cam.z);

            boolean visible = true;
            for (int f = 0; f < 24; f += 4) {
                // A particle is rejected only when its center lies more than 1.5 × size outside a
                // plane, so quads crossing an edge stay visible.
                if (pl[f] * px + pl[f + 1] * py + pl[f + 2] * pz + pl[f + 3] < -sizeF * 1.5f) {
                    visible = false;
                    break;
                }
            }
            if (!visible) continue;

            TextureAtlasSprite sprite = p.sprite;
            // Packed with alpha in the top byte and red in the lowest.
            int color = clampByte(p.alpha) << 24 | clampByte(p.bCol) << 16
                    | clampByte(p.gCol) << 8 | clampByte(p.rCol);
            int light = p.getLightColor(partialTick);
            // Unrolled particles skip the interpolation and write zero.
            float rollLerp = p.roll == 0 ? 0f : p.oRoll + (p.roll - p.oRoll) * partialTick;

            // Record layout: position at 0, size at 12, UV bounds at 16 to 28, color at 32, light
            // halves at 36 and 38, roll at 40, so INSTANCE_BYTES must be at least 44.
            MemoryUtil.memPutFloat(cursor, px);
            MemoryUtil.memPutFloat(cursor + 4, py);
            MemoryUtil.memPutFloat(cursor + 8, pz);
            MemoryUtil.memPutFloat(cursor + 12, sizeF);
            MemoryUtil.memPutFloat(cursor + 16, sprite.getU0());
            MemoryUtil.memPutFloat(cursor + 20, sprite.getV0());
            MemoryUtil.memPutFloat(cursor + 24, sprite.getU1());
            MemoryUtil.memPutFloat(cursor + 28, sprite.getV1());
            MemoryUtil.memPutInt(cursor + 32, color);
            // The light int is split into its low and high 16-bit halves.
            MemoryUtil.memPutShort(cursor + 36, (short) (light & 0xFFFF));
            MemoryUtil.memPutShort(cursor + 38, (short) (light >>> 16));
            MemoryUtil.memPutFloat(cursor + 40, rollLerp);
            cursor += FastInstancedUploader.INSTANCE_BYTES;
        }
        return (int) ((cursor - addr) / FastInstancedUploader.INSTANCE_BYTES);
    }

    /**
     * Returns the number of vertices written, four per accepted particle; culling is the same as
     * in buildInstanceSlice.
     */
    private int buildSlice(ArrayList<FastParticle> bucket, int from, int to, long addr,
                           Vec3 cam, Quaternionf camRot, float partialTick) {
        long cursor = addr;
        Vector3f[] corners = frameCorners;
        Vector3f[] rollCorners = null;
        Quaternionf rollQuat = null;
        float[] pl = planes;
        double cullMul = cullMulSq;

        for (int j = from; j < to; j++) {
            FastParticle p = bucket.get(j);

            double dx = p.x - cam.x, dy = p.y - cam.y, dz = p.z - cam.z;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq > p.getCullDistanceSq() * cullMul) continue;

            float sizeF = p.getQuadSize(partialTick);
            // Quads smaller than 0.0015 of their distance are dropped or grown to that size.
            if ((double) sizeF * sizeF < distSq * 0.00000225) {
                if (p.keepVisibleAtDistance()) {
                    sizeF = (float) (Math.sqrt(distSq) * 0.0015);
                } else {
                    continue;
                }
            }

            if (p.alpha <= 0.0f || p.sprite == null) continue;

            float px = (float) (p.xo + (p.x - p.xo) * partialTick - cam.x);
            float py = (float) (p.yo + (p.y - p.yo) * partialTick - cam.y);
            float pz = (float) (p.zo + (p.z - p.zo) * partialTick - cam.z);

            boolean visible = true;
            for (int f = 0; f < 24; f += 4) {
                if (pl[f] * px + pl[f + 1] * py + pl[f + 2] * pz + pl[f + 3] < -sizeF * 1.5f) {
                    visible = false;
                    break;
                }
            }
            if (!visible) continue;

            Vector3f[] cs = corners;
            if (p.roll != 0) {
                // Roll scratch is allocated lazily per call, so each parallel slice has its own
                // and the shared frameCorners stay untouched.
                if (rollQuat == null) {
                    rollQuat = new Quaternionf();
                    rollCorners = new Vector3f[]{
                            new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()
                    };
                }
                // Roll is applied about the view axis after the camera rotation, interpolated for
                // this frame.
                rollQuat.set(camRot).rotateZ(p.oRoll + (p.roll - p.oRoll) * partialTick);
                for (int c = 0; c < 4; c++) {
                    rollCorners[c].set(BASE_CORNERS[c]).rotate(rollQuat);
                }
                cs = rollCorners;
            }

            TextureAtlasSprite sprite = p.sprite;
            float u0 = sprite.getU0(), u1 = sprite.getU1();
            float v0 = sprite.getV0(), v1 = sprite.getV1();
            int light = p.getLightColor(partialTick);
            int color = clampByte(p.alpha) << 24 | clampByte(p.bCol) << 16
                    | clampByte(p.gCol) << 8 | clampByte(p.rCol);

            // Corner (1, -1) gets (u1, v1), (1, 1) gets (u1, v0), (-1, 1) gets (u0, v0) and (-1,
            // -1) gets (u0, v1).
            cursor = putVertex(cursor, px + cs[0].x * sizeF, py + cs[0].y * sizeF, pz + cs[0].z * sizeF, u1, v1, color, light);
            cursor = putVertex(cursor, px + cs[1].x * sizeF, py + cs[1].y * sizeF, pz + cs[1].z * sizeF, u1, v0, color, light);
            cursor = putVertex(cursor, px + cs[2].x * sizeF, py + cs[2].y * sizeF, pz + cs[2].z * sizeF, u0, v0, color, light);
            cursor = putVertex(cursor, px + cs[3].x * sizeF, py + cs[3].y * sizeF, pz + cs[3].z * sizeF, u0, v1, color, light);
        }
        return (int) ((cursor - addr) / VERTEX_BYTES);
    }

    /**
     * Maps 0 to 1 onto 0 to 255 with clamping: 0.5 gives 127, 1.2 gives 255, -0.1 gives 0.
     */
    private static int clampByte(float channel) {
        int v = (int) (channel * 255f);
        return v < 0 ? 0 : Math.min(v, 255);
    }

    /**
     * Writes one 28-byte vertex and returns the address of the next.
     */
    private static long putVertex(long addr, float x, float y, float z, float u, float v,
                                  int color, int light) {
        MemoryUtil.memPutFloat(addr, x);
        MemoryUtil.memPutFloat(addr + 4, y);
        MemoryUtil.memPutFloat(addr + 8, z);
        MemoryUtil.memPutFloat(addr + 12, u);
        MemoryUtil.memPutFloat(addr + 16, v);
        MemoryUtil.memPutInt(addr + 20, color);
        MemoryUtil.memPutShort(addr + 24, (short) (light & 0xFFFF));
        MemoryUtil.memPutShort(addr + 26, (short) (light >>> 16));
        return addr + VERTEX_BYTES;
    }

    /**
     * Requests are capped at Integer.MAX_VALUE; the first allocation is at least 1 MiB and growth
     * at least doubles the capacity.
     */
    private void ensureCapacity(long bytes) {
        int needed = (int) Math.min(bytes, Integer.MAX_VALUE);
        if (vertexData == null) {
            vertexData = MemoryUtil.memAlloc(Math.max(needed, 1 << 20));
        } else if (vertexData.capacity() < needed) {
            vertexData = MemoryUtil.memRealloc(vertexData,
                    Math.max(needed, vertexData.capacity() * 2));
        }
        vertexData.clear();
    }

    /**
     * Drops all live and queued particles, then notifies UniversalParticle.
     */
    public void clear() {
        for (ArrayList<FastParticle> bucket : buckets) {
            bucket.clear();
        }
        pendingAdds.clear();
        UniversalParticle.onEngineCleared();
    }

    /**
     * Counts only particles in buckets, not queued adds.
     */
    public int getParticleCount() {
        int total = 0;
        for (ArrayList<FastParticle> bucket : buckets) {
            total += bucket.size();
        }
        return total;
    }
}
