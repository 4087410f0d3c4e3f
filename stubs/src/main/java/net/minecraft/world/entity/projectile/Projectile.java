// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * An entity with an owner that hits things. Hits go through {@link #hitTargetOrDeflectSelf}, which
 * posts ProjectileImpactEvent and, unless cancelled, calls {@link #onHit}. It does not hit its
 * owner until it has left the owner's box.
 */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner != null ? owner.getUUID() : null;
    }

    @Nullable
    public Entity getOwner() {
        return cachedOwner;
    }

    @Override
    public void tick() {
        if (!leftOwner) {
            leftOwner = checkLeftOwner();
        }
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        if (owner == null) {
            return true;
        }
        AABB path = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        return !owner.getBoundingBox().intersects(path);
    }

    /** Sets the motion along (x, y, z) at the given speed, spread by the inaccuracy, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        double spread = 0.0172275 * inaccuracy;
        Vec3 motion = dir.add(
                spread * (random.nextDouble() - random.nextDouble()),
                spread * (random.nextDouble() - random.nextDouble()),
                spread * (random.nextDouble() - random.nextDouble())).scale(velocity);
        setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) (Math.atan2(motion.x, motion.z) * (180.0 / Math.PI)));
        setXRot((float) (Math.atan2(motion.y, horizontal) * (180.0 / Math.PI)));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** Turns the rotation toward the motion, easing from last tick's angles as the game does. */
    protected void updateRotation() {
        Vec3 motion = getDeltaMovement();
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setXRot(lerpRotation(xRotO, (float) (Math.atan2(motion.y, horizontal) * (180.0 / Math.PI))));
        setYRot(lerpRotation(yRotO, (float) (Math.atan2(motion.x, motion.z) * (180.0 / Math.PI))));
    }

    protected static float lerpRotation(float from, float to) {
        while (to - from < -180.0F) {
            from -= 360.0F;
        }
        while (to - from >= 180.0F) {
            from += 360.0F;
        }
        return from + 0.2F * (to - from);
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) {
            return false;
        }
        Entity owner = getOwner();
        return owner == null || leftOwner || target != owner;
    }

    /** Posts the impact event; an uncancelled hit reaches onHit. */
    protected void hitTargetOrDeflectSelf(HitResult result) {
        if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result)).isCanceled()) {
            return;
        }
        onHit(result);
    }

    protected void onHit(HitResult result) {
        HitResult.Type type = result.getType();
        if (type == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (type == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        if (leftOwner) {
            tag.putBoolean("LeftOwner", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.getBoolean("LeftOwner");
    }
}
