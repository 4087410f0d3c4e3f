// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** Width, height and eye height of an entity; its box is centred on x/z and starts at y. */
public record EntityDimensions(float width, float height, float eyeHeight) {
    /** Eye height defaults to 85% of the height, as for most entities. */
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
