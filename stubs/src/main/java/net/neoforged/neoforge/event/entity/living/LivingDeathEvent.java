// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDeathEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a living entity dies; cancelling keeps it alive. */
public class LivingDeathEvent extends LivingEvent implements ICancellableEvent {
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
    }
}
