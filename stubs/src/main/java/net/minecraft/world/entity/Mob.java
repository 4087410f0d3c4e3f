// Stand-in for Minecraft's net.minecraft.world.entity.Mob (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A living entity driven by the server: it follows its navigation each tick. */
public abstract class Mob extends LivingEntity {
    protected final PathNavigation navigation;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    @Override
    protected void serverAiStep() {
        navigation.tick();
    }
}
