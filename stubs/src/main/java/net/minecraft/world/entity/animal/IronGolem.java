// Stand-in for Minecraft's net.minecraft.world.entity.animal.IronGolem (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    @Override
    public float getMaxHealth() {
        return 100.0F;
    }
}
