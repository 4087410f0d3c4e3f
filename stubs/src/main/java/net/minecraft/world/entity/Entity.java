// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thing in a level with position, motion, a bounding box sized from its type, rotation and synched
 * data. The level's tick loop calls {@link #setOldPosAndRot()}, increments {@link #tickCount} and then
 * calls {@link #tick()}, as the game does; removed entities are dropped by the level.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    /** Shared flag bits: 0 on fire, 1 sneaking, 5 invisible. */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final int FLAG_ONFIRE = 0;
    private static final int FLAG_SHIFT_KEY_DOWN = 1;
    private static final int FLAG_INVISIBLE = 5;

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;

    /**
     * This is fixed when the entity is built and never changes afterwards. The game recomputes an
     * entity's dimensions when its pose changes.
     */
    private final EntityDimensions dimensions;
    private final float eyeHeight;
    private AABB bb;

    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    public boolean noCulling;
    public float fallDistance;
    protected boolean wasTouchingWater;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks = -1;
    private boolean invulnerable;
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.bb = dimensions.makeBoundingBox(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_NO_GRAVITY, false);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /** Called whenever a synched value changes, on either side. */
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- position ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + partialTick * (getX() - xo);
        double y = yo + partialTick * (getY() - yo) + eyeHeight;
        double z = zo + partialTick * (getZ() - zo);
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    /** Moves the entity without refitting its bounding box. */
    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            int bx = Mth.floor(x);
            int by = Mth.floor(y);
            int bz = Mth.floor(z);
            if (bx != blockPosition.getX() || by != blockPosition.getY() || bz != blockPosition.getZ()) {
                blockPosition = new BlockPos(bx, by, bz);
            }
        }
    }

    /** Remembers this tick's starting position and rotation; the level calls it before tick(). */
    public void setOldPosAndRot() {
        double x = getX();
        double y = getY();
        double z = getZ();
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        setBoundingBox(makeBoundingBox());
    }

    /**
     * Returns a double here. The game's method computes and returns a float, so distances match
     * the game's only up to float rounding.
     */
    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public boolean isNoGravity() {
        return entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    /** Downward acceleration per tick when gravity applies; plain entities have none. */
    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    public boolean onGround() {
        return onGround;
    }

    /** Called on landing after a fall; only living entities are hurt by it. Returns whether it hurt. */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Moves by the given amount, stopped by the blocks' collision shapes. Sets the collision flags
     * and onGround, and zeroes the motion along blocked axes.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            horizontalCollision = false;
            verticalCollision = false;
            onGround = false;
            return;
        }
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-7) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        }
        boolean xBlocked = Math.abs(movement.x - allowed.x) >= 1.0E-5;
        boolean zBlocked = Math.abs(movement.z - allowed.z) >= 1.0E-5;
        horizontalCollision = xBlocked || zBlocked;
        verticalCollision = movement.y != allowed.y;
        onGround = verticalCollision && movement.y < 0.0;
        if (onGround) {
            if (fallDistance > 0.0F) {
                // Calls causeFallDamage directly with multiplier 1. The game routes landing
                // through the block below, which lets some blocks reduce or cancel fall damage.
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            fallDistance = 0.0F;
        } else if (allowed.y < 0.0) {
            fallDistance -= (float) allowed.y;
        }
        if (horizontalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(xBlocked ? 0.0 : motion.x, motion.y, zBlocked ? 0.0 : motion.z);
        }
        if (verticalCollision) {
            Vec3 motion = getDeltaMovement();
            // Zeroes vertical motion on any vertical hit. The game instead asks the block below,
            // which by default also zeroes it but lets some blocks bounce the entity.
            setDeltaMovement(motion.x, 0.0, motion.z);
        }
    }

    /** Clips the movement against the blocks' collision boxes around the path: Y first, then the larger horizontal axis. */
    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        double minX = box.minX, minY = box.minY, minZ = box.minZ;
        double maxX = box.maxX, maxY = box.maxY, maxZ = box.maxZ;

        int x0 = Mth.floor(Math.min(minX, minX + dx) - 1.0E-7);
        int x1 = Mth.floor(Math.max(maxX, maxX + dx) + 1.0E-7);
        int y0 = Mth.floor(Math.min(minY, minY + dy) - 1.0E-7) - 1;
        int y1 = Mth.floor(Math.max(maxY, maxY + dy) + 1.0E-7);
        int z0 = Mth.floor(Math.min(minZ, minZ + dz) - 1.0E-7);
        int z1 = Mth.floor(Math.max(maxZ, maxZ + dz) + 1.0E-7);
        // Only block shapes are gathered, and the entity never steps up onto low blocks. The
        // game's collision also includes the world border and the collision boxes of entities such
        // as boats, and lets living entities step up.
        List<AABB> solids = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) {
                        for (AABB part : state.getCollisionShape(level, pos).toAabbs()) {
                            solids.add(part.move(x, y, z));
                        }
                    }
                }
            }
        }
        if (solids.isEmpty()) {
            return movement;
        }
        if (dy != 0.0) {
            for (AABB b : solids) {
                dy = clipAxis(dy, minY, maxY, b.minY, b.maxY, minX, maxX, b.minX, b.maxX, minZ, maxZ, b.minZ, b.maxZ);
            }
            minY += dy;
            maxY += dy;
        }
        boolean xFirst = Math.abs(dx) >= Math.abs(dz);
        for (int pass = 0; pass < 2; pass++) {
            boolean doX = (pass == 0) == xFirst;
            if (doX && dx != 0.0) {
                for (AABB b : solids) {
                    dx = clipAxis(dx, minX, maxX, b.minX, b.maxX, minY, maxY, b.minY, b.maxY, minZ, maxZ, b.minZ, b.maxZ);
                }
                minX += dx;
                maxX += dx;
            } else if (!doX && dz != 0.0) {
                for (AABB b : solids) {
                    dz = clipAxis(dz, minZ, maxZ, b.minZ, b.maxZ, minX, maxX, b.minX, b.maxX, minY, maxY, b.minY, b.maxY);
                }
                minZ += dz;
                maxZ += dz;
            }
        }
        return new Vec3(dx, dy, dz);
    }

    /**
     * Limits a move d along one axis so the box [min, max] does not enter the block box [bMin, bMax],
     * when the two overlap on the other two axes (a and c).
     */
    private static double clipAxis(double d, double min, double max, double bMin, double bMax,
                                   double minA, double maxA, double bMinA, double bMaxA,
                                   double minC, double maxC, double bMinC, double bMaxC) {
        double eps = 1.0E-7;
        if (maxA <= bMinA + eps || minA >= bMaxA - eps || maxC <= bMinC + eps || minC >= bMaxC - eps) {
            return d;
        }
        if (d > 0.0 && max <= bMin + eps) {
            double gap = bMin - max;
            if (gap < d) {
                return Math.max(0.0, gap);
            }
        } else if (d < 0.0 && min >= bMax - eps) {
            double gap = bMax - min;
            if (gap > d) {
                return Math.min(0.0, gap);
            }
        }
        return d;
    }

    // ---- rotation ----

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : yRotO + partialTick * (yRot - yRotO);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : xRotO + partialTick * (xRot - xRotO);
    }

    /** Unit vector the entity looks along. */
    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        // Uses exact Math.sin and Math.cos, whereas the game uses its table-based Mth.sin and
        // Mth.cos here. View vectors can therefore differ from the game's in the last float bits.
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** Ray from the eyes along the view, up to the given distance, against block outlines. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 view = getViewVector(partialTick);
        Vec3 to = from.add(view.x * distance, view.y * distance, view.z * distance);
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- bounding box ----

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(getX(), getY(), getZ());
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    // ---- flags ----

    protected boolean getSharedFlag(int flag) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & (1 << flag)) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        if (set) {
            entityData.set(DATA_SHARED_FLAGS_ID, (byte) (flags | 1 << flag));
        } else {
            entityData.set(DATA_SHARED_FLAGS_ID, (byte) (flags & ~(1 << flag)));
        }
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public boolean isShiftKeyDown() {
        return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
    }

    public void setShiftKeyDown(boolean down) {
        setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
    }

    // ---- fire and water ----

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    /** No entity type of the stand-in is immune to fire. */
    public boolean fireImmune() {
        // The game reads this from the entity type, so types that are fire-immune there are not
        // fire-immune here.
        return false;
    }

    public boolean isOnFire() {
        boolean clientSide = level != null && level.isClientSide;
        return !fireImmune() && (remainingFireTicks > 0 || clientSide && getSharedFlag(FLAG_ONFIRE));
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    /** Touching water means any block inside the (slightly shrunk) box holds water. */
    protected void updateInWaterState() {
        // Only checks whether water is present in the box. Unlike the game, it does not compare
        // the water's surface height with the box, push the entity along the current, or play a
        // splash on entering.
        AABB box = getBoundingBox();
        int x0 = Mth.floor(box.minX + 0.001), x1 = Mth.floor(box.maxX - 0.001);
        int y0 = Mth.floor(box.minY + 0.001), y1 = Mth.floor(box.maxY - 0.001);
        int z0 = Mth.floor(box.minZ + 0.001), z1 = Mth.floor(box.maxZ - 0.001);
        boolean water = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1 && !water; x++) {
            for (int y = y0; y <= y1 && !water; y++) {
                for (int z = z0; z <= z1 && !water; z++) {
                    pos.set(x, y, z);
                    water = level.getBlockState(pos).getFluidState().is(FluidTags.WATER);
                }
            }
        }
        wasTouchingWater = water;
        if (water) {
            fallDistance = 0.0F;
            clearFire();
        }
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    /**
     * Handles only water, burning and falling below the world. The game's base tick also covers
     * lava damage and portals, neither of which happens here.
     */
    public void baseTick() {
        updateInWaterState();
        if (!level.isClientSide) {
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
                } else {
                    if (remainingFireTicks % 20 == 0) {
                        hurt(damageSources().onFire(), 1.0F);
                    }
                    setRemainingFireTicks(remainingFireTicks - 1);
                }
            }
            setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    // ---- damage ----

    /** Plain entities take no damage; living entities override this. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    /**
     * The body is empty in this stub. The game sets a flag here so the entity's motion is sent to
     * clients after it is hurt.
     */
    protected void markHurt() {
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Checks only removal and the invulnerable flag. The game also makes fire-immune entities
        // immune to fire damage and fall-immune types immune to falls.
        return isRemoved() || invulnerable && !source.bypassesInvulnerability();
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    // ---- removal ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    /** Brings back an entity taken out of its level (a player changing dimension). */
    public void unsetRemoved() {
        removalReason = null;
    }

    /** Moves the entity to another level (a dimension change); the levels' entity lists are the caller's. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    // ---- saving ----

    public boolean shouldBeSaved() {
        return (removalReason == null || removalReason.shouldSave()) && type.canSerialize();
    }

    /**
     * The tag layout is this stub's own. The game stores position, motion and rotation as lists
     * under Pos, Motion and Rotation, stores fire as a short, and adds further fields such as air
     * supply.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("PosX", getX());
        tag.putDouble("PosY", getY());
        tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putDouble("Yaw", getYRot());
        tag.putDouble("Pitch", getXRot());
        tag.putDouble("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (isNoGravity()) {
            tag.putBoolean("NoGravity", true);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    // ---- rendering ----

    public boolean shouldRenderAtSqrDistance(double distance) {
        AABB box = getBoundingBox();
        double size = (box.maxX - box.minX + box.maxY - box.minY + box.maxZ - box.minZ) / 3.0;
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        // The game also multiplies by a client view-distance scale here; this stub uses 64 alone.
        // For example, a box averaging 0.6 per side gives 38.4, so the entity renders only when
        // the squared distance is below 38.4 squared.
        size *= 64.0;
        return distance < size * size;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
