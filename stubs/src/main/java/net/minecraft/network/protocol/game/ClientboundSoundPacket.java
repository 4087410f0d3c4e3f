// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSoundPacket (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Plays a sound at a position for the receiving client. Positions travel in 1/8 block steps. */
public class ClientboundSoundPacket implements Packet<Object> {
    private static final float LOCATION_ACCURACY = 8.0F;

    private final Holder<SoundEvent> sound;
    private final int x;
    private final int y;
    private final int z;
    private final float volume;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
                                  float volume, float pitch, long seed) {
        this.sound = sound;
        this.x = (int) (x * LOCATION_ACCURACY);
        this.y = (int) (y * LOCATION_ACCURACY);
        this.z = (int) (z * LOCATION_ACCURACY);
        this.volume = volume;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public double getX() {
        return x / LOCATION_ACCURACY;
    }

    public double getY() {
        return y / LOCATION_ACCURACY;
    }

    public double getZ() {
        return z / LOCATION_ACCURACY;
    }

    public float getVolume() {
        return volume;
    }
}
