// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;

/**
 * A post-processing chain read from a post JSON: named render targets and the passes drawn
 * between them, "minecraft:main" being the screen target. Targets without an explicit size follow
 * the screen size through resize.
 */
public class PostChain implements AutoCloseable {
    private static final String MAIN_RENDER_TARGET = "minecraft:main";

    private final RenderTarget screenTarget;
    private final ResourceProvider resources;
    private final TextureManager textureManager;
    private final List<PostPass> passes = new ArrayList<>();
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();
    private final List<RenderTarget> fullSizedTargets = new ArrayList<>();
    private Matrix4f shaderOrthoMatrix;
    private int screenWidth;
    private int screenHeight;
    private float time;
    private float lastStamp;

    public PostChain(TextureManager textureManager, ResourceProvider resources, RenderTarget screenTarget,
                     ResourceLocation location) throws IOException {
        this.resources = resources;
        this.textureManager = textureManager;
        this.screenTarget = screenTarget;
        this.screenWidth = screenTarget.viewWidth;
        this.screenHeight = screenTarget.viewHeight;
        updateOrthoMatrix();
        JsonObject json = ShaderInstance.readJson(resources, location);
        try {
            if (json.has("targets")) {
                for (JsonElement target : json.getAsJsonArray("targets")) {
                    parseTarget(target);
                }
            }
            if (json.has("passes")) {
                for (JsonElement pass : json.getAsJsonArray("passes")) {
                    parsePass(pass.getAsJsonObject());
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid post chain " + location + ": " + e, e);
        }
        for (PostPass pass : passes) {
            pass.setOrthoMatrix(shaderOrthoMatrix);
        }
    }

    private void parseTarget(JsonElement element) {
        if (element.isJsonPrimitive()) {
            addTempTarget(element.getAsString(), screenWidth, screenHeight, true);
        } else {
            JsonObject object = element.getAsJsonObject();
            String targetName = object.get("name").getAsString();
            boolean sized = object.has("width") || object.has("height");
            int width = object.has("width") ? object.get("width").getAsInt() : screenWidth;
            int height = object.has("height") ? object.get("height").getAsInt() : screenHeight;
            // A target counts as full-sized here only when its JSON gives neither width nor
            // height, unlike Minecraft, which marks a target full-sized when its size equals the
            // screen size, so that an explicit size matching the screen also follows resizes
            // there.
            addTempTarget(targetName, width, height, !sized);
        }
    }

    private void addTempTarget(String targetName, int width, int height, boolean fullSized) {
        if (customRenderTargets.containsKey(targetName)) {
            throw new IllegalArgumentException("Render target " + targetName + " is already defined");
        }
        RenderTarget target = new RenderTarget(width, height, true);
        customRenderTargets.put(targetName, target);
        if (fullSized) {
            fullSizedTargets.add(target);
        }
    }

    private void parsePass(JsonObject json) throws IOException {
        String program = json.get("name").getAsString();
        RenderTarget in = getRenderTarget(json.get("intarget").getAsString());
        RenderTarget out = getRenderTarget(json.get("outtarget").getAsString());
        if (in == null) {
            throw new IOException("Input target '" + json.get("intarget").getAsString() + "' does not exist");
        }
        if (out == null) {
            throw new IOException("Output target '" + json.get("outtarget").getAsString() + "' does not exist");
        }
        boolean linear = json.has("use_linear_filter") && json.get("use_linear_filter").getAsBoolean();
        PostPass pass = new PostPass(resources, program, in, out, linear);
        passes.add(pass);
        if (json.has("auxtargets")) {
            // An aux entry's bilinear flag is never read in this stub, unlike Minecraft, which
            // sets the aux texture's filter to linear or nearest from it.
            for (JsonElement element : json.getAsJsonArray("auxtargets")) {
                JsonObject aux = element.getAsJsonObject();
                String samplerName = aux.get("name").getAsString();
                String id = aux.get("id").getAsString();
                boolean depth = id.endsWith(":depth");
                String targetName = depth ? id.substring(0, id.lastIndexOf(':')) : id;
                RenderTarget target = getRenderTarget(targetName);
                if (target != null) {
                    Object asset = depth ? (IntSupplier) target::getDepthTextureId : target;
                    pass.addAuxAsset(samplerName, asset, target.width, target.height);
                } else {
                    ResourceLocation texture = ResourceLocation.parse(id);
                    ResourceLocation file = ResourceLocation.fromNamespaceAndPath(texture.getNamespace(),
                            "textures/effect/" + texture.getPath() + ".png");
                    if (resources.getResource(file).isEmpty()) {
                        throw new IOException("Render target or texture '" + id + "' does not exist");
                    }
                    int width = aux.get("width").getAsInt();
                    int height = aux.get("height").getAsInt();
                    pass.addAuxAsset(samplerName, textureManager.getTexture(file), width, height);
                }
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniformJson = element.getAsJsonObject();
                String uniformName = uniformJson.get("name").getAsString();
                Uniform uniform = pass.getEffect().getUniform(uniformName);
                if (uniform == null) {
                    throw new IOException("Uniform '" + uniformName + "' does not exist");
                }
                float[] values = new float[uniformJson.getAsJsonArray("values").size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = uniformJson.getAsJsonArray("values").get(i).getAsFloat();
                }
                uniform.set(values);
            }
        }
    }

    private RenderTarget getRenderTarget(String targetName) {
        if (targetName == null) {
            return null;
        }
        return MAIN_RENDER_TARGET.equals(targetName) ? screenTarget : customRenderTargets.get(targetName);
    }

    private void updateOrthoMatrix() {
        shaderOrthoMatrix = new Matrix4f().setOrtho(0.0F, screenTarget.width, 0.0F, screenTarget.height, 0.1F, 1000.0F);
    }

    public void resize(int width, int height) {
        this.screenWidth = screenTarget.width;
        this.screenHeight = screenTarget.height;
        updateOrthoMatrix();
        for (PostPass pass : passes) {
            pass.setOrthoMatrix(shaderOrthoMatrix);
        }
        for (RenderTarget target : fullSizedTargets) {
            target.resize(width, height);
        }
    }

    /** Advances the chain's clock (in ticks, wrapping every 20) and runs every pass in order. */
    public void process(float partialTick) {
        if (partialTick < lastStamp) {
            time += 1.0F - lastStamp;
            time += partialTick;
        } else {
            time += partialTick - lastStamp;
        }
        lastStamp = partialTick;
        while (time > 20.0F) {
            time -= 20.0F;
        }
        // The passes run without any filter-mode switching, unlike Minecraft, which sets the
        // filter mode each pass asks for before running it and sets nearest again after the last
        // pass.
        for (PostPass pass : passes) {
            pass.process(time / 20.0F);
        }
    }

    @Override
    public void close() {
        for (RenderTarget target : customRenderTargets.values()) {
            target.destroyBuffers();
        }
        for (PostPass pass : passes) {
            pass.close();
        }
        passes.clear();
    }
}
