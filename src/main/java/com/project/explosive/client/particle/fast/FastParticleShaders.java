/*
 * Builds two shader programs when the client registers shaders, stores each in a static field
 * through its registration callback and hands them out through getters. Both fields stay null
 * until the callbacks have run, so callers of get and getDhDepthComposite must handle null before
 * registration.
 */
package com.project.explosive.client.particle.fast;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FastParticleShaders {

    private static ShaderInstance fastParticle;
    private static ShaderInstance dhDepthComposite;

    private FastParticleShaders() {}

    public static ShaderInstance get() {
        return fastParticle;
    }

    public static ShaderInstance getDhDepthComposite() {
        return dhDepthComposite;
    }

    /**
     * Both programs live in the projectexplosive namespace, one with the particle vertex format
     * and one with the position-only format; an IOException from building either ShaderInstance
     * propagates out of the handler.
     */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                                  ResourceLocation.fromNamespaceAndPath("projectexplosive", "fast_particle"),
                                  DefaultVertexFormat.PARTICLE),
                shader -> fastParticle = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                                  ResourceLocation.fromNamespaceAndPath("projectexplosive", "dh_depth_composite"),
                                  DefaultVertexFormat.POSITION),
                shader -> dhDepthComposite = shader);
    }
}
