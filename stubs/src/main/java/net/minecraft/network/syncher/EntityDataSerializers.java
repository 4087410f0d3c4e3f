// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = ItemStack::copy;

    private EntityDataSerializers() {
    }
}
