// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.player;

/** What a player's game mode allows: creative players build instantly and take no normal damage. */
public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}
