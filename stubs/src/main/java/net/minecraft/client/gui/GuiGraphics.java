// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Draws GUI rectangles, text and textured quads in scaled GUI pixels through its pose. Each call
 * is drawn right away.
 */
public class GuiGraphics {
    /** Full block and sky light, so GUI text is never darkened. */
    private static final int FULL_BRIGHT = 0xF000F0;

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    /** Draws whatever is still batched. */
    public void flush() {
        bufferSource.endBatch();
    }

    /** A solid rectangle between the corners (either order), colour 0xAARRGGBB. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    /** A rectangle shading from colorFrom at the top to colorTo at the bottom. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        BufferUploader.note("  fill (" + minX + ", " + minY + ")-(" + maxX + ", " + maxY + ") "
                + (colorFrom == colorTo ? String.format("#%08X", colorFrom) : String.format("#%08X to #%08X", colorFrom, colorTo)));
        Matrix4f matrix = pose.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.gui());
        consumer.addVertex(matrix, minX, minY, 0.0F).setColor(colorFrom);
        consumer.addVertex(matrix, minX, maxY, 0.0F).setColor(colorTo);
        consumer.addVertex(matrix, maxX, maxY, 0.0F).setColor(colorTo);
        consumer.addVertex(matrix, maxX, minY, 0.0F).setColor(colorFrom);
        flush();
    }

    /** Draws the text; returns the x after it. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        BufferUploader.note("  text \"" + text + "\" at (" + x + ", " + y + ") " + String.format("#%08X", color));
        int end = font.drawInBatch(text, x, y, color, dropShadow, pose.last().pose(), bufferSource, FULL_BRIGHT);
        flush();
        return end;
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    /**
     * Draws the region (uOffset, vOffset, uWidth x vHeight texels) of a textureWidth x
     * textureHeight texture into the rectangle at x, y of width x height.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferUploader.note("  blit " + texture + " at (" + x + ", " + y + ") size " + width + "x" + height);
        float u0 = uOffset / textureWidth;
        float u1 = (uOffset + uWidth) / textureWidth;
        float v0 = vOffset / textureHeight;
        float v1 = (vOffset + vHeight) / textureHeight;
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(() -> minecraft.gameRenderer.getShader("position_tex"));
        Matrix4f matrix = pose.last().pose();
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        builder.addVertex(matrix, x, y, 0.0F).setUv(u0, v0);
        builder.addVertex(matrix, x, y + height, 0.0F).setUv(u0, v1);
        builder.addVertex(matrix, x + width, y + height, 0.0F).setUv(u1, v1);
        builder.addVertex(matrix, x + width, y, 0.0F).setUv(u1, v0);
        MeshData mesh = builder.build();
        BufferUploader.drawWithShader(mesh);
    }
}
