// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws blocks outside the world (e.g. carried by an entity). The stand-in has no block models:
 * a non-air block is drawn as a full unit cube textured with the block-atlas sprite named after
 * the block (ns:block/name; the missing sprite when the atlas has none). A block with a colour
 * handler is tinted on every face (tint index 0, as the tinted blocks' models have it), asked
 * with no level and no position, as for a block drawn outside the world.
 */
public class BlockRenderDispatcher {
    /** Per face: normal, then the four corners counter-clockwise seen from outside, as a model cube has them. */
    private static final int[][] FACES = ModelPart.Cube.FACES;

    private final TextureAtlas blockAtlas;
    private final Map<Block, BlockColor> blockColors;

    public BlockRenderDispatcher(TextureAtlas blockAtlas, Map<Block, BlockColor> blockColors) {
        this.blockAtlas = blockAtlas;
        this.blockColors = blockColors;
    }

    /**
     * Draws the block as a cube from (0,0,0) to (1,1,1) of the pose, into the given render type or
     * (when null) the entity cut-out type on the block atlas.
     */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                  int packedOverlay, ModelData modelData, RenderType renderType) {
        if (state.isAir()) {
            return;
        }
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = blockAtlas.getSprite(blockId == null ? null
                : ResourceLocation.fromNamespaceAndPath(blockId.getNamespace(), "block/" + blockId.getPath()));
        VertexConsumer consumer = bufferSource.getBuffer(renderType != null ? renderType
                : RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        BlockColor tint = blockColors.get(state.getBlock());
        int colour = tint == null ? 0xFFFFFFFF : 0xFF000000 | tint.getColor(state, null, null, 0);
        if (tint != null) {
            BufferUploader.note("  block " + blockId + " tint " + String.format("#%08X", colour));
        }
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        Vector3f normal = new Vector3f();
        Vector3f position = new Vector3f();
        for (int[] face : FACES) {
            pose.transformNormal(face[0], face[1], face[2], normal);
            for (int corner = 0; corner < 4; corner++) {
                int cx = face[3 + corner * 3];
                int cy = face[4 + corner * 3];
                int cz = face[5 + corner * 3];
                // Side faces: u along the horizontal axis, v downwards; top and bottom: u = x, v = z.
                float s = face[1] != 0 ? cx : face[2] != 0 ? cx : cz;
                float t = face[1] != 0 ? cz : 1 - cy;
                float u = sprite.getU0() + s * (sprite.getU1() - sprite.getU0());
                float v = sprite.getV0() + t * (sprite.getV1() - sprite.getV0());
                matrix.transformPosition(cx, cy, cz, position);
                consumer.addVertex(position.x(), position.y(), position.z(), colour, u, v, packedOverlay, packedLight,
                        normal.x(), normal.y(), normal.z());
            }
        }
    }
}
