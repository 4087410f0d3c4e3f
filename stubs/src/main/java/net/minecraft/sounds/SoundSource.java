// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (the host is not served by any registry): only what the mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;
}
