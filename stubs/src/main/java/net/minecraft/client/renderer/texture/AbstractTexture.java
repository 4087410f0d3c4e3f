// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * A texture image held as ARGB pixels. Its GL texture is created and filled the first time its
 * id is asked for (which needs a current GL context).
 */
public abstract class AbstractTexture {
    protected int id = -1;
    protected boolean blur;
    protected int width;
    protected int height;
    /** Row-major 0xAARRGGBB pixels, width * height of them. */
    protected int[] pixels = new int[0];

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        if (id != -1 && GlStateManager.hasContext()) {
            GlStateManager._bindTexture(id);
            applyFilter();
        }
    }

    /** The GL texture name, created and uploaded on first use. */
    public int getId() {
        if (id == -1) {
            id = GL11.glGenTextures();
            upload();
        }
        return id;
    }

    /** Sends the pixels to the GL texture again (after they changed); nothing before it exists. */
    public void upload() {
        if (id == -1 || !GlStateManager.hasContext()) {
            return;
        }
        GlStateManager._bindTexture(id);
        ByteBuffer data = ByteBuffer.allocateDirect(Math.max(1, pixels.length) * 4).order(ByteOrder.nativeOrder());
        for (int argb : pixels) {
            data.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        }
        data.flip();
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, Math.max(1, width), Math.max(1, height), 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels.length == 0 ? null : data);
        // No mip levels are made, so the image is limited to level 0.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        applyFilter();
    }

    private void applyFilter() {
        int filter = blur ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
    }

    /** Reads a PNG resource; a missing or unreadable one throws. */
    static BufferedImage readImage(ResourceProvider resources, ResourceLocation location) throws IOException {
        Resource resource = resources.getResource(location)
                .orElseThrow(() -> new FileNotFoundException(location.toString()));
        try (InputStream in = resource.open()) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("Not a readable image: " + location);
            }
            return image;
        }
    }

    /** Makes this texture hold the image's pixels. */
    protected void setImage(BufferedImage image) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pixels = image.getRGB(0, 0, width, height, null, 0, width);
    }
}
