// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY;
}
