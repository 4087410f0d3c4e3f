/*
 * Draws particles from 44-byte per-particle records: beginBatch links the program once, sizes one
 * stream VBO and uploads the scene uniforms and textures. Each drawSlice then copies a block of
 * records into that buffer and draws it as instances. The vertex shader turns each record into a
 * camera-facing, rolled quad, and the fragment shader applies lightmap colour, alpha cutoff, fog
 * and optional occlusion against a Distant Horizons depth texture. Calls must run beginBatch, any
 * number of drawSlice, then endBatch. The program, VAO, VBO, uniform locations, index type and
 * saved sampler bindings are static state shared across the batch.
 */
package com.project.explosive.client.particle.fast;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.project.explosive.client.ClientCompat;
import com.project.explosive.client.DistantHorizonsDepthCompat;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;

/**
 * Renders particles as GPU-instanced quads, with rotation, quad assembly and
 * fog done on the GPU. Requires OpenGL 3.3; when that is unavailable or the
 * program fails to link, the vertex path is used instead.
 *
 * <p>Everything VAO-related here must stay balanced within
 * {@code beginBatch}/{@code endBatch}.</p>
 */
final class FastInstancedUploader {

    /** Bytes per instance record: vec3 pos + float size + 4×float uv + 4×ubyte rgba + 2×short light + float roll. */
    static final int INSTANCE_BYTES = 12 + 4 + 16 + 4 + 4 + 4;

    /**
     * Uses no per-vertex attributes: gl_VertexID & 3 picks the corner, and the six instanced
     * attributes advance once per quad. For example, corner (1,-1) with roll 0 and size 0.5 gives
     * offset (0.5,-0.5,0), which CamRot turns into world space. Packed light (240,240) divided by
     * 16 fetches lightmap texel (15,15). Fog shape 0 uses spherical distance; any other value uses
     * the larger of horizontal and vertical distance.
     */
    private static final String VSH = """
            #version 330

            const vec2 CORNERS[4] = vec2[4](
                vec2(1.0, -1.0), vec2(1.0, 1.0), vec2(-1.0, 1.0), vec2(-1.0, -1.0));

            layout(location = 0) in vec3 iPos;
            layout(location = 1) in float iSize;
            layout(location = 2) in vec4 iUv;      // u0, v0, u1, v1
            layout(location = 3) in vec4 iColor;
            layout(location = 4) in ivec2 iLight;
            layout(location = 5) in float iRoll;

            uniform mat4 ModelViewMat;
            uniform mat4 ProjMat;
            uniform mat3 CamRot;
            uniform int FogShape;
            uniform sampler2D Sampler2;

            out float vertexDistance;
            out vec2 texCoord0;
            out vec4 vertexColor;
            out float eyeZ;

            float fog_distance(vec3 pos, int shape) {
                if (shape == 0) {
                    return length(pos);
                }
                float d = length(pos.xz);
                return max(d, abs(pos.y));
            }

            void main() {
                vec2 c = CORNERS[gl_VertexID & 3];
                float cr = cos(iRoll);
                float sr = sin(iRoll);
                vec2 rc = vec2(c.x * cr - c.y * sr, c.x * sr + c.y * cr);
                vec3 world = iPos + CamRot * vec3(rc * iSize, 0.0);
                vec4 viewPos = ModelViewMat * vec4(world, 1.0);
                gl_Position = ProjMat * viewPos;
                eyeZ = -viewPos.z;
                vertexDistance = fog_distance(world, FogShape);
                // Corner-order UVs: c0=(u1,v1) c1=(u1,v0) c2=(u0,v0) c3=(u0,v1)
                int corner = gl_VertexID & 3;
                texCoord0 = vec2(corner <= 1 ? iUv.z : iUv.x,
                                 (corner == 1 || corner == 2) ? iUv.y : iUv.w);
                vertexColor = iColor * texelFetch(Sampler2, iLight / 16, 0);
            }
            """;

