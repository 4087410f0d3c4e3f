// Stand-in for Minecraft's net.minecraft.client.renderer.EffectInstance (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL20;

/**
 * A post-processing program, read from ns:shaders/program/name.json (name given as "ns:name")
 * with its vertex and fragment sources; its samplers and uniforms hold their current values.
 * A missing or malformed file fails construction with an IOException.
 */
public class EffectInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private static EffectInstance lastAppliedEffect;

    private final String name;
    private final String vertexSource;
    private final String fragmentSource;
    private final List<String> samplerNames = new ArrayList<>();
    private final Map<String, Object> samplerMap = new HashMap<>();
    private final List<Uniform> uniforms = new ArrayList<>();
    private final Map<String, Uniform> uniformMap = new HashMap<>();
    private final List<String> attributes = new ArrayList<>();
    private int programId = -1;

    public EffectInstance(ResourceProvider resources, String name) throws IOException {
        this.name = name;
        ResourceLocation jsonLocation = ShaderInstance.programFile(name, "shaders/program/", ".json");
        JsonObject json = ShaderInstance.readJson(resources, jsonLocation);
        try {
            this.vertexSource = ShaderInstance.readSource(resources,
                    ShaderInstance.programFile(json.get("vertex").getAsString(), "shaders/program/", ".vsh"));
            this.fragmentSource = ShaderInstance.readSource(resources,
                    ShaderInstance.programFile(json.get("fragment").getAsString(), "shaders/program/", ".fsh"));
            if (json.has("attributes")) {
                for (JsonElement attribute : json.getAsJsonArray("attributes")) {
                    attributes.add(attribute.getAsString());
                }
            }
            ShaderInstance.readSamplersAndUniforms(json, samplerNames, uniforms);
        } catch (RuntimeException e) {
            throw new IOException("Invalid program definition " + jsonLocation + ": " + e, e);
        }
        for (Uniform uniform : uniforms) {
            uniformMap.put(uniform.getName(), uniform);
        }
    }

    public String getName() {
        return name;
    }

    /** The declared uniform of that name, or null. */
    public Uniform getUniform(String name) {
        return uniformMap.get(name);
    }

    /** The declared uniform, or a stand-in that ignores values when the program lacks it. */
    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = uniformMap.get(name);
        return uniform != null ? uniform : DUMMY_UNIFORM;
    }

    /** What a sampler reads: a GL texture id (Integer), an AbstractTexture or a RenderTarget. */
    public void setSampler(String name, Object texture) {
        samplerMap.put(name, texture);
    }

    /**
     * Makes this the program the next draw uses; with a GL context current it is compiled on first
     * use, made current and given its uniform and sampler values.
     */
    public void apply() {
        lastAppliedEffect = this;
        if (!GlStateManager.hasContext()) {
            return;
        }
        if (programId == -1) {
            programId = ShaderInstance.linkProgram(name, vertexSource, fragmentSource, attributes);
        }
        GL20.glUseProgram(programId);
        ShaderInstance.uploadUniforms(programId, uniforms);
        ShaderInstance.bindSamplers(programId, samplerNames, samplerMap);
    }

    /** The applied program and its float uniforms (matrices aside), as the frame log names a post pass's draw. */
    public static String describeApplied() {
        if (lastAppliedEffect == null) {
            return "applied program";
        }
        StringBuilder sb = new StringBuilder("program " + lastAppliedEffect.name);
        for (Uniform uniform : lastAppliedEffect.uniforms) {
            if (uniform.getType() > Uniform.UT_INT4 && uniform.getType() <= Uniform.UT_FLOAT4) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i <= uniform.getType() - Uniform.UT_FLOAT1; i++) {
                    values.add(String.format(java.util.Locale.ROOT, "%.3f", uniform.getFloatBuffer().get(i)));
                }
                sb.append(", ").append(uniform.getName()).append(" (").append(String.join(", ", values)).append(')');
            }
        }
        return sb.toString();
    }

    public void clear() {
        lastAppliedEffect = null;
        if (GlStateManager.hasContext()) {
            ShaderInstance.unbindSamplers(samplerNames);
            GL20.glUseProgram(0);
        }
    }

    @Override
    public void close() {
        if (lastAppliedEffect == this) {
            lastAppliedEffect = null;
        }
    }

    @Override
    public String toString() {
        return "EffectInstance{" + name + "}";
    }
}
