// Stand-in for Minecraft's net.minecraft.world.phys.HitResult (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.phys;

/** Where a ray or a projectile met something. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type { MISS, BLOCK, ENTITY }
}
