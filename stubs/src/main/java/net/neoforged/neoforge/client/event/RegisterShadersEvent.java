// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterShadersEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;

/** Mod-bus event posted while shaders load; each registered shader is handed to its callback by the host. */
public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;
    private final BiConsumer<ShaderInstance, Consumer<ShaderInstance>> shaders;

    public RegisterShadersEvent(ResourceProvider resourceProvider, BiConsumer<ShaderInstance, Consumer<ShaderInstance>> shaders) {
        this.resourceProvider = resourceProvider;
        this.shaders = shaders;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaders.accept(shaderInstance, onLoaded);
    }
}
