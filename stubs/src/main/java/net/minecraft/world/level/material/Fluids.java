// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty", false, 0) { };
    public static final Fluid FLOWING_WATER = new Fluid("minecraft:flowing_water", false, 8) { };
    public static final Fluid WATER = new Fluid("minecraft:water", true, 8) { };
    public static final Fluid FLOWING_LAVA = new Fluid("minecraft:flowing_lava", false, 8) { };
    public static final Fluid LAVA = new Fluid("minecraft:lava", true, 8) { };

    /** Fluid tag contents for the tags the mod names. */
    private static final Map<TagKey<Fluid>, Set<Fluid>> TAGS = new HashMap<>();

    static {
        TAGS.put(FluidTags.WATER, Set.of(WATER, FLOWING_WATER));
        TAGS.put(FluidTags.LAVA, Set.of(LAVA, FLOWING_LAVA));
    }

    public static boolean isInTag(Fluid fluid, TagKey<Fluid> tag) {
        Set<Fluid> members = TAGS.get(tag);
        return members != null && members.contains(fluid);
    }
}
