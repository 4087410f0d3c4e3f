package com.project.explosive.client.particle.fast;

import java.util.Arrays;
import java.util.concurrent.ForkJoinWorkerThread;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base of every particle of {@link FastParticleEngine}: plain fields that the engine reads
 * directly while building vertices, a simple physics tick and a cached light value.
 *
 * <p>The position is the bottom centre of a small collision box ({@link #BOX_HALF_WIDTH} wide on
 * each side, {@link #BOX_HEIGHT} high). Particles are drawn as camera-facing quads of half-width
 * {@link #getQuadSize(float)} around that position.</p>
 *
 * <p>The engine may tick particles on several threads at once. The level must only be read from
 * the client thread, so a move with collision made on a worker thread is only recorded; the engine
 * finishes it afterwards on its own thread through {@link #finishDeferredMove()}. Light is read
 * from the level only in {@link #refreshLightNow()}, which the engine also calls on its thread.</p>
 */
public abstract class FastParticle {
    private static final double BOX_HALF_WIDTH = 0.1;
    private static final double BOX_HEIGHT = 0.2;
    /** Moves of 10 blocks or more in one tick skip collision, which bounds the blocks scanned. */
    private static final double MAX_COLLISION_MOVE_SQ = 10.0 * 10.0;
    private static final double EPSILON = 1.0E-7;
    private static final double[] NO_BOXES = new double[0];
    /** Light used until the first refresh: open sky, no block light. */
    private static final int UNSAMPLED_LIGHT = LightTexture.pack(0, 15);

    protected final ClientLevel level;
    /** One generator per particle, so ticks running on several threads never share one. */
    protected final RandomSource random = RandomSource.create();

    protected double x;
    protected double y;
    protected double z;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double xd;
    protected double yd;
    protected double zd;

    protected int age;
    protected int lifetime = 20;
    /** Downward acceleration in units of 0.04 blocks per tick²; negative values lift. */
    protected float gravity;
    /** Velocity multiplier applied once per tick. */
    protected float friction = 0.98F;
    /** Half-width of the drawn quad, in blocks. */
    protected float quadSize = 0.1F;

    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    /** Rotation of the quad around the view axis, in radians. */
    protected float roll;
    protected float oRoll;

    protected TextureAtlasSprite sprite;

    /** When false, moves ignore blocks. */
    protected boolean hasPhysics = true;
    /** True when the last move was stopped by a block while going down. */
    protected boolean onGround;

    private boolean removed;

    /** Set when the cached light should be read again from the level. */
    protected boolean lightDirty = true;
    private int cachedLight = UNSAMPLED_LIGHT;

    /** Set when a move was recorded on a worker thread and still has to be made. */
    protected boolean deferredMove;
    private double deferredDx;
    private double deferredDy;
    private double deferredDz;

    protected FastParticle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    protected FastParticle(ClientLevel level, double x, double y, double z,
                           double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /**
     * Ages the particle (removing it once its age has reached its lifetime), then applies gravity,
     * moves with block collision and applies friction, with extra horizontal friction on the
     * ground.
     */
    public void tick() {
        // The last tick's move (possibly finished late by the engine) crossed into another block,
        // so the cached light no longer matches.
        if (Mth.floor(this.x) != Mth.floor(this.xo) || Mth.floor(this.y) != Mth.floor(this.yo)
                || Mth.floor(this.z) != Mth.floor(this.zo)) {
            markLightDirty();
        }
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;

        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }

        this.yd -= 0.04 * this.gravity;
        move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        if (this.onGround) {
            this.xd *= 0.7;
            this.zd *= 0.7;
        }
    }

    /**
     * Moves by the given offset, stopped by the collision shapes of the blocks in the way when
     * {@link #hasPhysics} is set. Motion along an axis that a block stopped is cleared for x and z.
     */
    public void move(double dx, double dy, double dz) {
        if (this.hasPhysics && (dx != 0.0 || dy != 0.0 || dz != 0.0)
                && Thread.currentThread() instanceof ForkJoinWorkerThread) {
            // A worker of the engine's parallel tick: the level is not read here. Several moves
            // in one tick add up.
            this.deferredDx += dx;
            this.deferredDy += dy;
            this.deferredDz += dz;
            this.deferredMove = true;
            return;
        }
        moveNow(dx, dy, dz);
    }

    /** Makes the move recorded during a parallel tick. Called by the engine on its own thread. */
    void finishDeferredMove() {
        double dx = this.deferredDx;
        double dy = this.deferredDy;
        double dz = this.deferredDz;
        this.deferredDx = 0.0;
        this.deferredDy = 0.0;
        this.deferredDz = 0.0;
        this.deferredMove = false;
        moveNow(dx, dy, dz);
    }

    private void moveNow(double dx, double dy, double dz) {
        double wantX = dx;
        double wantY = dy;
        double wantZ = dz;
        if (this.hasPhysics && (dx != 0.0 || dy != 0.0 || dz != 0.0)
                && dx * dx + dy * dy + dz * dz < MAX_COLLISION_MOVE_SQ) {
            double[] boxes = collectBlockBoxes(dx, dy, dz);
            if (boxes.length > 0) {
                double minX = this.x - BOX_HALF_WIDTH, maxX = this.x + BOX_HALF_WIDTH;
                double minY = this.y, maxY = this.y + BOX_HEIGHT;
                double minZ = this.z - BOX_HALF_WIDTH, maxZ = this.z + BOX_HALF_WIDTH;
                // Vertical first, then the larger horizontal component, as the box slides along
                // each surface it meets.
                dy = clip(boxes, 1, dy, minY, maxY, minX, maxX, minZ, maxZ);
                minY += dy;
                maxY += dy;
                if (Math.abs(dx) >= Math.abs(dz)) {
                    dx = clip(boxes, 0, dx, minX, maxX, minY, maxY, minZ, maxZ);
                    minX += dx;
                    maxX += dx;
                    dz = clip(boxes, 2, dz, minZ, maxZ, minX, maxX, minY, maxY);
                } else {
                    dz = clip(boxes, 2, dz, minZ, maxZ, minX, maxX, minY, maxY);
                    minZ += dz;
                    maxZ += dz;
                    dx = clip(boxes, 0, dx, minX, maxX, minY, maxY, minZ, maxZ);
                }
            }
        }
        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            setPos(this.x + dx, this.y + dy, this.z + dz);
        }
        this.onGround = wantY != dy && wantY < 0.0;
        if (wantX != dx) {
            this.xd = 0.0;
        }
        if (wantZ != dz) {
            this.zd = 0.0;
        }
    }

    /**
     * World-space collision boxes of the blocks the particle's box can touch during this move,
     * flattened as minX, minY, minZ, maxX, maxY, maxZ per box.
     */
    private double[] collectBlockBoxes(double dx, double dy, double dz) {
        double minX = this.x - BOX_HALF_WIDTH + Math.min(dx, 0.0);
        double maxX = this.x + BOX_HALF_WIDTH + Math.max(dx, 0.0);
        double minY = this.y + Math.min(dy, 0.0);
        double maxY = this.y + BOX_HEIGHT + Math.max(dy, 0.0);
        double minZ = this.z - BOX_HALF_WIDTH + Math.min(dz, 0.0);
        double maxZ = this.z + BOX_HALF_WIDTH + Math.max(dz, 0.0);
        // One block further down, for shapes taller than their block (fences, walls).
        int x0 = Mth.floor(minX), x1 = Mth.floor(maxX);
        int y0 = Mth.floor(minY) - 1, y1 = Mth.floor(maxY);
        int z0 = Mth.floor(minZ), z1 = Mth.floor(maxZ);

        double[] out = NO_BOXES;
        int n = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    pos.set(bx, by, bz);
                    BlockState state = this.level.getBlockState(pos);
                    VoxelShape shape = state.getCollisionShape(this.level, pos);
                    if (shape.isEmpty()) continue;
                    // Shape boxes are relative to their block.
                    for (AABB box : shape.toAabbs()) {
                        if (n + 6 > out.length) {
                            out = Arrays.copyOf(out, Math.max(24, out.length * 2));
                        }
                        out[n++] = box.minX + bx;
                        out[n++] = box.minY + by;
                        out[n++] = box.minZ + bz;
                        out[n++] = box.maxX + bx;
                        out[n++] = box.maxY + by;
                        out[n++] = box.maxZ + bz;
                    }
                }
            }
        }
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    /**
     * Shortens {@code delta} along {@code axis} (0 = x, 1 = y, 2 = z) so the particle's box,
     * spanning {@code min..max} on that axis and {@code aMin..aMax}, {@code bMin..bMax} on the two
     * others (in x, y, z order), stops at the first block box in its way.
     */
    private static double clip(double[] boxes, int axis, double delta, double min, double max,
                               double aMin, double aMax, double bMin, double bMax) {
        if (delta == 0.0) return 0.0;
        int a = axis == 0 ? 1 : 0;
        int b = axis == 2 ? 1 : 2;
        for (int o = 0; o < boxes.length; o += 6) {
            // Only boxes overlapping the particle's box on both other axes can stop it.
            if (boxes[o + 3 + a] <= aMin + EPSILON || boxes[o + a] >= aMax - EPSILON) continue;
            if (boxes[o + 3 + b] <= bMin + EPSILON || boxes[o + b] >= bMax - EPSILON) continue;
            double boxMin = boxes[o + axis];
            double boxMax = boxes[o + 3 + axis];
            if (delta > 0.0 && boxMin >= max - EPSILON) {
                delta = Math.min(delta, boxMin - max);
            } else if (delta < 0.0 && boxMax <= min + EPSILON) {
                delta = Math.max(delta, boxMax - min);
            }
        }
        return delta;
    }

    protected void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public int getLifetime() {
        return this.lifetime;
    }

    /** Picks a random sprite of the set. */
    protected void pickSprite(SpriteSet sprites) {
        this.sprite = sprites.get(this.random);
    }

    /** Picks the sprite of the set that matches the particle's age. */
    protected void setSpriteFromAge(SpriteSet sprites) {
        if (!this.removed) {
            this.sprite = sprites.get(this.age, this.lifetime);
        }
    }

    public FastRenderType getRenderType() {
        return FastRenderType.TRANSLUCENT;
    }

    /** Half-width of the quad drawn at the given partial tick. */
    public float getQuadSize(float partialTick) {
        return this.quadSize;
    }

    /** Squared distance from the camera beyond which the particle is not drawn. */
    public double getCullDistanceSq() {
        return 256.0 * 256.0;
    }

    /**
     * When true, a quad too small to see at its distance is drawn at the smallest visible size
     * instead of being skipped.
     */
    public boolean keepVisibleAtDistance() {
        return false;
    }

    /** Packed block and sky light, as cached by the last {@link #refreshLightNow()}. */
    public int getLightColor(float partialTick) {
        return this.cachedLight;
    }

    /** Asks the engine to read the light again on a later tick. */
    protected void markLightDirty() {
        this.lightDirty = true;
    }

    /** Reads the light at the particle's block from the level. Called on the engine's thread. */
    void refreshLightNow() {
        this.lightDirty = false;
        BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
        int block = this.level.getBrightness(LightLayer.BLOCK, pos);
        int sky = this.level.getBrightness(LightLayer.SKY, pos);
        this.cachedLight = LightTexture.pack(block, sky);
    }
}
