// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

/** Posted on the game bus after each stage of level rendering, once per stage per frame. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Matrix4f projectionMatrix;
    private final DeltaTracker partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Matrix4f projectionMatrix,
            DeltaTracker partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.projectionMatrix = projectionMatrix;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * The frame's level pose stack, empty when the frame starts: the camera rotation is in
     * RenderSystem's model-view matrix, and geometry is placed relative to the camera position.
     */
    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public Camera getCamera() {
        return camera;
    }

    /** A point in level rendering; {@link #values()} lists them in the order they happen. */
    public static final class Stage {
        private static final List<Stage> VALUES = new ArrayList<>();

        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_TRIPWIRE_BLOCKS = new Stage("after_tripwire_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");
        public static final Stage AFTER_LEVEL = new Stage("after_level");

        private final String name;

        private Stage(String name) {
            this.name = name;
            VALUES.add(this);
        }

        public static List<Stage> values() {
            return Collections.unmodifiableList(VALUES);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
