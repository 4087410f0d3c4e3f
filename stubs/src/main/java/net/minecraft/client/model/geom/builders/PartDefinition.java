// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** An unbaked part: its boxes, resting pose and named children. */
public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(CubeListBuilder cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    /** Adds (or replaces) the named child and returns it. */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose partPose) {
        PartDefinition child = new PartDefinition(cubes, partPose);
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        for (Map.Entry<String, PartDefinition> entry : children.entrySet()) {
            bakedChildren.put(entry.getKey(), entry.getValue().bake(texWidth, texHeight));
        }
        ModelPart part = new ModelPart(cubes.bake(texWidth, texHeight), bakedChildren);
        part.loadPose(partPose);
        return part;
    }
}
