// Stand-in for Minecraft's net.minecraft.core.particles.BlockParticleOption (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block state (e.g. ParticleTypes.BLOCK). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
