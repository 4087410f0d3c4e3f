// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * The client's copy of a level (filled by the host from the server's), with what only the client
 * has: the sky look (time of day, cloud colour, stars) and particles. Its chunks are those the
 * server sent; the host's client shares the integrated server's memory, so a received chunk is the
 * server's chunk itself and later block changes (which the game sends as block updates) show at
 * once. A chunk never sent is empty.
 */
public class ClientLevel extends Level {
    /** Particles further than this from the camera are only spawned when forced. */
    private static final double PARTICLE_DISTANCE_SQR = 32.0 * 32.0;

    private final DimensionSpecialEffects effects = new DimensionSpecialEffects.OverworldEffects();
    private final Long2ObjectMap<LevelChunk> received = new Long2ObjectOpenHashMap<>();
    private long dayTime;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    /** Takes the chunk the server sent (a chunk packet), replacing what the client had there. */
    public void receiveChunk(LevelChunk chunk) {
        received.put(chunk.getPos().toLong(), chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, false));
    }

    public boolean hasReceivedChunk(int chunkX, int chunkZ) {
        return received.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = received.get(ChunkPos.asLong(chunkX, chunkZ));
        return chunk != null ? chunk : super.getChunk(chunkX, chunkZ);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return received.containsKey(ChunkPos.asLong(chunkX, chunkZ)) || super.hasChunk(chunkX, chunkZ);
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    /** Ticks into the day cycle (0 = sunrise, 6000 = noon), as the server sends it. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Sun angle as a fraction of a full turn: 0 at noon, 0.5 at midnight. */
    public float getTimeOfDay(float partialTick) {
        double d = (dayTime / 24000.0 - 0.25) - Math.floor(dayTime / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    /** The clouds' colour: white by day, darker towards night, greyer while it rains. */
    public Vec3 getCloudColor(float partialTick) {
        float sun = clamp01((float) Math.cos(getTimeOfDay(partialTick) * Math.PI * 2.0) * 2.0F + 0.5F);
        float r = sun * 0.9F + 0.1F;
        float g = sun * 0.9F + 0.1F;
        float b = sun * 0.85F + 0.15F;
        if (isRaining()) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
            float keep = 0.05F;
            r = r * keep + grey * (1.0F - keep);
            g = g * keep + grey * (1.0F - keep);
            b = b * keep + grey * (1.0F - keep);
        }
        return new Vec3(r, g, b);
    }

    /** How bright the stars are: 0 by day, up to 0.5 at night. */
    public float getStarBrightness(float partialTick) {
        float dark = clamp01(1.0F - ((float) Math.cos(getTimeOfDay(partialTick) * Math.PI * 2.0) * 2.0F + 0.25F));
        return dark * dark * 0.5F;
    }

    private static float clamp01(float value) {
        return value < 0.0F ? 0.0F : Math.min(value, 1.0F);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
                            double zSpeed) {
        spawnParticle(particle, particle.getType().getOverrideLimiter(), x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void addParticle(ParticleOptions particle, boolean overrideLimiter, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
        spawnParticle(particle, particle.getType().getOverrideLimiter() || overrideLimiter, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** Hands the particle to the particle engine, unless it is unforced and over 32 blocks from the camera. */
    private void spawnParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                               double xSpeed, double ySpeed, double zSpeed) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        Camera camera = minecraft.gameRenderer.getMainCamera();
        if (!force && camera.getPosition().distanceToSqr(new Vec3(x, y, z)) > PARTICLE_DISTANCE_SQR) {
            return;
        }
        minecraft.particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
