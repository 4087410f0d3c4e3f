// Stand-in for Minecraft's net.minecraft.client.model.EntityModel (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model of an entity. */
public abstract class EntityModel<T extends Entity> extends Model {
    protected EntityModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }
}
