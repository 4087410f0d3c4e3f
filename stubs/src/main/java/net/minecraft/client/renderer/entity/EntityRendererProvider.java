// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of one entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built from: the baked model layers, the block renderer and the font. */
    public static class Context {
        private final EntityModelSet modelSet;

        public Context(EntityModelSet modelSet, BlockRenderDispatcher blockRenderDispatcher, Font font) {
            this.modelSet = modelSet;
        }

        /** A fresh model part tree of the registered layer; an unregistered layer throws. */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }
    }
}
