// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Finds what a projectile meets along this tick's motion: the first block, or a nearer entity. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        HitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter, 0.3F);
        return entityHit != null ? entityHit : hit;
    }

    /** The entity whose box (grown by the margin) the segment from-to enters first, or null. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to,
                                                     AABB searchBox, Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity bestEntity = null;
        Vec3 bestPoint = null;
        for (Entity entity : level.getEntities(projectile, searchBox, filter)) {
            AABB box = entity.getBoundingBox().inflate(margin);
            Vec3 point = clip(box, from, to);
            if (point != null) {
                double dist = from.distanceToSqr(point);
                if (dist < best) {
                    best = dist;
                    bestEntity = entity;
                    bestPoint = point;
                }
            }
        }
        return bestEntity == null ? null : new EntityHitResult(bestEntity, bestPoint);
    }

    /** Where the segment enters the box (the start when it starts inside), or null if it misses. */
    @Nullable
    static Vec3 clip(AABB box, Vec3 from, Vec3 to) {
        double tMin = 0.0;
        double tMax = 1.0;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return null;
                }
            } else {
                double t1 = (min[axis] - start[axis]) / delta[axis];
                double t2 = (max[axis] - start[axis]) / delta[axis];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) {
                    return null;
                }
            }
        }
        return new Vec3(from.x + delta[0] * tMin, from.y + delta[1] * tMin, from.z + delta[2] * tMin);
    }
}
