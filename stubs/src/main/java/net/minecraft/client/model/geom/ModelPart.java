// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A baked model part: boxes and child parts, placed by an offset (pixels) and a rotation. Rendering
 * emits every box face as a quad (positions in blocks, 16 pixels each) with the box-UV layout.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void loadPose(PartPose pose) {
        this.x = pose.x;
        this.y = pose.y;
        this.z = pose.z;
        this.xRot = pose.xRot;
        this.yRot = pose.yRot;
        this.zRot = pose.zRot;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Emits this part and its children; colour is 0xAARRGGBB. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (Cube cube : cubes) {
            cube.compile(pose, buffer, packedLight, packedOverlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** A box with the standard box-UV texture layout starting at (texU, texV). */
    public static class Cube {
        /**
         * Per face: normal, then four corners (0 = min, 1 = max per axis) counter-clockwise seen
         * from outside.
         */
        public static final int[][] FACES = {
                {0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1},
                {0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
                {0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0},
                {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
                {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
                {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1},
        };

        private final float[][] positions = new float[24][];
        private final float[][] uvs = new float[24][];
        private final float[][] normals = new float[6][];

        public Cube(int texU, int texV, float minX, float minY, float minZ, float dimX, float dimY, float dimZ,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            float[] lo = {minX - growX, minY - growY, minZ - growZ};
            float[] hi = {minX + dimX + growX, minY + dimY + growY, minZ + dimZ + growZ};
            // Columns and rows of the box-UV net: [west | north | east | south] below [down | up].
            float u0 = texU;
            float u1 = texU + dimZ;
            float u2 = texU + dimZ + dimX;
            float u4 = texU + dimZ + dimX + dimZ;
            float v0 = texV;
            float v1 = texV + dimZ;
            for (int f = 0; f < 6; f++) {
                int[] face = FACES[f];
                normals[f] = new float[] {mirror ? -face[0] : face[0], face[1], face[2]};
                for (int c = 0; c < 4; c++) {
                    int tx = face[3 + c * 3];
                    int ty = face[4 + c * 3];
                    int tz = face[5 + c * 3];
                    float u;
                    float v;
                    switch (f) {
                        case 0 -> { u = u1 + tx * dimX; v = v1 - tz * dimZ; }
                        case 1 -> { u = u2 + tx * dimX; v = v0 + tz * dimZ; }
                        case 2 -> { u = u1 + tx * dimX; v = v1 + ty * dimY; }
                        case 3 -> { u = u4 + (1 - tx) * dimX; v = v1 + ty * dimY; }
                        case 4 -> { u = u0 + (1 - tz) * dimZ; v = v1 + ty * dimY; }
                        default -> { u = u2 + tz * dimZ; v = v1 + ty * dimY; }
                    }
                    float px = tx == 0 ? lo[0] : hi[0];
                    if (mirror) {
                        // Mirrored boxes flip across their x centre (the texture reads mirrored).
                        px = lo[0] + hi[0] - px;
                    }
                    // Mirroring reverses the winding; listing the corners backwards restores it.
                    int slot = f * 4 + (mirror ? 3 - c : c);
                    positions[slot] = new float[] {px, ty == 0 ? lo[1] : hi[1], tz == 0 ? lo[2] : hi[2]};
                    uvs[slot] = new float[] {u / texWidth, v / texHeight};
                }
            }
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Matrix4f matrix = pose.pose();
            Vector3f normal = new Vector3f();
            Vector3f position = new Vector3f();
            for (int f = 0; f < 6; f++) {
                float[] n = normals[f];
                pose.transformNormal(n[0], n[1], n[2], normal);
                for (int c = 0; c < 4; c++) {
                    float[] p = positions[f * 4 + c];
                    float[] uv = uvs[f * 4 + c];
                    matrix.transformPosition(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F, position);
                    buffer.addVertex(position.x(), position.y(), position.z(), color, uv[0], uv[1], packedOverlay,
                            packedLight, normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}
