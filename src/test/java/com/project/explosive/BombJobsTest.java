/*
 * Integration tests that drive one shared host world for the whole class: it is built once in a
 * JUnit temporary directory and shut down after the last test. Each test works at its own x place
 * (1000, 2000, 3000 and so on, and -6000), so the near helper, which filters only by x within 150
 * blocks, keeps each test's entities apart from the others'. Tests act through host commands (tp,
 * fill, summon, tick, count, save and the mod's slash commands) or direct calls, then check entity
 * lists, heightmap tops, command output or the saved fire data. No test order is set and the world
 * is shared, so tests discard their bombs and run /stopfire to keep fire and entities from
 * reaching later tests.
 */
package com.project.explosive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.project.explosive.entity.BigBomb;
import com.project.explosive.entity.FireBomb;
import com.project.explosive.entity.FireTrail;
import com.project.explosive.entity.ICBMEntity;
import com.project.explosive.entity.IcbmBoosterEntity;
import com.project.explosive.entity.MultiBlockEntity;
import com.project.explosive.entity.SmallBomb;
import com.project.explosive.entity.SmokeTrail;
import com.project.explosive.util.CraterUtil;
import com.project.explosive.util.FirePropagationManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/** Jobs 10, 11, 13-16 and 22 through the host, slips 1 and 2, then the fire rules. One world, each job at its own place. */
class BombJobsTest {
    /**
     * One directory for the whole class; the host's world and config live under it, and the
     * ignition test reads the saved fire file back from it.
     */
    @TempDir
    static Path dir;
    /**
     * Shared by every test, so state left in the world by one test is seen by the next.
     */
    static TestHost h;

    @BeforeAll
    static void boot() {
        h = new TestHost(dir);
    }

    @AfterAll
    static void quit() {
        // Runs once, after all tests, to shut the host down.
        h.run("quit");
    }

