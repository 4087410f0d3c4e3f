// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** The block's translation key, "block.<namespace>.<path>". */
    @Override
    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        return key == null ? "block.unregistered" : "block." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }
}
