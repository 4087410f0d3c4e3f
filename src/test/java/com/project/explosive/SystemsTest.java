package com.project.explosive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.project.explosive.entity.MultiBlockEntity;
import com.project.explosive.entity.NuclearBomb;
import com.project.explosive.entity.SmallBomb;
import com.project.explosive.environmental.RadiationManager;
import com.project.explosive.environmental.RadiationManager.PlayerRadiationData;
import com.project.explosive.util.BombChunkTickets;
import com.project.explosive.util.FirePropagationManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Jobs 12 and 24-28 through the host, slips 5 and 6 through the first steps of the nuclear wave,
 * then the radiation, ticket and catch-up rules and a restart. The nuclear bomb falls at -3000 0
 * before the tests; the other jobs run thousands of blocks away from it, and the restart comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SystemsTest {
    static final int NUKE_X = -3000;
    static final ResourceKey<Biome> WASTELAND = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath(ProjectExplosive.MODID, "nuclear_wasteland"));

    @TempDir
    static Path dir;
    static TestHost h;
    static NuclearBomb nuke;
    /** Whether the origin's biome was the wasteland by wave step 10 (of 2 ticks each). */
    static boolean paintedEarly;
    /** Single blocks thrown as clusters by the wave front (its radius under 90: crater lining and ground). */
    static int frontKicks;

    @BeforeAll
    static void bootAndDropANuclearBomb() {
        h = new TestHost(dir);
        // Dropped from 200 above the ground as the bomb item drops it (the command's 30 blocks are
        // passed before the bomb may detonate, so it would go off deep underground).
        h.run("summon projectexplosive:nuclear_bomb " + NUKE_X + ".5 264 0.5");
        nuke = h.entities(NuclearBomb.class).get(0);
        h.tickUntil(() -> RadiationManager.getActiveSourceCount() > 0, 200);
        Set<MultiBlockEntity> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int tick = 1; tick <= 120; tick++) {
            h.host.tick(1);
            for (MultiBlockEntity e : h.entities(MultiBlockEntity.class)) {
                // The crater's ejecta fly at the detonation; later single blocks are the front's.
                if (seen.add(e) && tick > 5 && e.getBlocks().size() == 1) {
                    frontKicks++;
                }
            }
            if (tick == 20) {
                paintedEarly = h.host.level().getBiome(new BlockPos(NUKE_X + 10, 64, 0)).is(WASTELAND);
            }
        }
        // The rest of the wave (to 600 blocks) is not needed by the tests: the bomb is taken away;
        // its radiation source and item suppression zone stay.
        nuke.discard();
    }

    @AfterAll
    static void quit() {
        h.run("quit");
    }

    @Test
    @Order(1)
    void nuclearBombLeavesACraterAndARadiationFieldThatRefusesNaturalSpawnsAndItems() {
        assertTrue(RadiationManager.getRadiationAtPosition(null, new BlockPos(NUKE_X + 40, 64, 0)) > 1.0);
        assertTrue(h.run("spawn minecraft:pillager " + (NUKE_X + 40) + " 64 0").contains("refused (PositionCheck: FAIL)"));
        assertTrue(h.run("spawn minecraft:pillager 5000 64 0").startsWith("Spawned"));
        assertTrue(h.run("summon minecraft:item " + (NUKE_X + 100) + " 70 0").contains("refused (EntityJoinLevelEvent cancelled)"));
        assertTrue(h.run("summon minecraft:item 5000 70 0").startsWith("Summoned"));
        // Its crater, lined with blackstone, basalt and obsidian, goes tens of blocks down.
        assertTrue(h.host.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, NUKE_X, 0) < 50);
    }

    @Test
    @Order(1)
    void waveFrontKicksSurfaceBlocksIntoTheAir() {
        // Slip 5: the front reads the top block, not the air above it (which it hit only where the
        // bomb's 40-tick height cache was stale: about once a run). The cap is 26.
        assertTrue(frontKicks >= 10, "kicked " + frontKicks);
    }

    @Test
    @Order(1)
    void wastelandBiomeIsPaintedAtTheStartOfTheWave() {
        // Slip 6: painted at step 3, not first at step 30.
        assertTrue(paintedEarly);
        assertTrue(h.host.level().getBiome(new BlockPos(NUKE_X + 40, 64, 0)).is(WASTELAND));
        assertFalse(h.host.level().getBiome(new BlockPos(NUKE_X + 1000, 64, 0)).is(WASTELAND));
    }

    @Test
    @Order(2)
    void playerInThePaintedWastelandGetsItsEffectsAndOneOutsideNone() {
        // Job 25: painted to 61 blocks by wave step 30; the blast's contamination alone stays under 0.3 past 47 blocks.
        h.run("tp " + (NUKE_X + 200) + " 64 0");
        h.run("tick 40");
        assertTrue(h.run("player").contains("effects: none"));
        h.run("tp " + (NUKE_X + 50) + " " + h.host.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, NUKE_X + 50, 0) + " 0");
        h.run("tick 40");
        // The biome raises the player's level to 0.7: weakness III and hunger II.
        String player = h.run("player");
        assertTrue(player.contains("weakness 3") && player.contains("hunger 2"), player);
        RadiationManager.clearPlayerRadiation(h.host.player());
    }

    @Test
    @Order(3)
    void theBlastsFieldStaysInItsDimensionAndMobDosesAreKeptAndKillThere() {
        // The nether under the blast: no field, no dose, no refused spawn; the overworld's tick
        // keeps (and does not decay) a nether mob's dose, and two mobs killed by theirs in one pass.
        h.run("tp 8000 64 0");
        h.run("dimension the_nether");
        h.run("tp " + (NUKE_X + 40) + " 64 0");
        assertTrue(h.run("spawn minecraft:pillager " + (NUKE_X + 40) + " 64 5").startsWith("Spawned"));
        Pillager kept = h.entities(Pillager.class).get(0);
        RadiationManager.getEntityRadiationData(kept).addDose(1.0);
        h.run("tick 40");
        assertEquals(0.0, RadiationManager.getPlayerRadiationData(h.host.player()).getAcuteDose());
        assertEquals(1.0, RadiationManager.getEntityRadiationData(kept).getDose(), 0.005);
        h.run("summon minecraft:pillager " + (NUKE_X + 40) + " 64 10");
        h.run("summon minecraft:pillager " + (NUKE_X + 40) + " 64 15");
        List<Pillager> doomed = h.entities(Pillager.class).stream().filter(p -> p != kept).toList();
        doomed.forEach(p -> RadiationManager.getEntityRadiationData(p).addDose(100.0));
        h.run("tick 20");
        assertTrue(doomed.size() == 2 && doomed.stream().allMatch(Pillager::isDeadOrDying));
        h.run("tp 8000 64 0");
        h.run("dimension overworld");
    }

    @Test
    void radiationSicknessGoesThroughItsStages() {
        PlayerRadiationData data = new PlayerRadiationData();
        data.addDose(0.5);
        assertEquals(RadiationManager.STAGE_HEALTHY, data.getArsStage());
        data.addDose(4.0);
        assertEquals(RadiationManager.STAGE_PRODROMAL, data.getArsStage());
        assertTrue(data.hasBoneMarrowSyndrome() && data.isContaminated());
        // Above 4 Gy the prodromal stage lasts 1200 ticks; the dose decays meanwhile, then latent 3600.
        stageAfter(data, 1200, RadiationManager.STAGE_LATENT);
        stageAfter(data, 3600, RadiationManager.STAGE_MANIFEST);
        // Below 4 Gy by then: the manifest stage (6000 ticks) ends in recovery with the dose halved.
        double dose = data.getAcuteDose();
        stageAfter(data, 6000, RadiationManager.STAGE_HEALTHY);
        assertTrue(data.getAcuteDose() < dose * 0.5);
    }

    @Test
    void playerRadiationIsClearedOnDeathLogoutAndDimensionChange() {
        h.run("tp 8000 64 0");
        for (String action : new String[] {"relog", "dimension the_nether", "dimension overworld", "kill"}) {
            PlayerRadiationData data = RadiationManager.getPlayerRadiationData(h.host.player());
            data.addDose(3.0);
            if (action.equals("kill")) {
                h.host.player().hurt(h.host.level().damageSources().magic(), 1000.0F);
            } else {
                h.run(action);
            }
            assertEquals(0.0, RadiationManager.getPlayerRadiationData(h.host.player()).getAcuteDose(), action);
        }
        h.run("tick 25");
        assertFalse(h.host.player().isDeadOrDying());
    }

    @Test
    void bombAreaStaysLoadedWhileTheBombLivesAndForTheTemporarySpan() {
        // Far from the player: only the tickets keep these chunks loaded.
        ServerLevel level = h.host.level();
        h.run("summon projectexplosive:small_bomb 20000.5 94 0.5");
        ChunkPos target = new ChunkPos(new BlockPos(20000, 64, 0));
        SmallBomb bomb = h.entities(SmallBomb.class).stream().filter(b -> b.getX() > 19000).findFirst().orElseThrow();
        h.tickUntil(() -> !h.entities(MultiBlockEntity.class).stream().filter(e -> e.getX() > 19000).toList().isEmpty(), 200);
        h.run("tick 100");
        // After the blast the bomb (smoking its crater) keeps 4 chunks around it loaded, no more.
        assertTrue(level.hasChunk(target.x + 4, target.z) && !bomb.isRemoved());
        assertFalse(level.hasChunk(target.x + 5, target.z));
        bomb.discard();
        h.run("tick 1");
        assertTrue(level.hasChunk(target.x + 4, target.z), "held for the temporary span after the bomb");
        h.run("tick 600");
        assertFalse(level.hasChunk(target.x, target.z));
        assertFalse(controller().getForcedChunks(level).contains(target.toLong()));
    }

    @Test
    void deformationOwedByAnUnloadedChunkIsReplayedWhenItLoads() {
        ServerLevel level = h.host.level();
        // A column 100 blocks out from a blast at 12000 0, in a chunk nobody has loaded.
        assertFalse(level.hasChunk(12100 >> 4, 0));
        NuclearBomb.processDeformCell(level, 100, 0, 12000, 64, 0, 800);
        assertFalse(level.hasChunk(12100 >> 4, 0));
        h.run("tp 12100 64 0");
        h.run("tick 3");
        String counted = h.run("count 12096 63 0 12111 63 15");
        assertFalse(counted.contains("minecraft:grass_block 256"), counted);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void fireRadiationAndOwedDeformationSurviveASaveAndRestartWhileTicketsAreDropped() {
        ServerLevel before = h.host.level();
        FirePropagationManager.getInstance().startFirePropagation(before, 15000.5, 64, 0.5, 28, 3.0);
        NuclearBomb.processDeformCell(before, 100, 0, 16000, 64, 0, 800);
        BombChunkTickets.forceTemporary(before, new BlockPos(17000, 64, 0), 1, 100000);
        int sources = RadiationManager.getActiveSourceCount();
        h.run("save");
        h.run("restart");
        ServerLevel after = h.host.level();
        assertTrue(after != before);
        assertEquals(sources, RadiationManager.getActiveSourceCount());
        assertTrue(controller().getForcedChunks(after).isEmpty(), "saved tickets dropped on load");
        // The fire system read back burns on in the new level: the grass it reaches turns to dirt.
        h.run("tp 15000 64 -40");
        h.run("tick 100");
        assertTrue(h.run("count 14997 63 -3 15003 63 3").contains("minecraft:dirt"));
        h.run("tp 16100 64 0");
        h.run("tick 3");
        assertFalse(h.run("count 16096 63 0 16111 63 15").contains("minecraft:grass_block 256"));
    }

    private static TicketController controller() {
        return h.host.level().getServer().getTicketControllers().get(0);
    }

    private static void stageAfter(PlayerRadiationData data, int ticks, int stage) {
        for (int i = 0; i < ticks; i++) {
            data.tick();
        }
        assertEquals(stage, data.getArsStage());
    }
}
