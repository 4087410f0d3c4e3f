// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/** Boxes of one part, each taking the texture offset set before it. */
public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) {
        this.xTexOffs = xTexOffs;
        this.yTexOffs = yTexOffs;
        return this;
    }

    /** A box with its minimum corner at (x, y, z) pixels and the given size in pixels. */
    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(xTexOffs, yTexOffs, x, y, z, width, height, depth));
        return this;
    }

    List<ModelPart.Cube> bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (Box box : boxes) {
            cubes.add(new ModelPart.Cube(box.texU, box.texV, box.x, box.y, box.z, box.width, box.height, box.depth,
                    0.0F, 0.0F, 0.0F, false, texWidth, texHeight));
        }
        return cubes;
    }

    private record Box(int texU, int texV, float x, float y, float z, float width, float height, float depth) {
    }
}
