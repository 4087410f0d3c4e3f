// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * A kind of batched geometry: its vertex format and mode, and the render state it is drawn with
 * (core shader, texture, blending, culling, light map).
 */
public class RenderType {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> TEXT = new HashMap<>();
    private static final RenderType GUI = new RenderType("gui", DefaultVertexFormat.POSITION_COLOR,
            null, "position_color", true, true, false);

    private final String name;
    private final VertexFormat format;
    private final ResourceLocation texture;
    private final String shaderName;
    private final boolean translucent;
    private final boolean cull;
    private final boolean lightmap;

    private RenderType(String name, VertexFormat format, ResourceLocation texture, String shaderName,
                       boolean translucent, boolean cull, boolean lightmap) {
        this.name = name;
        this.format = format;
        this.texture = texture;
        this.shaderName = shaderName;
        this.translucent = translucent;
        this.cull = cull;
        this.lightmap = lightmap;
    }

    /** Entity model geometry with the texture, alpha-cut, both faces drawn. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> new RenderType("entity_cutout_no_cull",
                DefaultVertexFormat.NEW_ENTITY, t, "rendertype_entity_cutout_no_cull", false, false, true));
    }

    /** Flat coloured GUI quads. */
    public static RenderType gui() {
        return GUI;
    }

    /** Font glyphs from the font texture. */
    public static RenderType text(ResourceLocation fontTexture) {
        return TEXT.computeIfAbsent(fontTexture, t -> new RenderType("text",
                DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, t, "rendertype_text", true, true, true));
    }

    public VertexFormat format() {
        return format;
    }

    /**
     * Fixed to quads here, while Minecraft's RenderType returns the mode it was built with; that
     * is quads for each of the three types made here.
     */
    public VertexFormat.Mode mode() {
        return VertexFormat.Mode.QUADS;
    }

    /**
     * Sets only shader, texture, blending, culling and light map; Minecraft's also sets depth
     * test, write mask, layering and output target, which here stay as they were.
     */
    public void setupRenderState() {
        Minecraft minecraft = Minecraft.getInstance();
        RenderSystem.setShader(() -> minecraft.gameRenderer.getShader(shaderName));
        if (texture != null) {
            RenderSystem.setShaderTexture(0, texture);
        }
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            RenderSystem.disableBlend();
        }
        if (!cull) {
            RenderSystem.disableCull();
        }
        if (lightmap) {
            minecraft.gameRenderer.lightTexture().turnOnLightLayer();
        }
    }

    public void clearRenderState() {
        if (translucent) {
            RenderSystem.disableBlend();
        }
        if (!cull) {
            RenderSystem.enableCull();
        }
        if (lightmap) {
            Minecraft.getInstance().gameRenderer.lightTexture().turnOffLightLayer();
        }
    }

    /** Draws one finished batch of this type. */
    public void draw(MeshData mesh) {
        setupRenderState();
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
