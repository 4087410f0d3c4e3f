// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

/** Why a mob is being spawned. */
public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, PATROL, JOCKEY, EVENT, REINFORCEMENT;
}