    /**
     * Depth is linearised as near*far/(d*(near-far)+far), so d=0 gives near and d approaching 1
     * gives far. A depth of exactly 1.0 means no LOD geometry there and is skipped. Fog blends
     * with smoothstep: with start 10, end 20 and distance 15, the fog weight is 0.5, scaled by the
     * fog colour's alpha.
     */
    private static final String FSH = """
            #version 330

            uniform sampler2D Sampler0;
            uniform sampler2D DhDepthSampler;

            uniform vec4 ColorModulator;
            uniform float FogStart;
            uniform float FogEnd;
            uniform vec4 FogColor;
            uniform vec2 ScreenSize;
            uniform int DhOcclusionEnabled;
            uniform float DhNear;
            uniform float DhFar;

            in float vertexDistance;
            in vec2 texCoord0;
            in vec4 vertexColor;
            in float eyeZ;

            out vec4 fragColor;

            vec4 linear_fog(vec4 inColor, float dist, float fogStart, float fogEnd, vec4 fogColor) {
                if (dist <= fogStart) {
                    return inColor;
                }
                float fogValue = dist < fogEnd ? smoothstep(fogStart, fogEnd, dist) : 1.0;
                return vec4(mix(inColor.rgb, fogColor.rgb, fogValue * fogColor.a), inColor.a);
            }

            void main() {
                // Same DH LOD occlusion as fast_particle.fsh: compare linearised
                // world distances, because DH's depth uses different clip planes.
                // Mirrors only the percentage bias the depth-composite pass
                // applies (see dh_depth_composite.fsh: eyeZ *= 0.985). The
                // composite's 16-ULP NDC bias isn't translated to world units
                // here — no single block value matches at every distance, and
                // a constant block subtraction would over-discard close-range
                // particles. The hardware depth test is authoritative.
                if (DhOcclusionEnabled != 0) {
                    vec2 dhUv = gl_FragCoord.xy / ScreenSize;
                    float dhDepth = texture(DhDepthSampler, dhUv).r;
                    if (dhDepth < 1.0) {
                        float dhEyeZ = (DhNear * DhFar) / (dhDepth * (DhNear - DhFar) + DhFar);
                        if (eyeZ > dhEyeZ * 0.985) {
                            discard;
                        }
                    }
                }

                vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
                if (color.a < 0.1) {
                    discard;
                }
                fragColor = linear_fog(color, vertexDistance, FogStart, FogEnd, FogColor);
            }
            """;

    /**
     * Null until isSupported first queries the context; init also sets it to FALSE after a failed
     * link.
     */
    private static Boolean supported;
    /**
     * -1 until a successful link, and set back to -1 on failure; beginBatch, drawSlice and
     * endBatch all test it.
     */
    private static int program = -1;
    /**
     * Created once in init and reused for every batch.
     */
    private static int vao = -1;
    /**
     * Reallocated to the batch size by glBufferData at each beginBatch and filled per slice.
     */
    private static int vbo = -1;

    /**
     * Uniform locations are read once after a successful link. A location of -1 (a uniform the
     * compiler dropped) makes the matching glUniform call a no-op in GL.
     */
    private static int uModelView;
    private static int uProj;
    private static int uCamRot;
    private static int uFogShape;
    private static int uSampler0;
    private static int uSampler2;
    private static int uColorModulator;
    private static int uFogStart;
    private static int uFogEnd;
    private static int uFogColor;
    private static int uScreenSize;
    private static int uDhSampler;
    private static int uDhEnabled;
    private static int uDhNear;
    private static int uDhFar;
    /**
     * GL type of the shared quad index buffer, recorded in beginBatch and used by every drawSlice
     * of that batch.
     */
    private static int batchIndexType;

    /**
     * Scratch storage reused on every beginBatch so that no matrices or arrays are allocated per
     * frame.
     */
    private static final Matrix3f camRotScratch = new Matrix3f();
    private static final float[] mat4Scratch = new float[16];
    private static final float[] mat3Scratch = new float[9];

    private FastInstancedUploader() {
    }

