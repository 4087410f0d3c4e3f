/*
 * Drives the mod's items through the host's use action, one shared world and player for every
 * test. Each test teleports to its own area so bombs, fire and radiation from other tests stay
 * away. Before each test the player is put back in survival with an empty main hand, so item wear
 * and use-up are measured from a known state. Placed bombs are discarded after their checks so
 * they never explode into later tests. Event-bus listeners, direct calls into the environmental
 * classes and a tick helper cover what the commands cannot show.
 */
package com.project.explosive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.project.explosive.block.ModBlocks;
import com.project.explosive.entity.BigBomb;
import com.project.explosive.entity.FireBomb;
import com.project.explosive.entity.ICBMEntity;
import com.project.explosive.entity.NuclearBomb;
import com.project.explosive.entity.SmallBomb;
import com.project.explosive.environmental.EnvironmentalTransformer;
import com.project.explosive.environmental.RadiationManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Jobs 4-8 and 23 through the host's use action, then the mended slips 4, 7 and 8, then the
 * rules the items rest on. One world for all: each test works in its own area, in survival.
 */
class ItemJobsTest {
    @TempDir
    static Path dir;
    /**
     * Shared by every test: built in boot and sent quit after the last test.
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

    @BeforeEach
    void survivalWithAnEmptyHand() {
        // Some tests switch to creative, so survival is restored first; otherwise item use-up and
        // wear checks would see creative behaviour.
        h.run("mode survival");
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void bombItemsDropTheirBomb200AboveTheGroundTargetUsingUpOneOutsideCreative() {
        // With pitch 30 the look ray from 200.5 64 200.5 meets the ground in column 200 207, whose
        // first free y is 64.
        h.run("tp 200.5 64 200.5 0 30"); // the look ray meets the ground column 200 207 (first free y 64)
        // Worked example: 64 plus 200 plus 0.5 gives y 264.5, and column 200 207 centred gives x
        // 200.5, z 207.5.
        Vec3 drop = new Vec3(200.5, 264.5, 207.5);
        for (Class<? extends Entity> type : List.of(SmallBomb.class, BigBomb.class, NuclearBomb.class, FireBomb.class)) {
            String item = type == SmallBomb.class ? "small_bomb" : type == BigBomb.class ? "big_bomb"
                    : type == NuclearBomb.class ? "nuclear_bomb" : "fire_bomb";
            String out = h.run("use " + item);
            // The stack goes down to 15 here, while in creative it stays at 16, so one item is
            // used up only outside creative.
            assertTrue(out.contains("Main hand: 15 projectexplosive:" + item), out);
            Entity bomb = last(type);
            assertEquals(drop, bomb.position());
            // After one tick the bomb must already be lower. It is then discarded so it never
            // lands.
            h.run("tick");
            assertTrue(bomb.getY() < drop.y, "falling");
            bomb.discard();
        }
        h.run("mode creative");
        assertTrue(h.run("use small_bomb").contains("Main hand: 16 projectexplosive:small_bomb"));
        last(SmallBomb.class).discard();
    }

    @Test
    void icbmSneakUseCyclesTheWarheadAndUseLaunchesItFromFarAway() {
        h.run("tp 300.5 64 300.5 0 30");
        // Each sneak use moves the warhead one step: Small, Big, Nuclear, then back to Small. The
        // fourth sneak use leaves Big, which the launch carries.
        assertTrue(h.run("use icbm sneak").contains("Tooltip: Type: Big | Shift + click — cycle\n"));
        assertTrue(h.run("use icbm sneak").contains("Tooltip: Type: Nuclear"));
        assertTrue(h.run("use icbm sneak").contains("Tooltip: Type: Small"));
        h.run("use icbm sneak");
        assertTrue(h.run("use icbm").contains("Main hand: empty"));
        ICBMEntity icbm = last(ICBMEntity.class);
        double distance = Math.hypot(icbm.getX() - 300.5, icbm.getZ() - 300.5);
        // The missile starts between about 500 and 1000 blocks from the player, measured across x
        // and z only.
        assertTrue(distance >= 499 && distance <= 1001, "launched " + distance + " away");
        CompoundTag tag = icbm.saveWithoutId(new CompoundTag());
        assertEquals("big", tag.getString("ExplosionType"));
        // The stored target is the block the look ray met, 300 64 307, as three separate tags.
        assertEquals(new BlockPos(300, 64, 307), new BlockPos(tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ")));
        icbm.discard();
    }

    @Test
    void airstrikeCallerDropsFiveSmallBombsAroundTheTargetOverTheNextSeconds() {
        List<Vec3> dropped = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            // Only server-side SmallBombs within 100 of x 500 count, which keeps other tests'
            // bombs out.
            if (e.getEntity() instanceof SmallBomb bomb && !e.getLevel().isClientSide && Math.abs(bomb.getX() - 500) < 100) {
                dropped.add(bomb.position());
            }
        });
        h.run("tp 500.5 64 500.5 0 30"); // target: one above the ground at 500 64 507
        String out = h.run("use airstrike_caller");
        assertTrue(out.contains("[action bar] Airstrike called!\n"), out);
        assertTrue(out.contains("Main hand: empty"));
        // The player moves away so the blasts near the target cannot hit them during the wait.
        h.run("tp 500.5 64 300.5"); // out of the blasts
        h.run("tick 250");
        assertEquals(5, dropped.size());
        for (Vec3 p : dropped) {
            // Each bomb lands within 50 of the target centre 500.5, 507.5 and starts above y 250.
            assertTrue(Math.abs(p.x - 500.5) <= 50 && Math.abs(p.z - 507.5) <= 50 && p.y > 250, p.toString());
        }
        h.entities(SmallBomb.class).forEach(Entity::discard);
    }

    @Test
    void flamethrowerSetsFireAndBurnsWhatIsInItsPathAndTheExtinguisherPutsItOut() {
        // The plank wall spans x 100 to 106 at z 106, six blocks ahead of the player, who looks
        // toward positive z.
        h.run("fill 100 64 106 106 67 106 oak_planks"); // a wall six blocks ahead
        h.run("summon villager 103.5 64 103");
        Villager villager = last(Villager.class);
        h.run("tp 103.5 64 100.5 0 0");
        // One tick of use costs one durability and sets the villager between them on fire. A
        // villager's 20 health drops to at most 16.
        assertTrue(h.run("use flamethrower 1").contains("Main hand: 1 projectexplosive:flamethrower, damage 1/200"));
        assertTrue(villager.isOnFire());
        assertTrue(villager.getHealth() <= 16.0F, "hurt by 4");
        h.run("tick 40");
        // After 40 ticks the fire has spread onto the wall as tracked cells.
        assertTrue(h.run("/stopfire 103 65 106 5").matches("Extinguished [1-9]\\d* fire cell\\(s\\).*\n"));

        h.run("use flamethrower 1");
        h.run("tick 40");
        // A plain fire block is put in the spray's path so the extinguisher must remove it as well
        // as the tracked cells.
        h.run("fill 103 65 102 103 65 102 fire"); // in the spray's path
        assertTrue(h.run("use extinguisher 21").contains("Main hand: 1 projectexplosive:extinguisher, damage 1/300"));
        // After 21 ticks of spray the wall has no tracked cells left, the villager is out, and the
        // placed fire block is air.
        assertEquals("Extinguished 0 fire cell(s) within 5.0 blocks of (103.5, 65.0, 106.5).\n", h.run("/stopfire 103 65 106 5"));
        assertFalse(villager.isOnFire());
        assertEquals("minecraft:air 1\n", h.run("count 103 65 102 103 65 102"));
        villager.discard();
    }

    @Test
    void aThrownWaterSplashPotionAndAWaterBucketPutOutTrackedFires() {
        h.run("fill 150 64 156 156 67 156 oak_planks");
        h.run("tp 153.5 64 150.5 0 0");
        h.run("use flamethrower 1");
        // The thrown potion shows as an added entity. Thirty ticks later it is gone, and the
        // tracked fire is out.
        assertTrue(h.run("use splash_potion").contains("+ #"));
        assertTrue(h.run("tick 30").contains("-1 minecraft:potion"));
        assertEquals("Extinguished 0 fire cell(s) within 5.0 blocks of (153.5, 65.0, 156.5).\n", h.run("/stopfire 153 65 156 5"));

        h.run("use flamethrower 1");
        h.run("tp 153.5 64 153.5 0 20");
        // Looking down at pitch 20 from closer in, the bucket meets the wall's north face. This
        // shows the water reached the wall.
        assertTrue(h.run("use water_bucket").startsWith("Right-clicked (minecraft:oak_planks at 153 64 156 (north face)"));
        assertEquals("Extinguished 0 fire cell(s) within 5.0 blocks of (153.5, 65.0, 156.5).\n", h.run("/stopfire 153 65 156 5"));
    }

    // ---- the mended slips ----

    @Test
    void aBlastedLogBecomesADeadLogKeepingItsAxis() {
        BlockPos pos = new BlockPos(700, 64, 700);
        // The flag value 3 passed to setBlock updates the block's neighbours and clients. The X
        // axis checks that the axis survives the change.
        h.host.level().setBlock(pos, Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        EnvironmentalTransformer.transformTerrainAtPosition(h.host.level(), pos);
        BlockState dead = h.host.level().getBlockState(pos);
        assertSame(ModBlocks.DEAD_OAK_LOG.get(), dead.getBlock());
        assertEquals(Direction.Axis.X, dead.getValue(RotatedPillarBlock.AXIS));
    }

    @Test
    void prodromalSicknessDrainsHungerByOneButNeverRaisesIt() {
        ServerPlayer p = player();
        // A dose of 1.5 puts the player in the prodromal stage.
        RadiationManager.getPlayerRadiationData(p).addDose(1.5);
        assertEquals(RadiationManager.STAGE_PRODROMAL, RadiationManager.getPlayerRadiationData(p).getArsStage());
        p.getFoodData().setFoodLevel(3);
        // At food level 3, the level stays 3 past the next 200-tick boundary. From 10 it drops by
        // exactly one, to 9.
        tickPast200();
        assertEquals(3, p.getFoodData().getFoodLevel());
        p.getFoodData().setFoodLevel(10);
        tickPast200();
        assertEquals(9, p.getFoodData().getFoodLevel());
        RadiationManager.clearPlayerRadiation(p);
    }

    @Test
    void radiationSourceDecaysByTheRateEachTick() {
        BlockPos at = new BlockPos(900, 64, 900);
        RadiationManager.addRadiationSource(h.host.level(), at, 10.0, 1000);
        h.run("tick 10");
        // Worked example: 10 times 0.999 to the tenth power is about 9.9004, checked to within
        // 1e-9.
        assertEquals(10.0 * Math.pow(0.999, 10), RadiationManager.getNearestSource(at).getIntensity(), 1e-9);
        RadiationManager.clearAllRadiation();
    }

    // ---- the rules the items rest on ----

    @Test
    void heldItemsWearOnTheirScheduleExceptInCreativeAndBreakAtTheirDurability() {
        h.run("tp 1200.5 64 1200.5 0 0");
        assertTrue(h.run("use flamethrower 61").contains("damage 2/200")); // worn on use ticks 0 and 60
        assertTrue(h.run("use extinguisher 31").contains("damage 2/300")); // worn on use ticks 0 and 30
        // With damage at 299 of 300, the next wear breaks the extinguisher. The hand goes empty,
        // and no release is printed.
        player().getMainHandItem().setDamageValue(299);
        String broken = h.run("use extinguisher 5");
        assertTrue(broken.contains("Main hand: empty") && !broken.contains("Released"), broken);
        h.run("mode creative");
        // In creative, 61 ticks of use leave the flamethrower at damage 0.
        assertTrue(h.run("use flamethrower 61").contains("damage 0/200"));
        // This clears the fires this test started.
        h.run("/stopfire");
    }

    @Test
    void withNoGroundOnTheLookRayABombFallsAboveThePlayerAndAnIcbmTargetsThePlayersBlock() {
        // At pitch 0 the ray meets neither the ground nor a block.
        h.run("tp 1500.5 64 1500.5 0 0"); // level: the ray meets neither the ground nor a block
        h.run("use small_bomb");
        SmallBomb bomb = last(SmallBomb.class);
        // With no hit, the bomb appears 200 above the player's block centre: 64 plus 200 plus 0.5
        // gives 264.5.
        assertEquals(new Vec3(1500.5, 264.5, 1500.5), bomb.position());
        bomb.discard();
        h.run("use icbm");
        CompoundTag tag = last(ICBMEntity.class).saveWithoutId(new CompoundTag());
        // With no hit, the ICBM targets the player's own block, 1500 64 1500.
        assertEquals(new BlockPos(1500, 64, 1500), new BlockPos(tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ")));
        last(ICBMEntity.class).discard();
    }

    @Test
    void anUnknownStoredWarheadReadsSmallSoSneakUseMakesItBig() {
        ItemStack icbm = new ItemStack(com.project.explosive.item.ModItems.ICBM_ITEM.get());
        // An unknown stored type reads as Small, so one sneak use moves it to Big.
        CustomData.update(DataComponents.CUSTOM_DATA, icbm, tag -> tag.putString("ExplosionType", "bogus"));
        player().setItemInHand(InteractionHand.MAIN_HAND, icbm);
        assertTrue(h.run("use icbm sneak").contains("Tooltip: Type: Big"));
    }

    private static void tickPast200() {
        // Worked example: at game time 450, 450 mod 200 is 50, so 200 minus 50 plus 1 gives 151
        // ticks, ending at 601, one past 600. At exactly 400 it runs 201 ticks.
        h.run("tick " + (200 - h.host.level().getGameTime() % 200 + 1));
    }

    private static ServerPlayer player() {
        return h.host.player();
    }

    private static <T extends Entity> T last(Class<T> type) {
        // The newest entity is the one with the highest id, not the last in the list. This throws
        // when no entity of the type exists.
        return h.entities(type).stream().max(Comparator.comparingInt(Entity::getId)).orElseThrow();
    }
}
