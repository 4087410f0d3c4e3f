// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;

/** Vanilla item data component types; each is a unique key object named minecraft:<name>. */
public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        String id = "minecraft:" + name;
        return new DataComponentType<T>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
