// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderers (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer provider registered for each entity type. */
public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    public static synchronized <T extends Entity> void register(EntityType<? extends T> entityType,
                                                                EntityRendererProvider<T> provider) {
        PROVIDERS.put(entityType, provider);
    }

    /** One renderer per registered type; a provider that fails names the type in the exception. */
    public static synchronized Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : PROVIDERS.entrySet()) {
            try {
                renderers.put(entry.getKey(), entry.getValue().create(context));
            } catch (Exception e) {
                throw new IllegalArgumentException("Failed to create model for "
                        + BuiltInRegistries.ENTITY_TYPE.getKey(entry.getKey()), e);
            }
        }
        return renderers;
    }
}
