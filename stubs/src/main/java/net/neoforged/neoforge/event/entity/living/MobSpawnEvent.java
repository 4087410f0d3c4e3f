// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.MobSpawnEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Base of the events about a mob being spawned at a position. */
public abstract class MobSpawnEvent extends EntityEvent {
    private final double x;
    private final double y;
    private final double z;

    protected MobSpawnEvent(Mob mob, ServerLevel level, double x, double y, double z) {
        super(mob);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Posted before a spawn's position checks. FAIL forbids the spawn, SUCCEED allows it without
     * the usual checks, DEFAULT keeps the usual checks.
     */
    public static class PositionCheck extends MobSpawnEvent {
        public enum Result { SUCCEED, DEFAULT, FAIL }

        private final MobSpawnType spawnType;
        private Result result = Result.DEFAULT;

        public PositionCheck(Mob mob, ServerLevel level, MobSpawnType spawnType) {
            super(mob, level, mob.getX(), mob.getY(), mob.getZ());
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
