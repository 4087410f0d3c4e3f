/*
 * Boots one host in a temp directory and drives the mod's jobs through it, mostly as typed
 * commands whose printed output is compared word for word. Tests reach the mod directly only for
 * the API, the raid run and the event bus. Every test shares one world and one player, so each
 * works in its own coordinates, and bombs that would change later results are discarded. Two
 * helpers read the registries and the player's system messages. A third finds the newest entity of
 * a type.
 */
package com.project.explosive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.project.explosive.api.ExplosionAPI;
import com.project.explosive.api.ExplosiveAPI;
import com.project.explosive.entity.BigBomb;
import com.project.explosive.entity.MultiBlockEntity;
import com.project.explosive.entity.NuclearBomb;
import com.project.explosive.entity.SmallBomb;
import com.project.explosive.environmental.EnvironmentalConfig;
import com.project.explosive.event.RaidBombingEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** Jobs 1, 17-20, 29 and 30 through the host, then the command rules they rest on. One world for all. */
class HostJobsTest {
    @TempDir
    static Path dir;
    /**
     * Created once in boot and shared by every test; quit stops it after the last one.
     */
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
    void loadingRegistersTheModAndWritesItsConfigs() throws IOException {
        // The counts cover only the mod's own namespace, so vanilla and other registered entries
        // do not change them.
        assertEquals(5, count(BuiltInRegistries.BLOCK));
        assertEquals(14, count(BuiltInRegistries.ITEM));
        assertEquals(9, count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(21, count(BuiltInRegistries.PARTICLE_TYPE));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.fromNamespaceAndPath(ProjectExplosive.MODID, "shockwave.sound")));
        CreativeModeTab tab = ProjectExplosive.PROJECT_EXPLOSIVE_TAB.get();
        List<String> items = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        assertEquals(List.of("small_bomb", "big_bomb", "nuclear_bomb", "icbm", "airstrike_caller", "fire_bomb", "flamethrower",
                "extinguisher", "radiation_detector", "dead_dirt", "dead_oak_log", "dead_oak_planks", "radioactive_ash", "debris"), items);
        // The host's output since boot holds the lines it printed while loading: payloads, ticket
        // controllers and the server and client command lists.
        String boot = h.output();
        assertTrue(boot.contains("payloads: 7 ["), boot);
        assertTrue(boot.contains("ticket controllers: [projectexplosive:bombs]"), boot);
        assertTrue(boot.contains("commands: [custombomb, ignitefire, radiation, stopfire, testmultiblock]"), boot);
        assertTrue(boot.contains("client commands: [fastparticles]"), boot);
        assertTrue(Files.readString(dir.resolve("config/projectexplosive-common.toml")).contains("qualityMode = \"NORMAL\""));
        assertTrue(Files.readString(dir.resolve("config/projectexplosive-environmental.toml")).contains("radiation_decay_rate = 0.999"));
        // ModConfigEvent.Loading reached both configs' listeners.
        assertEquals(Config.QualityMode.NORMAL, Config.qualityMode);
        assertEquals(32, Config.maxActiveBombs);
        assertEquals(0.999, EnvironmentalConfig.getRadiationDecayRate());
    }

    @Test
    void customBombDropsTheBombForItsScaleThirtyAboveTheTarget() {
        // Worked example: target 10 64 10 is centred to 10.5, 64.0, 10.5 for the message, and the
        // bomb appears 30 higher at y 94. Scale 2 gives a SmallBomb, scale 6 a BigBomb and scale 8
        // a NuclearBomb.
        assertEquals("Custom bomb (scale 2) dropped at (10.5, 64.0, 10.5)\n", h.run("/custombomb 2 10 64 10"));
        assertEquals(new Vec3(10.5, 94.0, 10.5), last(SmallBomb.class).position());
        h.run("/custombomb 6 -30 64 -30");
        assertEquals(new Vec3(-29.5, 94.0, -29.5), last(BigBomb.class).position());
        // The tilde coordinates are relative to the player, so the bomb lands at the player's
        // position plus 30 up and 40 toward negative z.
        h.run("/custombomb 8 ~ ~ ~-40");
        NuclearBomb nuclear = last(NuclearBomb.class);
        assertEquals(h.host.player().position().add(0, 30, -40), nuclear.position());
        nuclear.discard(); // the other jobs here run in a world without fallout
    }

    @Test
    void igniteFireAndStopFire() {
        h.run("fill 100 64 100 104 64 104 oak_planks");
        // The 5 by 5 plank floor gives the fire something to burn. Within radius 5 of the start,
        // one cell is tracked.
        assertEquals("Fire propagation started at (102.5, 64.0, 102.5)\n", h.run("/ignitefire 102 64 102"));
        assertEquals("Extinguished 1 fire cell(s) within 5.0 blocks of (102.5, 64.0, 102.5).\n", h.run("/stopfire 102 64 102 5"));
        // A bare stopfire first reports at least one running system. A second call finds none, so
        // stopping also removes them.
        assertTrue(h.run("/stopfire").matches("Stopped [1-9]\\d* active fire system\\(s\\)\\.\n"));
        assertEquals("Stopped 0 active fire system(s).\n", h.run("/stopfire"));
    }

    @Test
    void radiationOnACleanPlayer() {
        assertEquals("0.00 Sv\n", h.run("/radiation"));
        assertEquals("Cleared all radiation sources\n", h.run("/radiation clear"));
        assertEquals("Active radiation sources: 0\n", h.run("/radiation sources"));
    }

    @Test
    void testMultiBlockLiftsAFloatingCluster() {
        h.run("fill 40 80 40 42 82 42 stone");
        // The fill makes a 3 by 3 by 3 stone cube, which is 27 blocks, centred on 41 81 41.
        // Lifting it leaves all 27 positions air, and the entity sits at the centre block's x and
        // z centre.
        assertEquals("Created MultiBlockEntity with 27 blocks\n", h.run("/testmultiblock 41 81 41 100"));
        assertEquals("minecraft:air 27\n", h.run("count 40 80 40 42 82 42"));
        MultiBlockEntity cluster = last(MultiBlockEntity.class);
        assertEquals(new Vec3(41.5, 81.0, 41.5), cluster.position());
        assertEquals(27, cluster.getBlocks().size());
    }

    @Test
    void apiPlacesABigBombAtABlockOrAnEntity() {
        assertTrue(ExplosiveAPI.isAvailable());
        ExplosionAPI api = ExplosiveAPI.getAPI();
        assertSame(api, ExplosiveAPI.getAPI());
        // The target is a block position, and the bomb appears at its centre: -60 64 60 becomes
        // -59.5, 64.5, 60.5.
        api.createCustomExplosion(h.host.level(), new BlockPos(-60, 64, 60), null, api.getBigBombConfig());
        assertEquals(new Vec3(-59.5, 64.5, 60.5), last(BigBomb.class).position());
        h.run("summon villager 70.3 64 -70.8");
        // Worked example: the villager at 70.3, -70.8 stands in block 70, -71, whose centre is
        // 70.5, -70.5. That centre is where the newest BigBomb is asserted to be.
        api.createCustomExplosionAtEntity(h.host.level(), last(Villager.class), null, api.getSmallBombConfig());
        assertEquals(new Vec3(70.5, 64.5, -70.5), last(BigBomb.class).position());
    }

    @Test
    void raidBombingRunDropsFiveSmallBombsPerIntensityPoint() {
        // Height above the first non-air block under each bomb, read as it joins: earlier bombs
        // of the run may have cratered the ground or left debris on it.
        List<Double> heights = new ArrayList<>();
        // The listener stays on the bus for the rest of the run. It counts only server-side
        // SmallBombs past x 300, so bombs from the other jobs in this world stay out, and it
        // asserts that each one lands within 32 blocks of the target centre.
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (!e.getLevel().isClientSide() && e.getEntity() instanceof SmallBomb bomb && bomb.getX() > 300) {
                assertTrue(Math.abs(bomb.getX() - 400.5) <= 32 && Math.abs(bomb.getZ() - 400.5) <= 32, bomb.position().toString());
                // The scan starts at y 319 and walks down to the first non-air block under the
                // bomb.
                BlockPos ground = BlockPos.containing(bomb.getX(), 319, bomb.getZ());
                while (e.getLevel().getBlockState(ground).isAir()) ground = ground.below();
                heights.add(bomb.getY() - ground.getY());
            }
        });
        // Intensity 1 should give five bombs. The 200 ticks give the run time to drop them all,
        // each between 10 and 30 above the ground it joins over.
        RaidBombingEvent.spawnRaidBombingRun(h.host.level(), new BlockPos(400, 64, 400), 1);
        h.run("tick 200");
        assertEquals(5, heights.size());
        assertTrue(heights.stream().allMatch(d -> d >= 10 && d < 30), heights.toString());
    }

    // ---- the rules the commands rest on ----

    @Test
    void argumentRangesAreEnforcedWithTheGamesWording() {
        // The bomb count is taken before and after, so a rejected command must not spawn anything
        // even partly.
        int bombs = h.entities(SmallBomb.class).size();
        // The game's range messages end with a snippet of the typed input cut to the error point
        // and marked with HERE.
        assertEquals("Integer must not be more than 10, found 11\n...ustombomb 11<--[HERE]\n", h.run("/custombomb 11"));
        assertEquals("Integer must not be less than 1, found 0\n...ustombomb 0<--[HERE]\n", h.run("/custombomb 0"));
        assertEquals("Double must not be less than 1.0, found 0.5\n...re 0 64 0 0.5<--[HERE]\n", h.run("/stopfire 0 64 0 0.5"));
        assertEquals("Integer must not be more than 100, found 101\n... 41 81 41 101<--[HERE]\n", h.run("/testmultiblock 41 81 41 101"));
        assertEquals(bombs, h.entities(SmallBomb.class).size());
    }

    @Test
    void missingArgumentsAndBadPositions() {
        assertEquals("Unknown or incomplete command, see below for error\ncustombomb<--[HERE]\n", h.run("/custombomb"));
        // y 500 lies above the world's height. x 5000 is inside the world but in an unloaded
        // chunk, which gives a different message.
        assertEquals("That position is out of this world!\n", h.run("/testmultiblock 0 500 0 5"));
        assertEquals("That position is not loaded\n", h.run("/testmultiblock 5000 64 0 5"));
    }

    @Test
    void permissionLevelHidesOperatorCommands() {
        // At permission level 0, custombomb is hidden as unknown and returns 0. The clear branch
        // of radiation is rejected, while bare radiation still answers. At level 2, custombomb
        // succeeds and returns 1.
        assertEquals(0, h.host.command("custombomb 2 -80 64 -80", 0));
        assertEquals(List.of("Unknown or incomplete command, see below for error", "custombomb 2 -80 64 -80<--[HERE]"), messages());
        assertEquals(0, h.host.command("radiation clear", 0));
        assertEquals(List.of("Incorrect argument for command", "radiation clear<--[HERE]"), messages());
        h.host.command("radiation", 0);
        assertEquals(List.of("0.00 Sv"), messages());
        assertEquals(1, h.host.command("custombomb 2 -80 64 -80", 2));
        // Draining the success messages keeps them out of any later read.
        messages();
    }

    /**
     * The messages are read as plain strings. Each test calls this helper to take what the player
     * received since the last call.
     */
    private static List<String> messages() {
        return h.host.player().takeSystemMessages().stream().map(Component::getString).toList();
    }

    private static <T> int count(Registry<T> registry) {
        int n = 0;
        for (T value : registry) {
            // An entry counts only if its key's namespace equals the mod id.
            n += registry.getKey(value).getNamespace().equals(ProjectExplosive.MODID) ? 1 : 0;
        }
        return n;
    }

    private static <T extends Entity> T last(Class<T> type) {
        // The newest entity is taken to be the last one in the host's list. This throws if no
        // entity of the type exists.
        List<T> all = h.entities(type);
        return all.get(all.size() - 1);
    }
}
