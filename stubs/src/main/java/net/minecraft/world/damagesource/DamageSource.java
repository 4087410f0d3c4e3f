// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

/**
 * A cause of damage: its type id (as the game's damage type names it), the entity that dealt it
 * directly and the entity responsible for it.
 */
public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
    }

    /** Kill commands and the void ignore invulnerability, creative mode and hurt cooldowns. */
    public boolean bypassesInvulnerability() {
        return msgId.equals("genericKill") || msgId.equals("outOfWorld");
    }

    public boolean isFire() {
        return msgId.equals("onFire");
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
