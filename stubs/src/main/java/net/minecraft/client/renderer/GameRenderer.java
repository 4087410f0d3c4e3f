// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Holds the main camera, the light map and the game's core shaders by name. */
public class GameRenderer {
    /** The core shaders the stand-in draws with, and their vertex formats. */
    private static final Map<String, VertexFormat> CORE_SHADERS = new LinkedHashMap<>();

    static {
        CORE_SHADERS.put("position", DefaultVertexFormat.POSITION);
        CORE_SHADERS.put("position_color", DefaultVertexFormat.POSITION_COLOR);
        CORE_SHADERS.put("position_tex", DefaultVertexFormat.POSITION_TEX);
        CORE_SHADERS.put("particle", DefaultVertexFormat.PARTICLE);
        CORE_SHADERS.put("rendertype_entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY);
        CORE_SHADERS.put("rendertype_text", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture;
    private final Map<String, ShaderInstance> shaders = new HashMap<>();

    public GameRenderer(Minecraft minecraft) {
        this.lightTexture = new LightTexture(minecraft.getTextureManager());
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    /** The loaded core shader of that name, or null. */
    public ShaderInstance getShader(String name) {
        return shaders.get(name);
    }

    /** Loads the core shaders from minecraft:shaders/core/; a missing or malformed one throws. */
    public void reloadShaders(ResourceProvider resources) throws IOException {
        Map<String, ShaderInstance> loaded = new HashMap<>();
        for (Map.Entry<String, VertexFormat> entry : CORE_SHADERS.entrySet()) {
            loaded.put(entry.getKey(), new ShaderInstance(resources, ResourceLocation.withDefaultNamespace(entry.getKey()), entry.getValue()));
        }
        shaders.clear();
        shaders.putAll(loaded);
    }

    public static ShaderInstance getPositionShader() {
        return coreShader("position");
    }

    public static ShaderInstance getPositionColorShader() {
        return coreShader("position_color");
    }

    public static ShaderInstance getParticleShader() {
        return coreShader("particle");
    }

    private static ShaderInstance coreShader(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.gameRenderer.getShader(name);
    }
}
