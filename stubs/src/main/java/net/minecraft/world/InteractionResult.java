// Stand-in for Minecraft's net.minecraft.world.InteractionResult (the host is not served by any registry): only what the mod uses.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL;
}
