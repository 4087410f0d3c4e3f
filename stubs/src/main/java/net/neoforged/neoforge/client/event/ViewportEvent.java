// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ViewportEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/** Game-bus events posted while the camera view of a frame is set up. */
public abstract class ViewportEvent extends Event {
    protected ViewportEvent(Camera camera, double partialTick) {
    }

    /** The camera angles (degrees) of the frame; listeners may change them. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
