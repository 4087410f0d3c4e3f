// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC;
}
