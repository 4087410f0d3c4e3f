/*
 * Client-side integration tests on one host and its client, run in the order their @Order values
 * give, since state set by earlier tests (the shake, the config file, entities in the shared
 * world) is carried forward. Most tests send payloads through ModNetwork or run host commands,
 * tick, then take the host's text dump of a frame and match it with regular expressions for camera
 * angles, GL primitive counts, draw calls, bounds, colours and uniforms. The unannotated rule
 * tests take JUnit's default order, which falls between the ordered client tests and the
 * Integer.MAX_VALUE one; they call codecs and client managers directly.
 */
package com.project.explosive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.platform.GlStateManager;
import com.project.explosive.block.ModBlocks;
import com.project.explosive.client.FlashEffectManager;
import com.project.explosive.client.ScreenShakeManager;
import com.project.explosive.client.ShockwaveShader;
import com.project.explosive.client.particle.fast.FastParticles;
import com.project.explosive.entity.ICBMEntity;
import com.project.explosive.entity.MultiBlockEntity;
import com.project.explosive.environmental.EnvironmentalTransformer;
import com.project.explosive.network.FlashEffectPacket;
import com.project.explosive.network.IcbmBeaconPacket;
import com.project.explosive.network.ModNetwork;
import com.project.explosive.network.ScreenShakePacket;
import com.project.explosive.network.ParticleSpawnPacket;
import com.project.explosive.network.RadiationSyncPacket;
import com.project.explosive.network.ShockwaveTriggerPacket;
import com.project.explosive.network.SkyRingPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/** Jobs 3, 9, 21 and 31-39 through the host's client (payloads, frames, screens), then the rules they rest on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
    /**
     * Skips the three position tokens and captures yaw, pitch and roll as printed in the frame
     * dump.
     */
    private static final Pattern CAMERA = Pattern.compile("camera at \\S+ \\S+ \\S+ yaw (\\S+) pitch (\\S+) roll (\\S+)");
    /**
     * Captures how many GL primitives the after_particles stage drew.
     */
    private static final Pattern PARTICLES_DRAWN = Pattern.compile("stage after_particles \\(GL primitives: (\\d+)\\)");

    @TempDir
    static Path dir;
    static TestHost h;

    @BeforeAll
    static void boot() {
        h = new TestHost(dir);
    }

    @AfterAll
    static void quit() {
        h.run("quit");
    }

    @Test
    @Order(1)
    void screenShakePayloadTurnsTheCameraUntilItDecays() {
        // The shake without a position, so the client gets a null explosion position: intensity 2
        // for 30 ticks.
        ModNetwork.sendToAllClients(new ScreenShakePacket(2.0F, 30));
        h.run("tick 2");
        String frame = h.run("frame");
        // Exactly one shake payload arrived since the previous frame dump.
        assertTrue(frame.contains("payloads since the last frame: {projectexplosive:screen_shake=1}"), frame);
        Matcher camera = CAMERA.matcher(frame);
        assertTrue(camera.find(), frame);
        // The summed absolute angles catch a turn on any of the three axes.
        float turned = Math.abs(Float.parseFloat(camera.group(1))) + Math.abs(Float.parseFloat(camera.group(2)))
                + Math.abs(Float.parseFloat(camera.group(3)));
        assertTrue(turned > 0.01F, frame);
        // 2 + 40 ticks is past the 30-tick duration, so the shake must be over and the camera
        // level again.
        h.run("tick 40");
        assertFalse(ScreenShakeManager.hasShake());
        assertTrue(h.run("frame").contains("yaw 0.00 pitch 0.00 roll 0.00"));
    }

    @Test
    @Order(2)
    void particlePayloadFillsTheFastEngineAndBothPathsDrawIt() {
        // Clears first so the live count starts from zero.
        h.run("/fastparticles clear");
        ModNetwork.sendToAllClients(new ParticleSpawnPacket(0.5, 66, 6.5, 0, 0.02, 0, "projectexplosive:smoke", false, 1.0F, 20));
        h.run("tick 1");
        // The payload's 20 particles are all live after one tick.
        assertEquals(20, FastParticles.liveCount());
        assertTrue(drawnParticles(h.run("frame")) > 0);
        // The instanced batch leaves the state manager's texture cache true to GL.
        for (int unit : new int[] {0, 2, 3}) {
            // Compares the state manager's cached texture id for each unit with the one GL
            // actually has bound.
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            assertEquals(GlStateManager._getTextureId(unit), GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D), "unit " + unit);
        }
        // Leaves unit 0 active again for the rendering that follows.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        // The CPU path must still draw the same particles.
        assertEquals("[FastParticles] instanced OFF (CPU path)\n", h.run("/fastparticles instanced off"));
        assertTrue(drawnParticles(h.run("frame")) > 0);
        h.run("/fastparticles instanced on");
        // 20 live plus 100 added gives 120.
        assertEquals("[FastParticles] +100 → 120 live\n", h.run("/fastparticles 100"));
        assertEquals("[FastParticles] cleared\n", h.run("/fastparticles clear"));
        // Zero comes from the helper both when the stage drew nothing and when it is missing from
        // the frame.
        assertEquals(0, drawnParticles(h.run("frame")));
    }

    private static int drawnParticles(String frame) {
        Matcher m = PARTICLES_DRAWN.matcher(frame);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    @Order(3)
    void configScreenFromTheMenusChangesConfigAndSavesOnClose() throws IOException {
        assertTrue(h.run("screen config").startsWith("screen \"Project Explosive\" (ProjectExplosiveConfigScreen)"));
        // The world is dimmed once, under the panel.
        String drawn = h.run("frame");
        // The same full-screen rectangle the flash fill uses.
        String dim = "fill (0, 0)-(427, 240) #C0101010 to #D0101010";
        // The dim fill appears exactly once and before the panel's colour in draw order, so it
        // sits under the panel.
        assertTrue(drawn.indexOf(dim) >= 0 && drawn.indexOf(dim) == drawn.lastIndexOf(dim) && drawn.indexOf(dim) < drawn.indexOf("#E6121016"), drawn);
        assertEquals("no screen open\n", h.run("close"));
        assertTrue(h.run("screen title").contains("[Project Explosive — Settings]"));
        // Reached from the title screen: the menu entry opens the config screen with the default
        // particle density.
        assertTrue(h.run("click Project Explosive").contains("[Particles: 1.00]"));
        // Moving the slider to 1 shows a density of 2.00.
        assertTrue(h.run("slide Particles 1").contains("[Particles: 2.00]"));
        assertTrue(h.run("click Quality").contains("[Quality: Potato]"));
        assertEquals(Config.QualityMode.POTATO, Config.qualityMode);
        h.run("click Quality");
        // Changing quality leaves the density set earlier untouched.
        assertEquals(2.0F, Config.particleDensityMultiplier);
        assertTrue(h.run("close").contains("(TitleScreen)"));
        // Closing the screen wrote the new density to the common config file.
        String toml = Files.readString(dir.resolve("config/projectexplosive-common.toml"));
        assertTrue(toml.contains("particleDensityMultiplier = 2.0"), toml);
        h.run("close");
        // Restores the value in memory for later tests; the file keeps 2.0.
        Config.particleDensityMultiplier = 1.0F;
    }

    @Test
    @Order(4)
    void bombRenderersDrawWithoutOverlay() {
        // Slip 3: the packed light was passed as the overlay coordinates.
        h.run("summon projectexplosive:small_bomb 0.5 70 12");
        h.run("summon projectexplosive:big_bomb 3.5 70 14");
        h.run("summon projectexplosive:icbm_booster -6 70 16");
        h.run("tick 1");
        String frame = h.run("frame");
        for (String renderer : List.of("SmallBombRenderer", "BigBombRenderer", "IcbmBoosterRenderer")) {
            Matcher m = Pattern.compile("by " + renderer + "\n  draw QUADS .*, overlay (.*), light").matcher(frame);
            assertTrue(m.find(), frame);
            // (0, 10) are the vanilla no-overlay coordinates, so no packed light reached the
            // overlay slot.
            assertEquals("(0, 10)", m.group(1));
        }
        // Everything but the player is discarded so these bombs do not appear in later frames.
        h.entities(Entity.class).stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    @Test
    @Order(4)
    void icbmInLevelFlightIsDrawnWithItsNoseAhead() {
        // Launched above its peak, the missile cruises along +x toward a far target.
        ICBMEntity icbm = new ICBMEntity(h.host.level(), new BlockPos(0, 650, 0), new BlockPos(3000, 63, 0), "nuclear");
        h.host.level().addFreshEntity(icbm);
        h.run("tick 40");
        // Flying east faster than 2.5 blocks per tick with almost no z motion.
        assertTrue(icbm.getDeltaMovement().x > 2.5 && Math.abs(icbm.getDeltaMovement().z) < 0.01);
        String frame = h.run("frame");
        Matcher camera = Pattern.compile("camera at \\((\\S+), ").matcher(frame);
        Matcher drawn = Pattern.compile("projectexplosive:icbm at \\((\\S+), .* by ICBMRenderer\n  draw QUADS .*, bounds \\((\\S+)\\.\\.(\\S+), ")
                .matcher(frame);
        assertTrue(camera.find() && drawn.find(), frame);
        // Draw bounds are camera-relative, so the entity's x minus the camera's x gives the pivot
        // in the same frame.
        double pivot = Double.parseDouble(drawn.group(1)) - Double.parseDouble(camera.group(1));
        // The model stands from -0.45 to 0.56 along its axis: the nose end lies ahead of the pivot.
        assertTrue(Double.parseDouble(drawn.group(3)) - pivot > pivot - Double.parseDouble(drawn.group(2)) + 0.05, frame);
        icbm.discard();
    }

    @Test
    @Order(5)
    void carriedBlocksAndGroundTakeTheirTints() {
        h.run("fill 1 70 8 2 70 9 projectexplosive:radioactive_ash");
        h.run("fill 1 71 8 2 71 9 projectexplosive:dead_dirt");
        // Lifts the blocks around this point into a cluster entity whose client copy is drawn in
        // the next frame.
        h.run("/testmultiblock 1 70 8 10");
        h.run("tick 1");
        // The ash tint's channels 25 + 6.875, 245 + 1.25 and 70 + 11.25 truncate to 31, 246 and
        // 81, which are 1F, F6 and 51 in hex.
        String frame = h.run("frame");
        // The cluster's client copy carries its blocks; ash of one layer is (25 + 55/8, 245 + 10/8, 70 + 90/8);
        // dead dirt outside a level is untinted.
        assertTrue(frame.contains("  block projectexplosive:radioactive_ash tint #FF1FF651"), frame);
        assertTrue(frame.contains("  block projectexplosive:dead_dirt tint #FFFFFFFF"), frame);
        h.entities(MultiBlockEntity.class).forEach(Entity::discard);

        // In the world, dead dirt takes the grass colour of the biome the client was sent.
        BlockColor deadDirt = Minecraft.getInstance().getBlockColors().get(ModBlocks.DEAD_DIRT.get());
        BlockPos pos = new BlockPos(20, 63, -20);
        int plains = deadDirt.getColor(ModBlocks.DEAD_DIRT.get().defaultBlockState(), Minecraft.getInstance().level, pos, 0);
        // The vanilla plains grass colour before the biome changes.
        assertEquals(0x91BD59, plains & 0xFFFFFF);
        // Turns the biome around the position into wasteland over radius 8; the tick sends the
        // change to the client.
        EnvironmentalTransformer.applyWastelandBiome(h.host.level(), pos, 8);
        h.run("tick 1");
        int wasteland = deadDirt.getColor(ModBlocks.DEAD_DIRT.get().defaultBlockState(), Minecraft.getInstance().level, pos, 0);
        assertEquals(7364439, wasteland & 0xFFFFFF);
    }

    @Test
    @Order(6)
    void nuclearFlashPayloadDrawsTheOverlayAndOpensTheCloudHole() {
        // A nuclear flash centred at (40.5, 64, 40.5).
        ModNetwork.sendToAllClients(FlashEffectPacket.createNuclearFlash(40.5, 64, 40.5));
        h.run("tick 1");
        String frame = h.run("frame");
        // The full-screen flash after the crosshair layer; the cloud hole's depth occluder and rim bank.
        assertTrue(frame.contains("gui layer minecraft:crosshair (GL primitives: 2)\n  fill (0, 0)-(427, 240) #"), frame);
        // Triangles drawn first in these two stages are the cloud hole's occluder and rim bank.
        assertTrue(Pattern.compile("stage after_particles \\(GL primitives: \\d+\\)\n  draw TRIANGLES").matcher(frame).find(), frame);
        assertTrue(Pattern.compile("stage after_weather \\(GL primitives: \\d+\\)\n  draw TRIANGLES").matcher(frame).find(), frame);
        h.run("tick 400");
        // 400 ticks later the flash has ended.
        assertFalse(FlashEffectManager.hasFlash());
    }

    @Test
    @Order(7)
    void blastRunsThePostChainWithItsRingUniformsUnlessScreenEffectsAreOff() {
        smallBombBlastAt(0, 40);
        // Captures the first ring radius and distortion strength sent to the composite pass.
        Matcher pass = Pattern.compile("draw QUADS 4 vertices Position, program projectexplosive:explosion_composite, .*"
                + "RingRadii \\(([.\\d]+), .*DistortStrengths \\(([.\\d]+), ").matcher(h.run("frame"));
        assertTrue(pass.find());
        // Both must be positive while the blast's ring is live.
        assertTrue(Float.parseFloat(pass.group(1)) > 0.0F && Float.parseFloat(pass.group(2)) > 0.0F, pass.group());
        h.run("screen config");
        // Screen effects go off, and the composite pass must drop out of the frame.
        assertTrue(h.run("click Screen Effects").contains("[Screen Effects: OFF]"));
        h.run("close");
        assertFalse(h.run("frame").contains("explosion_composite"));
        h.run("screen config");
        // Clicked again to switch screen effects back on for later tests.
        h.run("click Screen Effects");
        h.run("close");
    }

    @Test
    @Order(8)
    void blastDrawsItsGroundRingAndSkyDomeAndAFlyingIcbmItsBeaconTrail() {
        // While the post chain runs, SkyRingRenderer leaves the dome out.
        Config.enableExplosionShaders = false;
        // The missile's beacon trail is drawn high above the camera, which keeps it apart from the
        // ground ring and dome.
        ICBMEntity icbm = new ICBMEntity(h.host.level(), new BlockPos(0, 650, 0), new BlockPos(3000, 63, 0), "nuclear");
        h.host.level().addFreshEntity(icbm);
        smallBombBlastAt(-20, 40);
        String frame = h.run("frame");
        // Only the draws between these two stage markers are classified.
        String stage = frame.substring(frame.indexOf("stage after_translucent_blocks"), frame.indexOf("stage after_tripwire_blocks"));
        // Camera-relative heights: the flat ring just above the ground, the dome rising over it, the trail at the missile's.
        Matcher draws = Pattern.compile("position_color, .*, bounds \\(\\S+, (\\S+)\\.\\.(\\S+), ").matcher(stage);
        List<String> shapes = new ArrayList<>();
        while (draws.find()) {
            float bottom = Float.parseFloat(draws.group(1));
            float top = Float.parseFloat(draws.group(2));
            // Bottoms above 400 belong to the missile's trail, a height under 1 is the flat ring,
            // over 2 the dome, anything else is marked unknown.
            shapes.add(bottom > 400.0F ? "trail" : top - bottom < 1.0F ? "ring" : top - bottom > 2.0F ? "dome" : "?");
        }
        assertTrue(shapes.containsAll(List.of("ring", "dome", "trail")), stage);
        icbm.discard();
        // Restores the default for later tests.
        Config.enableExplosionShaders = true;
    }

    /** Drops a small bomb 30 above the ground at x, z and ticks until its shockwave is on the client. */
    private static void smallBombBlastAt(int x, int z) {
        h.run("/custombomb 2 " + x + " 64 " + z);
        h.tickUntil(() -> {
            ShockwaveShader.ShockView shock = ShockwaveShader.getPrimaryShock();
            // The primary shockwave's centre must be within one block of the block centre (x +
            // 0.5, z + 0.5).
            return shock != null && Math.abs(shock.x() - x - 0.5) < 1.0 && Math.abs(shock.z() - z - 0.5) < 1.0;
        }, 100);
        // A few more ticks let the ring grow before the frame is taken.
        h.run("tick 3");
    }

    @Test
    @Order(Integer.MAX_VALUE) // last: the irradiated player's camera shakes from now on
    void detectorHudShowsTheSyncedDoseAndIrradiatedMobsAreTinted() {
        h.run("use radiation_detector");
        h.run("summon villager 2 64 6");
        // Sent right after the server's own sync (every 10 ticks), so it is the level the client holds.
        while (h.host.level().getServer().getTickCount() % 10 != 0) {
            h.run("tick 1");
        }
        UUID villager = h.entities(Villager.class).get(0).getUUID();
        // The player and the villager both get a dose of 0.5.
        ModNetwork.sendToAllClients(new RadiationSyncPacket(Map.of(h.host.player().getUUID(), 0.5F, villager, 0.5F)));
        h.run("tick 1");
        String frame = h.run("frame");
        // Glow 0.5^2 * (0.35 + 0.5 * 1.65) = 0.294 moves red to 0.79, green to 1.16, blue to 0.81.
        assertTrue(frame.contains("minecraft:villager: RenderLivingEvent.Pre, shader colour (0.79, 1.16, 0.81, 1.00)"), frame);
        // Its batched model is drawn while the tint holds.
        assertTrue(Pattern.compile("villager: RenderLivingEvent.Pre.*\n  draw QUADS 4 .*, colour \\(0.79, 1.16, 0.81, 1.00\\)").matcher(frame).find(), frame);
        // The HUD is drawn after the hotbar layer.
        assertTrue(frame.contains("gui layer minecraft:hotbar"), frame);
        assertTrue(frame.contains("  text \"RADIATION\""), frame);
        Matcher dose = Pattern.compile("  text \"(\\d+\\.\\d\\d) Sv\"").matcher(frame);
        assertTrue(dose.find(), frame);
        // The dose text shows a nonzero value in sieverts.
        assertNotEquals("0.00", dose.group(1));
    }

    // ---- the rules the client jobs rest on ----

    @Test
    void everyPayloadSurvivesItsCodecRoundTrip() {
        roundTrip(ParticleSpawnPacket.STREAM_CODEC, new ParticleSpawnPacket(1.5, -2, 3, 0.1, 0.2, -0.3, "projectexplosive:dust", true, 1.5F, 7));
        // The positioned variant, so the coordinate branch of encode and decode is exercised.
        roundTrip(ScreenShakePacket.STREAM_CODEC, new ScreenShakePacket(1.25F, 40, 10, 64, -10));
        roundTrip(FlashEffectPacket.STREAM_CODEC, FlashEffectPacket.createNuclearFlash(5, 70, -5));
        roundTrip(RadiationSyncPacket.STREAM_CODEC, new RadiationSyncPacket(Map.of(UUID.randomUUID(), 0.75F)));
        roundTrip(SkyRingPacket.STREAM_CODEC, new SkyRingPacket(1, 2, 3, 4.5F));
        // Covers every field including the exploded flag and a negative velocity.
        roundTrip(IcbmBeaconPacket.STREAM_CODEC, new IcbmBeaconPacket(42, 1, 200, 3, 0.5, -1, 0.25, true, 2));
        roundTrip(ShockwaveTriggerPacket.STREAM_CODEC, new ShockwaveTriggerPacket(-7, 64, 9, 3.0F));
    }

    /** Encoded, decoded to the last byte, encoded again: the same bytes. */
    private static <T> void roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        ByteBuf first = Unpooled.buffer();
        // Each payload is encoded into a fresh buffer.
        codec.encode(new RegistryFriendlyByteBuf(first), payload);
        // Copies the bytes without moving the reader index, so decode still reads them all.
        byte[] sent = ByteBufUtil.getBytes(first);
        T received = codec.decode(new RegistryFriendlyByteBuf(first));
        // Decode must consume exactly what encode wrote, no more and no less.
        assertEquals(0, first.readableBytes(), payload.getClass().getSimpleName());
        ByteBuf second = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(second), received);
        // Comparing re-encoded bytes checks every field without the packets needing equals.
        assertArrayEquals(sent, ByteBufUtil.getBytes(second), payload.getClass().getSimpleName());
    }

    @Test
    void flashAndShakeFadeOverTheirDuration() {
        // A nuclear flash holds white for its 60-tick blind phase, then fades out by the end of its duration.
        FlashEffectManager.triggerFlash(1.0F, 100, true);
        update(FlashEffectManager::update, 30);
        // After 30 ticks the flash is still inside its blind phase.
        assertTrue(FlashEffectManager.getFlashIntensity() >= 0.97F);
        update(FlashEffectManager::update, 40);
        // After 70 ticks, 10 past the blind phase, it is fading but still present.
        assertTrue(FlashEffectManager.hasFlash() && FlashEffectManager.getFlashIntensity() < 0.97F);
        update(FlashEffectManager::update, 30);
        // After 100 ticks the flash has ended.
        assertFalse(FlashEffectManager.hasFlash());

        ScreenShakeManager.setScreenShake(1.0F, 10, null);
        assertTrue(ScreenShakeManager.hasShake());
        // Nine updates of a 10-tick shake leave it running.
        update(ScreenShakeManager::update, 9);
        assertTrue(ScreenShakeManager.hasShake());
        update(ScreenShakeManager::update, 1);
        // The tenth update ends it.
        assertFalse(ScreenShakeManager.hasShake());
    }

    private static void update(Runnable manager, int ticks) {
        for (int i = 0; i < ticks; i++) {
            manager.run();
        }
    }

    @Test
    void spriteFollowsTheParticleAge() throws IOException {
        String[] names = {"smoke", "dust", "ember", "spark"};
        ResourceLocation[] ids = new ResourceLocation[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = ResourceLocation.fromNamespaceAndPath(ProjectExplosive.MODID, names[i]);
        }
        // A sprite set over the four names in order, so frame n is ids[n].
        SpriteSet sprites = FastParticles.spriteSet(ids);
        // Age maps linearly onto the frames: with lifetime 99, age 50 is frame 2; older ages stay on the last.
        assertEquals(ids[0], sprites.get(0, 99).getName());
        assertEquals(ids[2], sprites.get(50, 99).getName());
        assertEquals(ids[3], sprites.get(99, 99).getName());
        // Ages past the lifetime stay on the last frame.
        assertEquals(ids[3], sprites.get(150, 99).getName());
        // A resource reload stitches the atlas anew: the set gives the new atlas's sprites.
        Minecraft.getInstance().particleEngine.reload(Minecraft.getInstance().getResourceManager());
        TextureAtlas atlas = (TextureAtlas) Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES);
        // The set returns the very sprite object held by the reloaded atlas, not a stale one from
        // before.
        assertSame(atlas.getSprite(ids[2]), sprites.get(50, 99));
    }
}
