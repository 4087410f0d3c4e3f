// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * A core shader program, read from ns:shaders/core/name.json with its vertex and fragment
 * sources (#moj_import lines resolved from shaders/include/): the samplers and uniforms it
 * declares, holding their current values. A missing or malformed file fails construction with an
 * IOException. With a GL context current, apply() compiles the program on first use, makes it
 * current and uploads its uniforms and samplers.
 */
public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;
    private final String vertexSource;
    private final String fragmentSource;
    private final List<String> samplerNames = new ArrayList<>();
    private final Map<String, Object> samplerMap = new HashMap<>();
    private final List<Uniform> uniforms = new ArrayList<>();
    private final Map<String, Uniform> uniformMap = new HashMap<>();
    private int programId = -1;

    public final Uniform MODEL_VIEW_MATRIX;
    public final Uniform PROJECTION_MATRIX;
    public final Uniform COLOR_MODULATOR;
    public final Uniform FOG_START;
    public final Uniform FOG_END;
    public final Uniform FOG_COLOR;
    public final Uniform FOG_SHAPE;
    public final Uniform SCREEN_SIZE;

    public ShaderInstance(ResourceProvider resources, ResourceLocation location, VertexFormat vertexFormat) throws IOException {
        this.name = ResourceLocation.DEFAULT_NAMESPACE.equals(location.getNamespace()) ? location.getPath() : location.toString();
        this.vertexFormat = vertexFormat;
        ResourceLocation jsonLocation = ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json");
        JsonObject json = readJson(resources, jsonLocation);
        try {
            this.vertexSource = readSource(resources, programFile(json.get("vertex").getAsString(), "shaders/core/", ".vsh"));
            this.fragmentSource = readSource(resources, programFile(json.get("fragment").getAsString(), "shaders/core/", ".fsh"));
            readSamplersAndUniforms(json, samplerNames, uniforms);
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader definition " + jsonLocation + ": " + e, e);
        }
        for (Uniform uniform : uniforms) {
            uniformMap.put(uniform.getName(), uniform);
        }
        this.MODEL_VIEW_MATRIX = getUniform("ModelViewMat");
        this.PROJECTION_MATRIX = getUniform("ProjMat");
        this.COLOR_MODULATOR = getUniform("ColorModulator");
        this.FOG_START = getUniform("FogStart");
        this.FOG_END = getUniform("FogEnd");
        this.FOG_COLOR = getUniform("FogColor");
        this.FOG_SHAPE = getUniform("FogShape");
        this.SCREEN_SIZE = getUniform("ScreenSize");
    }

    public String getName() {
        return name;
    }

    /** The declared uniform of that name, or null. */
    public Uniform getUniform(String name) {
        return uniformMap.get(name);
    }

    /** What a sampler reads: a GL texture id (Integer), an AbstractTexture or a RenderTarget. */
    public void setSampler(String name, Object texture) {
        samplerMap.put(name, texture);
    }

    /**
     * Fills the standard uniforms from the render state before a draw: shader textures into
     * Sampler0..11, the matrices, colour modulator, fog and screen size.
     */
    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        // Minecraft's version also fills the texture matrix, game time and line width uniforms;
        // this one sets only the samplers and the uniforms listed here, so those keep their JSON
        // defaults.
        for (int i = 0; i < 12; i++) {
            setSampler("Sampler" + i, RenderSystem.getShaderTextureObject(i));
        }
        if (MODEL_VIEW_MATRIX != null) MODEL_VIEW_MATRIX.set(modelView);
        if (PROJECTION_MATRIX != null) PROJECTION_MATRIX.set(projection);
        if (COLOR_MODULATOR != null) COLOR_MODULATOR.set(RenderSystem.getShaderColor());
        if (FOG_START != null) FOG_START.set(RenderSystem.getShaderFogStart());
        if (FOG_END != null) FOG_END.set(RenderSystem.getShaderFogEnd());
        if (FOG_COLOR != null) FOG_COLOR.set(RenderSystem.getShaderFogColor());
        if (FOG_SHAPE != null) FOG_SHAPE.set(RenderSystem.getShaderFogShape().getIndex());
        if (SCREEN_SIZE != null && window != null) SCREEN_SIZE.set((float) window.getWidth(), (float) window.getHeight());
    }

    /** Makes this the current GL program with its uniform and sampler values (when a context is current). */
    public void apply() {
        if (!GlStateManager.hasContext()) {
            return;
        }
        // Minecraft's ShaderInstance compiles and links in its constructor, so a bad program fails
        // there; here linking waits for the first apply with a GL context, and compile or link
        // errors appear then as an IllegalStateException.
        if (programId == -1) {
            programId = linkProgram(name, vertexSource, fragmentSource, vertexFormat.getElementAttributeNames());
        }
        GL20.glUseProgram(programId);
        uploadUniforms(programId, uniforms);
        bindSamplers(programId, samplerNames, samplerMap);
    }

    /** Leaves the program and unbinds its sampler textures. */
    public void clear() {
        if (!GlStateManager.hasContext()) {
            return;
        }
        unbindSamplers(samplerNames);
        GL20.glUseProgram(0);
    }

    @Override
    public String toString() {
        return "ShaderInstance{" + name + "}";
    }

    // Shared with EffectInstance: compiling and feeding GL programs.

    static int linkProgram(String name, String vertexSource, String fragmentSource, List<String> attributes) {
        int vertex = compileShader(name, GL20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compileShader(name, GL20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        for (int i = 0; i < attributes.size(); i++) {
            GL20.glBindAttribLocation(program, i, attributes.get(i));
        }
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IllegalStateException("Error linking shader program " + name + ": " + log);
        }
        return program;
    }

    private static int compileShader(String name, int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Couldn't compile " + (type == GL20.GL_VERTEX_SHADER ? "vertex" : "fragment")
                    + " shader of " + name + ": " + log);
        }
        return shader;
    }

    static void uploadUniforms(int program, List<Uniform> uniforms) {
        for (Uniform uniform : uniforms) {
            int location = GL20.glGetUniformLocation(program, uniform.getName());
            if (location < 0) {
                continue;
            }
            int type = uniform.getType();
            if (type <= Uniform.UT_INT4) {
                int[] values = uniform.getIntBuffer().array();
                switch (type - Uniform.UT_INT1) {
                    case 0 -> GL20.glUniform1iv(location, values);
                    case 1 -> GL20.glUniform2iv(location, values);
                    case 2 -> GL20.glUniform3iv(location, values);
                    default -> GL20.glUniform4iv(location, values);
                }
            } else if (type <= Uniform.UT_FLOAT4) {
                float[] values = uniform.getFloatBuffer().array();
                switch (type - Uniform.UT_FLOAT1) {
                    case 0 -> GL20.glUniform1fv(location, values);
                    case 1 -> GL20.glUniform2fv(location, values);
                    case 2 -> GL20.glUniform3fv(location, values);
                    default -> GL20.glUniform4fv(location, values);
                }
            } else if (type == Uniform.UT_MAT2) {
                GL20.glUniformMatrix2fv(location, false, uniform.getFloatBuffer().array());
            } else if (type == Uniform.UT_MAT3) {
                GL20.glUniformMatrix3fv(location, false, uniform.getFloatBuffer().array());
            } else {
                GL20.glUniformMatrix4fv(location, false, uniform.getFloatBuffer().array());
            }
        }
    }

    /** Binds each set sampler to its own texture unit, numbered in declaration order. */
    static void bindSamplers(int program, List<String> samplerNames, Map<String, Object> samplerMap) {
        for (int unit = 0; unit < samplerNames.size(); unit++) {
            Object texture = samplerMap.get(samplerNames.get(unit));
            if (texture == null) {
                continue;
            }
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(textureId(texture));
            int location = GL20.glGetUniformLocation(program, samplerNames.get(unit));
            if (location >= 0) {
                GL20.glUniform1i(location, unit);
            }
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
    }

    static void unbindSamplers(List<String> samplerNames) {
        for (int unit = 0; unit < samplerNames.size(); unit++) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(0);
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
    }

    private static int textureId(Object texture) {
        if (texture instanceof Integer id) {
            return id;
        }
        if (texture instanceof AbstractTexture abstractTexture) {
            return abstractTexture.getId();
        }
        if (texture instanceof RenderTarget target) {
            return target.getColorTextureId();
        }
        if (texture instanceof IntSupplier supplier) {
            return supplier.getAsInt();
        }
        throw new IllegalArgumentException("Not a texture: " + texture);
    }

    // Shared with EffectInstance: reading program definitions.

    static JsonObject readJson(ResourceProvider resources, ResourceLocation location) throws IOException {
        try (Reader reader = new InputStreamReader(open(resources, location), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("Invalid JSON in " + location + ": " + e.getMessage(), e);
        }
    }

    static String readText(ResourceProvider resources, ResourceLocation location) throws IOException {
        try (InputStream in = open(resources, location)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A shader source with each "#moj_import <file>" replaced by ns:shaders/include/file and each
     * "#moj_import "file"" by the file beside the source; a missing include throws.
     */
    static String readSource(ResourceProvider resources, ResourceLocation location) throws IOException {
        StringBuilder out = new StringBuilder();
        // Each #moj_import is inlined every time it appears, nested ones included, and no #line
        // markers are added; Minecraft's preprocessor inlines a given file only once per program.
        for (String line : readText(resources, location).split("\\R", -1)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("#moj_import")) {
                String target = trimmed.substring("#moj_import".length()).trim();
                if (target.length() < 2) {
                    throw new IOException("Invalid #moj_import in " + location + ": " + line);
                }
                String file = target.substring(1, target.length() - 1);
                ResourceLocation include;
                if (target.startsWith("<")) {
                    ResourceLocation id = ResourceLocation.parse(file);
                    include = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/include/" + id.getPath());
                } else {
                    String path = location.getPath();
                    include = ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                            path.substring(0, path.lastIndexOf('/') + 1) + file);
                }
                out.append(readSource(resources, include)).append('\n');
            } else {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private static InputStream open(ResourceProvider resources, ResourceLocation location) throws IOException {
        Resource resource = resources.getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        return resource.open();
    }

    /** "ns:name" (or "name" in minecraft) to ns:dir + name + extension. */
    static ResourceLocation programFile(String programName, String directory, String extension) {
        ResourceLocation program = ResourceLocation.parse(programName);
        return ResourceLocation.fromNamespaceAndPath(program.getNamespace(), directory + program.getPath() + extension);
    }

    /** Reads the "samplers" names and "uniforms" definitions (name, type, count, values). */
    static void readSamplersAndUniforms(JsonObject json, List<String> samplerNames, List<Uniform> uniforms) throws IOException {
        if (json.has("samplers")) {
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                samplerNames.add(sampler.getAsJsonObject().get("name").getAsString());
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                uniforms.add(parseUniform(element.getAsJsonObject()));
            }
        }
    }

    private static Uniform parseUniform(JsonObject json) throws IOException {
        String name = json.get("name").getAsString();
        String typeName = json.get("type").getAsString();
        int count = json.get("count").getAsInt();
        int type = Uniform.getTypeFromString(typeName, count);
        if (type < 0) {
            throw new IOException("Uniform " + name + " has unknown type " + typeName);
        }
        JsonArray values = json.getAsJsonArray("values");
        if (values.size() != count && values.size() > 1) {
            throw new IOException("Uniform " + name + ": invalid amount of values specified (expected " + count
                    + ", found " + values.size() + ")");
        }
        float[] floats = new float[count];
        for (int i = 0; i < count; i++) {
            floats[i] = values.get(values.size() == 1 ? 0 : i).getAsFloat();
        }
        Uniform uniform = new Uniform(name, type, count);
        if (type <= Uniform.UT_INT4) {
            for (int i = 0; i < count; i++) {
                uniform.getIntBuffer().put(i, (int) floats[i]);
            }
        } else {
            uniform.set(floats);
        }
        return uniform;
    }
}
