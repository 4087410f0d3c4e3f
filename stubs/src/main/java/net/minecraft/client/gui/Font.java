// Stand-in for Minecraft's net.minecraft.client.gui.Font (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * The stand-in's font: a monospaced bitmap font of 8x8 cells in a 16x16 grid (the ASCII font
 * texture), each character advancing 6 pixels; "§x" formatting codes take no space.
 */
public class Font {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/font/ascii.png");
    private static final int ADVANCE = 6;

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§' && i + 1 < text.length()) {
                i++;
            } else {
                width += ADVANCE;
            }
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /**
     * Emits one textured quad per visible character (a darker copy one pixel down-right first
     * when shadowed) and returns the x after the text.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, int packedLight) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        VertexConsumer consumer = buffers.getBuffer(RenderType.text(TEXTURE));
        if (dropShadow) {
            int shadow = argb & 0xFF000000 | (argb >> 2 & 0x3F3F3F);
            drawGlyphs(consumer, text, x + 1.0F, y + 1.0F, shadow, pose, packedLight);
        }
        return (int) drawGlyphs(consumer, text, x, y, argb, pose, packedLight) + (dropShadow ? 1 : 0);
    }

    private float drawGlyphs(VertexConsumer consumer, String text, float x, float y, int argb, Matrix4f pose, int light) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (c != ' ') {
                int cell = c < 256 ? c : '?';
                float u0 = (cell % 16) / 16.0F;
                float v0 = (cell / 16) / 16.0F;
                float u1 = u0 + 1.0F / 16.0F;
                float v1 = v0 + 1.0F / 16.0F;
                consumer.addVertex(pose, x, y, 0.0F).setColor(argb).setUv(u0, v0).setLight(light);
                consumer.addVertex(pose, x, y + 8.0F, 0.0F).setColor(argb).setUv(u0, v1).setLight(light);
                consumer.addVertex(pose, x + 8.0F, y + 8.0F, 0.0F).setColor(argb).setUv(u1, v1).setLight(light);
                consumer.addVertex(pose, x + 8.0F, y, 0.0F).setColor(argb).setUv(u1, v0).setLight(light);
            }
            x += ADVANCE;
        }
        return x;
    }
}
