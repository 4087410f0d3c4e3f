// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out a vertex consumer per render type; the geometry is drawn when the batch ends. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate() {
        return new BufferSource();
    }

    /** Collects one builder per render type and draws them, in first-use order, on endBatch. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return startedBuilders.computeIfAbsent(renderType,
                    type -> Tesselator.getInstance().begin(type.mode(), type.format()));
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(startedBuilders.keySet())) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (builder != null) {
                MeshData mesh = builder.build();
                if (mesh != null) {
                    renderType.draw(mesh);
                }
            }
        }
    }
}