    @Test
    void smallBombLeavesACraterEjectaAndSmokeTrailsThatAllCometoRest() {
        h.run("tp 1000 64 -60");
        h.run("/custombomb 2 1000 64 0");
        // Waits up to 200 ticks for the first thrown cluster near this place.
        h.tickUntil(() -> !near(MultiBlockEntity.class, 1000).isEmpty(), 200);
        List<MultiBlockEntity> clusters = near(MultiBlockEntity.class, 1000);
        // At most 10 clusters of ground blocks are thrown out of the crater.
        assertTrue(clusters.size() <= 10, clusters.toString());
        for (MultiBlockEntity cluster : clusters) {
            // Thrown clusters must hold only ground blocks; any other state means the cluster
            // picked up something outside the crater's ground.
            assertTrue(cluster.getBlocks().values().stream().allMatch(s -> s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT)
                    || s.is(Blocks.STONE)), cluster.getBlocks().toString());
        }
        assertFalse(near(SmokeTrail.class, 1000).isEmpty());
        // Scale 2: crater radius 7.5 * 0.2667 / 0.4 = 5, depth 5 * 0.55 = 2.75, so the centre loses 3 blocks.
        assertEquals(60, top(1000, 0));
        // 400 more ticks give every thrown cluster, falling block and smoke trail time to land and
        // be removed.
        h.run("tick 400");
        assertTrue(near(MultiBlockEntity.class, 1000).isEmpty());
        assertTrue(near(FallingBlockEntity.class, 1000).isEmpty());
        assertTrue(near(SmokeTrail.class, 1000).isEmpty());
        assertEquals(1, near(SmallBomb.class, 1000).size(), "the bomb stays for its crater smoke");
    }

    @Test
    void bombsLandingOnABuildAbove200DetonateOnItsTop() {
        h.run("tp 9000 64 -60");
        // Each bomb type gets its own tower 200 blocks apart in x, so near(x) finds only that
        // tower's bomb.
        String[] types = {"small_bomb", "big_bomb", "nuclear_bomb"};
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            int x = 9000 + i * 200;
            // A 3 by 3 stone tower from y 64 to 230, so its top block is at 230 and the bomb is
            // summoned at 231 + 200 = 431.
            h.run("fill " + x + " 64 0 " + (x + 2) + " 230 2 stone");
            // Dropped from 200 above the top, as the bomb item drops it.
            h.run("summon projectexplosive:" + type + " " + (x + 1.5) + " 431 1.5");
            // Only the summoned bomb is above y 400 here, which picks it out from anything else
            // near the tower.
            Entity bomb = near(Entity.class, x).stream().filter(e -> e.getY() > 400).findFirst().orElseThrow();
            // Reads the HasExploded flag from the bomb's saved data each tick, for up to 120
            // ticks.
            h.tickUntil(() -> bomb.saveWithoutId(new CompoundTag()).getBoolean("HasExploded"), 120);
            // Above 228 means the bomb went off within two blocks of the tower top rather than
            // falling through to the ground at 64.
            assertTrue(bomb.getY() > 228, type + " went off at y " + bomb.getY());
            // Discarded so it does not act in later tests on the shared world.
            bomb.discard();
        }
    }

    @Test
    void craterRemovesColumnDepthBlocksAndItsRimOnlyTheSurface() {
        // Slip 1: radius 5, depth ratio 0.6, no clusters thrown.
        CraterUtil.digCraterWithEjecta(h.host.level(), 2000.5, 64.0, 0.5, 5.0, 0.6, 0, 1.0);
        // Block (2004, 2) is 4 and 2 from the centre (2000.5, 0.5) measured at block centres, so
        // distance² is 16 + 4 = 20; the untouched surface is 63, so one removed block leaves 62.
        assertEquals(62, top(2004, 2), "rim (distance² 20): depth round(0.6) = 1");
        // Block (2005, 0) is 5 from the centre, so distance² 25 equals radius² 25 and the block
        // lies outside the crater.
        assertEquals(63, top(2005, 0), "edge (distance² 25): untouched");
        assertTrue(near(MultiBlockEntity.class, 2000).isEmpty());
    }

    @Test
    void bigBombPushesVillagersAway() {
        h.run("tp 3000 64 -60");
        // The villager stands 5 blocks east of the drop point at x 3000.
        h.run("summon minecraft:villager 3005 64 0.5");
        Villager villager = near(Villager.class, 3000).get(0);
        h.run("/custombomb 6 3000 64 0");
        BigBomb bomb = near(BigBomb.class, 3000).get(0);
        // Stops as soon as the villager is pushed past 3005.2 or removed, within 120 ticks.
        h.tickUntil(() -> villager.getX() > 3005.2 || villager.isRemoved(), 120);
        // Requires a push, not removal, and no velocity pulling the villager back toward the
        // blast.
        assertTrue(villager.getX() > 3005.2 && villager.getDeltaMovement().x >= 0.0, villager.position().toString());
        h.tickUntil(() -> !near(MultiBlockEntity.class, 3000).isEmpty(), 200);
        // The big bomb is still present once its clusters have been thrown.
        assertFalse(bomb.isRemoved());
    }

    @Test
    void aClusterLandingUnderABedrockRoofLeavesTheRoofStanding() {
        h.run("tp 8000 64 -20");
        // An 11 by 4 by 11 roof: 11 * 4 * 11 = 484 bedrock blocks, all of which must still stand
        // afterwards.
        h.run("fill 7995 65 -5 8005 68 5 bedrock"); // 2 to 4 above the ground block it lands in
        h.run("fill 8000 64 0 8000 64 0 stone");
        h.run("/testmultiblock 8000 64 0 1");
        // Waits until the cluster and any falling block it became are both gone, for up to 200
        // ticks.
        h.tickUntil(() -> near(MultiBlockEntity.class, 8000).isEmpty() && near(FallingBlockEntity.class, 8000).isEmpty(), 200);
        assertEquals("minecraft:bedrock 484\n", h.run("count 7995 65 -5 8005 68 5"));
        assertTrue(h.run("count 7995 60 -5 8005 64 5").contains("minecraft:stone 1\n"), "the block is back on the ground");
    }

    @Test
    void icbmFliesDropsItsBoosterThatFallsAndHandsItsWarheadToABomb() {
        h.run("tp 4000 64 -60");
        // An identity set, so the same booster entity seen on many ticks is counted once whatever
        // its equals does.
        Set<Entity> boosters = Collections.newSetFromMap(new IdentityHashMap<>());
        for (String warhead : List.of("small", "big")) {
            ServerLevel level = h.host.level();
            int x = warhead.equals("small") ? 4000 : 4100;
            // Each missile is launched 300 blocks west of its target, with the two targets 100
            // apart in x.
            ICBMEntity icbm = new ICBMEntity(level, new BlockPos(x - 300, 64, 0), new BlockPos(x, 63, 0), warhead);
            level.addFreshEntity(icbm);
            h.tickUntil(() -> {
                // Boosters are gathered every tick, since a booster may already be gone by the
                // time the missile is removed.
                boosters.addAll(h.entities(IcbmBoosterEntity.class));
                return icbm.isRemoved();
            }, 3000);
            Class<? extends Entity> handed = warhead.equals("small") ? SmallBomb.class : BigBomb.class;
            // Exactly one bomb of the warhead's type is left near the target; the message carries
            // the host's entity list.
            assertEquals(1, near(handed, x).size(), warhead + ": " + h.run("entities"));
        }
        // One booster per missile, two missiles.
        assertEquals(2, boosters.size());
        h.tickUntil(() -> boosters.stream().allMatch(Entity::isRemoved), 600);
    }

    @Test
    void fireBombLightsTheGroundThrowsFireTrailsAndBurnsMobs() {
        h.run("tp 5000 64 -40");
        h.run("summon minecraft:villager 5002 64 0");
        Villager villager = near(Villager.class, 5000).get(0);
        // The count before the drop, so fire systems left by other tests do not change the check.
        int systems = FirePropagationManager.getInstance().getActiveSystemCount();
        h.run("summon projectexplosive:fire_bomb 5000 70 0");
        h.tickUntil(() -> near(FireBomb.class, 5000).isEmpty(), 100);
        // The bomb itself starts exactly one fire system.
        assertEquals(systems + 1, FirePropagationManager.getInstance().getActiveSystemCount());
        assertFalse(near(FireTrail.class, 5000).isEmpty());
        assertTrue(villager.isOnFire());
        h.tickUntil(() -> near(FireTrail.class, 5000).isEmpty(), 400);
        // Each trail lights a fire where it lands.
        assertTrue(FirePropagationManager.getInstance().getActiveSystemCount() > systems + 1);
    }

    @Test
    void fireBombUnderARoofFallsToTheFloorBeforeItGoesOff() {
        h.run("tp 5500 64 -40");
        // A stone roof at y 70, three blocks above the summon point, so the bomb cannot go up past
        // it.
        h.run("fill 5495 70 -5 5505 70 5 stone");
        h.run("summon projectexplosive:fire_bomb 5500.5 67 0.5");
        FireBomb bomb = near(FireBomb.class, 5500).get(0);
        h.tickUntil(bomb::isRemoved, 100);
        // Below 65 means it went off at floor level instead of against the roof.
        assertTrue(bomb.getY() < 65, "went off at y " + bomb.getY());
        near(FireTrail.class, 5500).forEach(Entity::discard);
        // Stops the fires this test started so they do not keep spreading.
        h.run("/stopfire");
    }

    @Test
    void ignitionSphereIsCentredOnTheBlockHoldingThePointAtNegativeCoordinates() throws IOException {
        // Slip 2: the fire bomb's call, radius 6 around a point in block (-6001, 64, -21).
        ServerLevel level = h.host.level();
        // The point lies in block (-6001, 64, -21) because flooring -6000.3 gives -6001 and
        // flooring -20.7 gives -21.
        FirePropagationManager.getInstance().startFirePropagation(level, -6000.3, 64.2, -20.7, 28, 6.0);
        // Writes the fire systems to disk so the test can read their cells from the saved file.
        h.run("save");
        Set<BlockPos> lit = new HashSet<>();
        CompoundTag data = (CompoundTag) NbtIo.readCompressed(dir.resolve("world/data/projectexplosive_fire.dat")).get("data");
        // 10 is the NBT tag id for compound, so only compound entries are listed.
        ListTag systems = data.getList("systems", 10);
        for (int i = 0; i < systems.size(); i++) {
            ListTag cells = systems.getCompound(i).getList("cells", 10);
            for (int c = 0; c < cells.size(); c++) {
                CompoundTag cell = cells.getCompound(c);
                if (cell.getString("state").equals("PARTICLE_FIRE")) {
                    // Only cells from this test's place (x below -5900) are kept, so fires from
                    // other tests do not count.
                    NbtUtils.readBlockPos(cell, "pos").filter(p -> p.getX() < -5900).ifPresent(lit::add);
                }
            }
        }
        // -6001 - 6 = -6007 and -6001 + 6 = -5995: both ends of the radius-6 sphere along x are
        // lit.
        assertTrue(lit.contains(new BlockPos(-6007, 64, -21)) && lit.contains(new BlockPos(-5995, 64, -21)), lit.toString());
        // -21 - 6 = -27 and -21 + 6 = -15 along z.
        assertTrue(lit.contains(new BlockPos(-6001, 64, -27)) && lit.contains(new BlockPos(-6001, 64, -15)));
        // -5994 and -14 lie 7 blocks from the floored centre and must stay unlit; measured from
        // the truncated block (-6000, -20) they would be 6 away and lit, so these catch a centre
        // rounded toward zero.
        assertFalse(lit.contains(new BlockPos(-5994, 64, -21)) || lit.contains(new BlockPos(-6001, 64, -14)));
        h.run("/stopfire");
    }

    @Test
    void fireSpreadsThroughWoodAndBurnsItOut() {
        // Rules of job 22: wood burns (to its dead variant, thrown up as a falling block), grass around turns to dirt.
        h.run("tp 7000 64 -40");
        // A 5 by 5 plank floor centred on the ignition point.
        h.run("fill 6998 64 -2 7002 64 2 minecraft:oak_planks");
        h.run("/ignitefire 7000 64 0");
        h.run("tick 1200");
        String counted = h.run("count 6996 60 -4 7004 66 4");
        // After 1200 ticks no planks or grass are left anywhere in the counted box.
        assertFalse(counted.contains("minecraft:oak_planks") || counted.contains("minecraft:grass_block"), counted);
        assertTrue(counted.contains("minecraft:dirt"), counted);
        h.run("/stopfire");
    }

    /** The entities of the type within 150 blocks (in x) of a job's place. */
    private static <T extends Entity> List<T> near(Class<T> type, double x) {
        // Only x is compared, so test places must be more than 150 blocks apart in x to stay
        // separate.
        return h.entities(type).stream().filter(e -> Math.abs(e.getX() - x) < 150).toList();
    }

    private static int top(int x, int z) {
        // The heightmap gives the y just above the highest blocking block, so subtracting 1 gives
        // that block's own y.
        return h.host.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }
}
