// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the host passes empty() where no entity is involved. */
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
