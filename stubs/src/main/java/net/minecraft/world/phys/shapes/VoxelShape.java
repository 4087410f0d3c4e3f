// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A block-local shape made of boxes in block units (0..1); Shapes creates them. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The boxes making up the shape, in block-local coordinates. */
    public List<AABB> toAabbs() {
        return boxes;
    }
}
