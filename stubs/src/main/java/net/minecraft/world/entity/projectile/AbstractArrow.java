// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow-like projectile: flies with gravity 0.05 and drag 0.99 (0.6 in water), hits the first
 * block or entity on its path, sticks in a block it hits (until that block goes, then falls again)
 * and despawns after 1200 ticks in the ground. Hitting an entity deals 2 per unit of speed.
 */
public abstract class AbstractArrow extends Projectile {
    protected boolean inGround;
    private int life;
    public int shakeTime;
    private double baseDamage = 2.0;
    @Nullable
    private BlockPos stuckInPos;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /**
     * Both stacks are ignored in this stub, unlike Minecraft, which keeps the pickup stack and the
     * weapon the arrow was fired from.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        setPos(x, y, z);
    }

    /** The stack a player would pick up from this arrow. */
    protected abstract ItemStack getDefaultPickupItem();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        if (xRotO == 0.0F && yRotO == 0.0F) {
            double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            setYRot((float) (Math.atan2(motion.x, motion.z) * (180.0 / Math.PI)));
            setXRot((float) (Math.atan2(motion.y, horizontal) * (180.0 / Math.PI)));
            yRotO = getYRot();
            xRotO = getXRot();
        }
        if (shakeTime > 0) {
            shakeTime--;
        }
        if (isInWater()) {
            clearFire();
        }
        if (inGround) {
            if (stuckInPos == null || !level().getBlockState(stuckInPos).blocksMotion()) {
                startFalling();
            } else if (!level().isClientSide) {
                tickDespawn();
            }
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity, 0.3F);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.getType() != HitResult.Type.MISS && !isRemoved()) {
            hitTargetOrDeflectSelf(hit);
        }
        if (isRemoved() || inGround) {
            return;
        }
        motion = getDeltaMovement();
        double x = getX() + motion.x;
        double y = getY() + motion.y;
        double z = getZ() + motion.z;
        updateRotation();
        float drag = isInWater() ? 0.6F : 0.99F;
        setDeltaMovement(motion.scale(drag));
        applyGravity();
        setPos(x, y, z);
    }

    private void startFalling() {
        inGround = false;
        stuckInPos = null;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.multiply(random.nextFloat() * 0.2F, random.nextFloat() * 0.2F, random.nextFloat() * 0.2F));
        life = 0;
    }

    protected void tickDespawn() {
        if (++life >= 1200) {
            discard();
        }
    }

    /** Sticks at the hit point, slightly backed out of the block. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 offset = result.getLocation().subtract(getX(), getY(), getZ());
        setDeltaMovement(offset);
        Vec3 back = offset.normalize().scale(0.05);
        setPos(getX() + offset.x - back.x, getY() + offset.y - back.y, getZ() + offset.z - back.z);
        stuckInPos = result.getBlockPos();
        inGround = true;
        shakeTime = 7;
    }

    /** Deals damage by speed; removed on a hit, bounced back when the target takes no damage. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        // No pierce level or knockback is kept in this stub, so the arrow never passes through
        // several entities as a piercing arrow does in Minecraft.
        super.onHitEntity(result);
        Entity target = result.getEntity();
        double speed = getDeltaMovement().length();
        // The rounding matches Minecraft, but this stub has no critical flag, so a critical shot
        // gets no random extra damage here.
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(speed * baseDamage, Integer.MAX_VALUE)));
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (isOnFire()) {
            target.igniteForSeconds(5.0F);
        }
        if (target.hurt(source, (float) damage)) {
            if (!level().isClientSide) {
                discard();
            }
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            yRotO += 180.0F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("life", life);
        tag.putBoolean("inGround", inGround);
        tag.putDouble("damage", baseDamage);
        if (stuckInPos != null) {
            tag.putLong("inBlock", stuckInPos.asLong());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getInt("life");
        inGround = tag.getBoolean("inGround");
        if (tag.contains("damage")) {
            baseDamage = tag.getDouble("damage");
        }
        stuckInPos = tag.contains("inBlock") ? BlockPos.of(tag.getLong("inBlock")) : null;
    }
}