    /**
     * The first call caches whether the current context reports OpenGL 3.3.
     */
    static boolean isSupported() {
        if (supported == null) {
            try {
                // Any exception from the capability query, such as having no current context,
                // counts as unsupported.
                supported = GL.getCapabilities().OpenGL33;
            } catch (Throwable throwable) {
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }

    private static void init() {
        // Shaders are compiled and attached before linking; only the link status decides success.
        program = GL20.glCreateProgram();
        int vs = compile(GL20.GL_VERTEX_SHADER, VSH);
        int fs = compile(GL20.GL_FRAGMENT_SHADER, FSH);
        GL20.glAttachShader(program, vs);
        GL20.glAttachShader(program, fs);
        GL20.glLinkProgram(program);
        // On link failure (a shader that did not compile included) program is reset to -1, so
        // beginBatch, drawSlice and endBatch all become no-ops and GL state stays balanced.
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            program = -1;
            supported = Boolean.FALSE;
            LogUtils.getLogger().warn("[FastParticles] instanced program link failed, using vertex path: {}", log);
            return;
        }
        // After a good link, the program keeps the compiled code, so the shader objects can be
        // deleted.
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);

        uModelView = GL20.glGetUniformLocation(program, "ModelViewMat");
        uProj = GL20.glGetUniformLocation(program, "ProjMat");
        uCamRot = GL20.glGetUniformLocation(program, "CamRot");
        uFogShape = GL20.glGetUniformLocation(program, "FogShape");
        uSampler0 = GL20.glGetUniformLocation(program, "Sampler0");
        uSampler2 = GL20.glGetUniformLocation(program, "Sampler2");
        uColorModulator = GL20.glGetUniformLocation(program, "ColorModulator");
        uFogStart = GL20.glGetUniformLocation(program, "FogStart");
        uFogEnd = GL20.glGetUniformLocation(program, "FogEnd");
        uFogColor = GL20.glGetUniformLocation(program, "FogColor");
        uScreenSize = GL20.glGetUniformLocation(program, "ScreenSize");
        uDhSampler = GL20.glGetUniformLocation(program, "DhDepthSampler");
        uDhEnabled = GL20.glGetUniformLocation(program, "DhOcclusionEnabled");
        uDhNear = GL20.glGetUniformLocation(program, "DhNear");
        uDhFar = GL20.glGetUniformLocation(program, "DhFar");

        // The VAO and VBO are generated only after a successful link, so the failure path
        // allocates neither.
        vao = GL30.glGenVertexArrays();
        vbo = GL15.glGenBuffers();
    }

