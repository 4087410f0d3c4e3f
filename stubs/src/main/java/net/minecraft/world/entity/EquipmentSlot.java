// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0),
    OFFHAND(Type.HAND, 1),
    FEET(Type.HUMANOID_ARMOR, 0),
    LEGS(Type.HUMANOID_ARMOR, 1),
    CHEST(Type.HUMANOID_ARMOR, 2),
    HEAD(Type.HUMANOID_ARMOR, 3);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    public Type getType() {
        return type;
    }

    /** Index within the slots of its type (hands 0-1, armor feet to head 0-3). */
    public int getIndex() {
        return index;
    }

    public enum Type {
        HAND, HUMANOID_ARMOR
    }
}
