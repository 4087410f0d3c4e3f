/*
 * Plays sounds with a small random pitch jitter in one of three ways. `playAt` sends to everyone
 * near a point, `playNotify` plays to one player via `playNotifySound`, and `playPositionedTo`
 * sends a positioned sound packet to one player's connection.
 */
package com.project.explosive.util;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public final class SoundUtil {

    // 极小的音调抖动幅度
    private static final float JITTER = 0.04f;
    private static final float PITCH_MIN = 0.1f;
    private static final float PITCH_MAX = 2.0f;

    private SoundUtil() {}

    public static float jitter(Level level, float pitch) {
        // This adds up to ±0.04 to the pitch, so 1.0 lands in [0.96, 1.04), and the result is
        // clamped to the range 0.1–2.0.
        float p = pitch + (level.random.nextFloat() - 0.5f) * JITTER * 2;
        if (p < PITCH_MIN) return PITCH_MIN;
        if (p > PITCH_MAX) return PITCH_MAX;
        return p;
    }

    public static void playAt(Level level, double x, double y, double z,
                              SoundEvent sound, SoundSource source,
                              float volume, float pitch) {
        // A null player excludes no one, so every nearby player hears it.
        level.playSound(null, x, y, z, sound, source, volume, jitter(level, pitch));
    }

    // 只对该玩家播放，走 playNotifySound
    public static void playNotify(ServerPlayer player,
                                  SoundEvent sound, SoundSource source,
                                  float volume, float pitch) {
        player.playNotifySound(sound, source, volume, jitter(player.level(), pitch));
    }

    // 只发给单个玩家、保留 3D 位置的音效
    public static void playPositionedTo(ServerPlayer player, double x, double y, double z,
                                        SoundEvent sound, SoundSource source,
                                        float volume, float pitch) {
        // The packet carries a random seed drawn from the player's level.
        player.connection.send(new ClientboundSoundPacket(
                Holder.direct(sound), source, x, y, z,
                volume, jitter(player.level(), pitch),
                player.level().random.nextLong()));
    }
}
