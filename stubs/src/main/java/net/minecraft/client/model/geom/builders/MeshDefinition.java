// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.MeshDefinition (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

/** A model's part tree, from an empty root part. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(CubeListBuilder.create(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
