// Stand-in for Minecraft's net.minecraft.client.renderer.PostPass (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** One step of a post chain: a program drawn over a full-screen quad from one target into another. */
public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    public final RenderTarget inTarget;
    public final RenderTarget outTarget;
    private final List<String> auxNames = new ArrayList<>();
    private final List<Object> auxAssets = new ArrayList<>();
    private final List<int[]> auxSizes = new ArrayList<>();
    private Matrix4f shaderOrthoMatrix = new Matrix4f();

    /**
     * useLinearFilter is ignored in this stub, unlike Minecraft, which keeps it as the filter mode
     * the chain applies before this pass runs.
     */
    public PostPass(ResourceProvider resources, String name, RenderTarget inTarget, RenderTarget outTarget,
                    boolean useLinearFilter) throws IOException {
        this.effect = new EffectInstance(resources, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    /** An extra sampler input: a RenderTarget, a texture, or a depth-texture supplier, with its size. */
    public void addAuxAsset(String samplerName, Object asset, int width, int height) {
        auxNames.add(samplerName);
        auxAssets.add(asset);
        auxSizes.add(new int[] {width, height});
    }

    public void setOrthoMatrix(Matrix4f matrix) {
        this.shaderOrthoMatrix = matrix;
    }

    /** Sets the pass uniforms and samplers and draws the full-screen quad into the output target. */
    public void process(float time) {
        effect.setSampler("DiffuseSampler", inTarget);
        for (int i = 0; i < auxAssets.size(); i++) {
            effect.setSampler(auxNames.get(i), auxAssets.get(i));
            effect.safeGetUniform("AuxSize" + i).set((float) auxSizes.get(i)[0], (float) auxSizes.get(i)[1]);
        }
        Uniform proj = effect.getUniform("ProjMat");
        if (proj != null) {
            proj.set(shaderOrthoMatrix);
        }
        effect.safeGetUniform("InSize").set((float) inTarget.width, (float) inTarget.height);
        effect.safeGetUniform("OutSize").set((float) outTarget.width, (float) outTarget.height);
        effect.safeGetUniform("Time").set(time);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            Window window = minecraft.getWindow();
            effect.safeGetUniform("ScreenSize").set((float) window.getWidth(), (float) window.getHeight());
        }
        effect.apply();
        // Unlike Minecraft, the stub neither sets the viewport to the output size nor clears the
        // output target before drawing, and unbinds no target afterwards.
        outTarget.bindWrite(false);
        RenderSystem.depthFunc(GL11.GL_ALWAYS);
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        builder.addVertex(0.0F, 0.0F, 500.0F);
        builder.addVertex((float) outTarget.width, 0.0F, 500.0F);
        builder.addVertex((float) outTarget.width, (float) outTarget.height, 500.0F);
        builder.addVertex(0.0F, (float) outTarget.height, 500.0F);
        MeshData mesh = builder.build();
        BufferUploader.draw(mesh);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        effect.clear();
    }

    public EffectInstance getEffect() {
        return effect;
    }

    public String getName() {
        return effect.getName();
    }

    @Override
    public void close() {
        effect.close();
    }
}
