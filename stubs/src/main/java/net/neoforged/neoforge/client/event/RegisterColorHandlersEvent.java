// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterColorHandlersEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.neoforged.bus.api.Event;

/** Mod-bus events for registering tint handlers. */
public abstract class RegisterColorHandlersEvent extends Event {
    /** Block tints; each handler is put in the host's map for each of its blocks. */
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> blockColors;

        public Block(Map<net.minecraft.world.level.block.Block, BlockColor> blockColors) {
            this.blockColors = blockColors;
        }

        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block block : blocks) {
                blockColors.put(block, blockColor);
            }
        }
    }
}