    /**
     * Returns the shader id even when compilation fails, so init can attach it and let the link
     * report the failure.
     */
    private static int compile(int type, String src) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, src);
        GL20.glCompileShader(id);
        // A shader that fails to compile fails the link in init(), which then falls back to the
        // vertex path.
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LogUtils.getLogger().warn("[FastParticles] instanced shader: {}", GL20.glGetShaderInfoLog(id));
        }
        return id;
    }

    /**
     * Starts an instanced batch: binds state, uploads scene uniforms and sizes
     * the instance buffer for {@code totalBytes} of records.
     */
    static void beginBatch(long totalBytes, Quaternionf cameraRotation) {
        // All GL calls here require the render thread.
        RenderSystem.assertOnRenderThread();
        // The program is built lazily on the first batch; if the link fails, the batch is skipped.
        if (program == -1) {
            init();
            if (program == -1) {
                return;
            }
        }
        // Drop Blaze3D's cached buffer state before binding our own.
        BufferUploader.reset();

        // The VAO is bound first so that the attribute pointers and element buffer set below are
        // recorded in it.
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        // Allocates the whole batch with no data. Each slice then writes its own range with
        // glBufferSubData, so slices must fit within totalBytes.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, totalBytes, GL15.GL_STREAM_DRAW);
        // Points the attributes at the start of the buffer; drawSlice moves them for each slice.
        setInstancePointers(0);

        // Quad indices from Blaze3D's shared auto-index buffer, bound into our
        // VAO as its element buffer.
        RenderSystem.AutoStorageIndexBuffer indices =
                RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // Ensures the buffer holds at least six indices (one quad) and binds it as the element
        // buffer while our VAO is bound, so the VAO keeps that binding.
        indices.bind(6);
        // The index type depends on the shared buffer's current capacity, so it is read on every
        // batch.
        batchIndexType = indices.type().asGLType;

        // glUniform calls target the program in use, so the program must be bound before the
        // uploads below.
        GL20.glUseProgram(program);
        // The particle atlas goes to unit 0 and the lightmap to unit 2, matching the samplers
        // Blaze3D set for these slots.
        GL20.glUniform1i(uSampler0, 0);
        bindUnit(0, RenderSystem.getShaderTexture(0));
        GL20.glUniform1i(uSampler2, 2);
        bindUnit(2, RenderSystem.getShaderTexture(2));
        // Model-view and projection come from RenderSystem's current state, so the batch matches
        // whatever pose is active.
        Matrix4f mv = RenderSystem.getModelViewMatrix();
        GL20.glUniformMatrix4fv(uModelView, false, mv.get(mat4Scratch));
        GL20.glUniformMatrix4fv(uProj, false, RenderSystem.getProjectionMatrix().get(mat4Scratch));
        // The camera quaternion becomes a 3×3 rotation, which the vertex shader uses to turn
        // camera-plane corner offsets into world offsets facing the viewer.
        camRotScratch.set(cameraRotation);
        GL20.glUniformMatrix3fv(uCamRot, false, camRotScratch.get(mat3Scratch));
        float[] shaderColor = RenderSystem.getShaderColor();
        GL20.glUniform4f(uColorModulator, shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
        GL20.glUniform1f(uFogStart, RenderSystem.getShaderFogStart());
        GL20.glUniform1f(uFogEnd, RenderSystem.getShaderFogEnd());
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(uFogColor, fog[0], fog[1], fog[2], fog[3]);
        GL20.glUniform1i(uFogShape, RenderSystem.getShaderFogShape().getIndex());
        Window window = Minecraft.getInstance().getWindow();
        // The window's width and height divide gl_FragCoord in the fragment shader to form a 0..1
        // UV into the DH depth texture.
        GL20.glUniform2f(uScreenSize, window.getWidth(), window.getHeight());
        // -1 when the LOD renderer is not loaded; a negative id from the compat class also
        // disables occlusion.
        int dhDepthId = ClientCompat.isLodRendererLoaded()
                ? DistantHorizonsDepthCompat.getDepthTextureId() : -1;
        GL20.glUniform1i(uDhEnabled, (dhDepthId >= 0) ? 1 : 0);
        GL20.glUniform1i(uDhSampler, 3);
        // Bind the DH depth texture if available, otherwise Sampler0's texture
        // as a placeholder; with DhOcclusionEnabled=0 it is never sampled.
        bindUnit(3, (dhDepthId >= 0) ? dhDepthId : RenderSystem.getShaderTexture(0));
        // Near and far are uploaded only when occlusion is enabled; otherwise the shader never
        // reads them.
        if (dhDepthId >= 0) {
            GL20.glUniform1f(uDhNear, DistantHorizonsDepthCompat.getNearClipBlocks(1.0f));
            GL20.glUniform1f(uDhFar, DistantHorizonsDepthCompat.getFarClipBlocks());
        }
    }

    /** Per-unit sampler object saved at bind time; 0 = none to restore. */
    private static final int[] savedSamplers = new int[4];

    /** Roles: 0 = particle atlas, 2 = lightmap, 3 = DH depth texture. */
    private static void bindUnit(int unit, int textureId) {
        // Goes through GlStateManager so Blaze3D's cached active unit and bindings stay correct.
        GL13Compat.activeTexture(unit);
        // Binds to the unit made active just above.
        GlStateManager._bindTexture(textureId);
        // Save any sampler object bound to this (active) unit (restored in endBatch)
        // and unbind it so the texture's own parameters apply.
        savedSamplers[unit] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
        // Only a non-zero sampler needs unbinding and later restoring.
        if (savedSamplers[unit] != 0) {
            GL33.glBindSampler(unit, 0);
        }
    }

    /**
     * Rebinds each saved sampler and clears its slot, so the next batch starts with nothing to
     * restore.
     */
    private static void restoreSamplers() {
        for (int unit = 0; unit < savedSamplers.length; unit++) {
            if (savedSamplers[unit] != 0) {
                GL33.glBindSampler(unit, savedSamplers[unit]);
                savedSamplers[unit] = 0;
            }
        }
    }

    /**
     * Record layout with stride 44: position at byte 0, size at 12, UVs at 16, RGBA bytes at 32
     * normalised to 0..1, light at 36, roll at 40. A divisor of 1 advances each attribute once per
     * instance. For example, offset 4400 makes instance 0 read record 100.
     */
    private static void setInstancePointers(long byteOffset) {
        final int s = INSTANCE_BYTES;
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, s, byteOffset);
        GL33.glVertexAttribDivisor(0, 1);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 1, GL11.GL_FLOAT, false, s, byteOffset + 12);
        GL33.glVertexAttribDivisor(1, 1);
        GL20.glEnableVertexAttribArray(2);
        GL20.glVertexAttribPointer(2, 4, GL11.GL_FLOAT, false, s, byteOffset + 16);
        GL33.glVertexAttribDivisor(2, 1);
        GL20.glEnableVertexAttribArray(3);
        GL20.glVertexAttribPointer(3, 4, GL11.GL_UNSIGNED_BYTE, true, s, byteOffset + 32);
        GL33.glVertexAttribDivisor(3, 1);
        GL20.glEnableVertexAttribArray(4);
        // The integer pointer keeps the light shorts as integers for the shader's ivec2, rather
        // than converting them to floats.
        GL30.glVertexAttribIPointer(4, 2, GL11.GL_SHORT, s, byteOffset + 36);
        GL33.glVertexAttribDivisor(4, 1);
        GL20.glEnableVertexAttribArray(5);
        GL20.glVertexAttribPointer(5, 1, GL11.GL_FLOAT, false, s, byteOffset + 40);
        GL33.glVertexAttribDivisor(5, 1);
    }

    /** Uploads one finished slice and issues its draw. */
    static void drawSlice(ByteBuffer sliceData, long byteOffset, int instanceCount) {
        // Does nothing when the program is unavailable, matching the early return in beginBatch.
        if (program == -1) {
            return;
        }
        // Writes the slice into the range reserved for it in the buffer allocated by beginBatch.
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, byteOffset, sliceData);
        // The instanced draw always starts at instance 0, so the attributes are moved to make this
        // slice's first record instance 0.
        setInstancePointers(byteOffset);
        // Six indices form the two triangles of one quad, drawn once for each of instanceCount
        // records.
        GL31.glDrawElementsInstanced(GL11.GL_TRIANGLES, 6, batchIndexType, 0L, instanceCount);
    }

    static void endBatch() {
        if (program == -1) {
            return;
        }
        // Samplers are restored while the texture units still hold this batch's bindings.
        restoreSamplers();
        GL20.glUseProgram(0);
        // Reset the divisors and attribute arrays set up in beginBatch.
        for (int i = 0; i < 6; i++) {
            // These resets run while our VAO is still bound, so they change only its state.
            GL33.glVertexAttribDivisor(i, 0);
            GL20.glDisableVertexAttribArray(i);
        }
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // Leave texture unit 0 active.
        GL13Compat.activeTexture(0);
        // Clears Blaze3D's cached buffer state again, because this batch changed the VAO and
        // buffer bindings without it.
        BufferUploader.reset();
    }

    /** Activates texture unit {@code unit} through {@link GlStateManager}. */
    private static final class GL13Compat {
        /**
         * Offsets from GL_TEXTURE0, so unit 3 becomes GL_TEXTURE0 + 3, and goes through
         * GlStateManager so its cached active unit stays in step.
         */
        static void activeTexture(int unit) {
            GlStateManager._activeTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0 + unit);
        }
    }
}
