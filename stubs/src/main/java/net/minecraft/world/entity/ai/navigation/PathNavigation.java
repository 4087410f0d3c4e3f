// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Walks a mob towards a target. There is no path finding here: the mob heads straight for the
 * target at 0.1 blocks per tick times the speed modifier and stops within half a block of it.
 */
public class PathNavigation {
    private static final double BASE_SPEED = 0.1;

    protected final Mob mob;
    private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    public void stop() {
        target = null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) {
            stop();
            return;
        }
        double speed = Math.min(dist, BASE_SPEED * speedModifier);
        Vec3 motion = mob.getDeltaMovement();
        mob.setDeltaMovement(dx / dist * speed, motion.y, dz / dist * speed);
        mob.setYRot((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
    }
}
