// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown projectile. Each tick it looks for a hit along its motion, then moves by the motion
 * without collision (it never rests on the ground), loses 1% speed in air or 20% in water and
 * falls by its gravity (0.03 unless overridden).
 */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1F, shooter.getZ(), level);
        setOwner(shooter);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = (getBoundingBox().maxX - getBoundingBox().minX) * 4.0;
        if (Double.isNaN(size)) {
            size = 4.0;
        }
        size *= 64.0;
        return distance < size * size;
    }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            hitTargetOrDeflectSelf(hit);
        }
        Vec3 motion = getDeltaMovement();
        double x = getX() + motion.x;
        double y = getY() + motion.y;
        double z = getZ() + motion.z;
        updateRotation();
        float drag = isInWater() ? 0.8F : 0.99F;
        setDeltaMovement(motion.scale(drag));
        applyGravity();
        setPos(x, y, z);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }
}
