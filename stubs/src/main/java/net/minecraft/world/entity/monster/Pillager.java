// Stand-in for Minecraft's net.minecraft.world.entity.monster.Pillager (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Pillager extends PathfinderMob {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    @Override
    public float getMaxHealth() {
        return 24.0F;
    }
}
