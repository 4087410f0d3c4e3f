/*
 * Runs server-side fire spread as independent systems, each seeded at a point and advanced once
 * per level tick by onWorldTick with a share of a global per-tick cell budget. Each system keeps
 * per-block values in maps and works in generations. Cells due in the current cycle sit in
 * pendingQueue, while cells that are still burning or newly ignited go into nextQueue, and every
 * propagationInterval ticks the second queue is appended to the first. Processing a burning cell
 * passes heat to randomly chosen neighbours, burns its fuel, hurts nearby entities and may throw
 * an ember downwind; particles are drawn every third tick from both queues. The singleton's system
 * map is shared with the saved data, which refills it when a level loads and writes that level's
 * active systems back out.
 */
package com.project.explosive.util;

import com.project.explosive.Config;
import com.project.explosive.particle.ModParticles;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Subscribing on the game bus lets the static handlers below receive level tick, load and save
 * events without registering an instance.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
/**
 * Realistic heat-transfer-based fire propagation manager.
 * Simulates fire spread via thermal conduction, wind drift, fuel consumption,
 * burn progress and entity damage.
 */
public class FirePropagationManager {

    /**
     * Single shared instance; the static event handlers and the saved data all read and write its
     * system map through it.
     */
    private static final FirePropagationManager INSTANCE = new FirePropagationManager();
    /**
     * Systems keyed by their random UUID. It holds systems for every level, so each reader filters
     * by level. A concurrent map lets the tick handler's removeIf and iteration run while entries
     * are removed.
     */
    private final Map<UUID, FirePropagationSystem> activeSystems = new ConcurrentHashMap<>();

    // Physics constants / heuristics
    private static final double HEAT_RISE_FACTOR = 2.0;
    private static final double WIND_SPEED_FACTOR = 0.5;
    /**
     * Multiplier for a wood target whose offset from the source has unequal X and Z steps; see
     * calculateLogAxisFactor.
     */
    private static final double LOG_AXIS_FACTOR = 1.3;
    /**
     * Direction multiplier for targets below the source, against 2.0 for targets above and 1.0
     * plus wind bias on the same level.
     */
    private static final double DOWNWARD_TRANSFER_FACTOR = 0.3;
    /**
     * Heat at or below this is dropped in applyHeatToNeighbor before it touches resistance.
     */
    private static final double MIN_HEAT_TRANSFER = 0.1;

    /**
     * The private constructor keeps INSTANCE the only manager.
     */
    private FirePropagationManager() {}

    public static FirePropagationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Defaults to intensity 2 and no ignition radius.
     */
    public void startFirePropagation(ServerLevel level, double x, double y, double z) {
        startFirePropagation(level, x, y, z, 2);
    }

    public void startFirePropagation(ServerLevel level, double x, double y, double z, int initialIntensity) {
        startFirePropagation(level, x, y, z, initialIntensity, 0.0);
    }

    public void startFirePropagation(ServerLevel level, double x, double y, double z, int initialIntensity, double radius) {
        // When the config switch is off, nothing is created or registered.
        if (!Config.enableFirePropagation) return;

        // Each call gets a fresh random id, so repeated calls at one spot create separate systems
        // that share no cell state.
        UUID systemId = UUID.randomUUID();
        FirePropagationSystem system = new FirePropagationSystem(systemId, level, x, y, z);
        system.setInitialIntensity(initialIntensity);
        // Radii of 0.5 or less skip the sphere and leave only the single start cell that start()
        // seeds.
        if (radius > 0.5) {
            system.igniteRadius(radius, initialIntensity);
        }
        // The system is registered before start() so the next tick handler pass finds it.
        activeSystems.put(systemId, system);
        system.start();
    }

    /**
     * Unknown ids are ignored. The entry is removed at once rather than left for the tick
     * handler's cleanup.
     */
    public void stopFirePropagation(UUID systemId) {
        FirePropagationSystem system = activeSystems.get(systemId);
        if (system != null) {
            system.stop();
            activeSystems.remove(systemId);
        }
    }

    /**
     * Stops and drops every system in every level.
     */
    public void stopAllFirePropagations() {
        for (FirePropagationSystem system : activeSystems.values()) {
            system.stop();
        }
        activeSystems.clear();
    }

    /**
     * Returns how many burning cells were turned empty across all active systems of the given
     * level. Cells are tested by their block centre.
     */
    public int extinguishFiresInRadius(ServerLevel level, double x, double y, double z, double radius) {
        int extinguished = 0;
        // Squared once here so each cell test compares squared distances without a square root.
        double radiusSq = radius * radius;
        for (FirePropagationSystem system : activeSystems.values()) {
            if (system.level != level || !system.isActive) continue;
            extinguished += system.extinguishCellsInRadius(x, y, z, radiusSq);
        }
        return extinguished;
    }

    @SubscribeEvent
    public static void onWorldTick(LevelTickEvent.Post event) {
        // Runs once per level per server tick. Client levels are skipped, and the pattern match
        // supplies the level used to pick which systems advance.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // Systems whose own tick has turned isActive off are dropped here, on any level's tick,
        // before the budget is split.
        INSTANCE.activeSystems.entrySet().removeIf(entry -> !entry.getValue().isActive);

        // The global budget is 400 cells at density multiplier 1 and shrinks with lower
        // multipliers; multipliers above 1 don't raise it. Example: a multiplier of 0.5 gives 200.
        int globalTickBudget = (int)(400.0f * Math.min(1.0f, Config.particleDensityMultiplier));
        // Potato mode caps the budget at 220.
        if (Config.isPotatoMode()) {
            globalTickBudget = Math.min(globalTickBudget, 220);
        }
        // The count covers systems in every level, so a system's share depends on fires in all
        // levels, not just this one.
        int activeSystemCount = INSTANCE.activeSystems.size();
        if (activeSystemCount == 0) return;
        // Each system gets at least 5 cells. Example: a budget of 400 and 3 systems gives 133
        // each. With 100 systems, 400/100 = 4 is raised to 5, so the total can exceed the global
        // budget.
        int budgetPerSystem = Math.max(5, globalTickBudget / activeSystemCount);

        for (FirePropagationSystem system : INSTANCE.activeSystems.values()) {
            // Only systems of the ticking level advance, so each system ticks once per server
            // tick.
            if (system.level == serverLevel) {
                system.tick(budgetPerSystem);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Fetching the saved data when a level loads makes the storage read the level's stored
            // tag, and the data's constructor puts each stored system back into the shared map.
            FirePropagationSavedData.get(serverLevel);
        }
    }

    @SubscribeEvent
    public static void onLevelSave(LevelEvent.Save event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Marks the data dirty so the storage calls save and writes this level's active
            // systems.
            FirePropagationSavedData.get(serverLevel).setDirty();
        }
    }

    /**
     * Fire propagation system instance managing an individual fire spread task
     */
    private static class FirePropagationSystem {
        /**
         * Id under which the manager stores this system; it is written to and read from the saved
         * tag.
         */
        private final UUID systemId;
        /**
         * Level whose blocks and entities this system reads and changes; the manager ticks the
         * system only from this level's tick.
         */
        private final ServerLevel level;
        /**
         * Origin in world coordinates. Spread is bounded by MAX_SPREAD_RADIUS around it, and
         * neighbour heat is weakened with distance from it.
         */
        private final double startX, startY, startZ;

        /**
         * Per-block cell state; positions absent from the map count as EMPTY through getState.
         * Extinguished cells stay in the map as EMPTY.
         */
        private final Map<BlockPos, CellState> cellStates = new ConcurrentHashMap<>();
        /**
         * Per-cell intensity. setState raises it by 2, up to 20, each time a cell is marked as
         * fire, and it is passed on to the cells this one ignites.
         */
        private final Map<BlockPos, Integer> fireIntensity = new ConcurrentHashMap<>();
        /**
         * Remaining heat resistance per cell. Heat lowers it, and a cell ignites when it reaches 0
         * while it has fuel.
         */
        private final Map<BlockPos, Integer> thermalResistance = new ConcurrentHashMap<>();
        /**
         * Fuel left per cell, consumed while burning; at 0 the cell becomes BURNED and its block
         * is replaced.
         */
        private final Map<BlockPos, Integer> fuelAmount = new ConcurrentHashMap<>();
        /**
         * Heat per cell, set to 100 on ignition and cooled by 1 per burn step down to 20.
         */
        private final Map<BlockPos, Integer> heatLevel = new ConcurrentHashMap<>();
        /**
         * Tick of each cell's last heat transfer, enforcing an 8-tick gap. It is not saved, so the
         * gap restarts after loading.
         */
        private final Map<BlockPos, Integer> lastHeatTransferTick = new ConcurrentHashMap<>();
        /**
         * Visual burn progress per cell, 0 to 99, which picks the burning-particle stage; it never
         * removes blocks.
         */
        private final Map<BlockPos, Integer> burnProgress = new ConcurrentHashMap<>();
        /**
         * Tick of each cell's last burning-effect update, enforcing a 16-tick gap.
         */
        private final Map<BlockPos, Integer> lastBurnEffectTick = new ConcurrentHashMap<>();
        /**
         * Tick of each cell's last entity damage, enforcing a 10-tick gap.
         */
        private final Map<BlockPos, Integer> lastEntityDamageTick = new ConcurrentHashMap<>();

        /**
         * Cells due in the current cycle; tick drains this queue gradually across the cycle.
         */
        private final Queue<BlockPos> pendingQueue = new ArrayDeque<>();
        /**
         * Cells for the next cycle, appended to pendingQueue every propagationInterval ticks.
         * Neither queue rejects duplicates.
         */
        private final Queue<BlockPos> nextQueue = new ArrayDeque<>();

        /**
         * Set by start and cleared by tick once shouldStop is seen; the manager drops systems that
         * have it off.
         */
        private volatile boolean isActive = false;
        /**
         * Requests a stop. The next tick turns isActive off, so a stop takes effect one tick
         * later.
         */
        private volatile boolean shouldStop = false;
        /**
         * Ticks since start. It drives the lifetime, cycle boundaries, wind changes and every
         * per-cell cooldown.
         */
        private int currentTickCount = 0;
        /**
         * Consecutive cycle boundaries at which both queues were empty; three in a row stop the
         * system.
         */
        private int emptyQueueCount = 0;

        // Wind system
        private double windSpeed;
        /**
         * Changed only through setWindAngle so windDirection stays in step with it.
         */
        private double windAngle; // radians, horizontal plane
        /**
         * Unit vector in the XZ plane with y always 0, so embers get no vertical wind push.
         */
        private Vec3 windDirection; // normalized horizontal vector

        /**
         * Recomputes the direction vector from the angle. Example: angle π gives about (-1, 0, 0),
         * wind blowing toward negative X.
         */
        private void setWindAngle(double angle) {
            this.windAngle = angle;
            this.windDirection = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        }

        /**
         * Intensity given to the start cell before setState adds 2.
         */
        private int initialIntensity = 2;
        /**
         * Cycle length in ticks, restored from the saved tag when loading.
         */
        private int propagationInterval; // base ~25 ticks

        /**
         * After 3600 ticks the system asks to stop even if cells are still burning.
         */
        private static final int MAX_LIFETIME_TICKS = 3600;
        /**
         * Cells farther than this from the origin receive no neighbour heat and no embers.
         */
        private static final double MAX_SPREAD_RADIUS = 36.0;

        /**
         * PARTICLE_FIRE marks a burning cell and is the only state that gets processed, hurts
         * entities or draws particles. BURNED cells are left alone, and EMPTY is also what
         * untracked positions read as.
         */
        private enum CellState { EMPTY, INFLAMMABLE, PARTICLE_FIRE, BURNED }

        /**
         * Particle types are looked up once in the constructor and reused by the spawn methods.
         */
        private final SimpleParticleType cachedFireFlame;
        private final SimpleParticleType cachedSmallFire;
        private final SimpleParticleType cachedFireSmoke;
        private final SimpleParticleType cachedEmber;

        public FirePropagationSystem(UUID id, ServerLevel level, double x, double y, double z) {
            this.systemId = id;
            this.level = level;
            this.startX = x;
            this.startY = y;
            this.startZ = z;
            // The cycle length is rolled between 25 and 35 ticks inclusive.
            this.propagationInterval = 25 + level.random.nextInt(11);
            // The wind starts within about ±0.45 rad of π, so it blows roughly toward negative X.
            setWindAngle(Math.PI + (level.random.nextDouble() - 0.5) * 0.9); // prevailing direction plus randomness
            // The wind speed is between 0.25 and 0.45.
            this.windSpeed = 0.25 + level.random.nextDouble() * 0.2;
            this.cachedFireFlame = ModParticles.FIRE_FLAME_PARTICLE.get();
            this.cachedSmallFire = ModParticles.SMALL_FIRE_PARTICLE.get();
            this.cachedFireSmoke = ModParticles.FIRE_SMOKE_PARTICLE.get();
            this.cachedEmber = ModParticles.EMBER_PARTICLE.get();
        }

        public UUID getId() { return systemId; }

        /**
         * Writes what is needed to resume: origin, timing counters, wind and every tracked cell
         * with its optional values. Cooldown stamps are not written.
         */
        public CompoundTag save() {
            CompoundTag nbt = new CompoundTag();
            nbt.putUUID("id", systemId);
            nbt.putDouble("startX", startX);
            nbt.putDouble("startY", startY);
            nbt.putDouble("startZ", startZ);
            nbt.putInt("initialIntensity", initialIntensity);
            nbt.putInt("propagationInterval", propagationInterval);
            nbt.putInt("currentTickCount", currentTickCount);
            nbt.putInt("emptyQueueCount", emptyQueueCount);
            nbt.putBoolean("isActive", isActive);
            nbt.putDouble("windAngle", windAngle);
            nbt.putDouble("windSpeed", windSpeed);

            ListTag cellsList = new ListTag();
            // Per-cell values are written only when present, so load can use contains to restore
            // exactly the maps that had entries.
            for (Map.Entry<BlockPos, CellState> entry : cellStates.entrySet()) {
                BlockPos pos = entry.getKey();
                CompoundTag cellNbt = new CompoundTag();
                cellNbt.put("pos", NbtUtils.writeBlockPos(pos));
                cellNbt.putString("state", entry.getValue().name());
                if (fireIntensity.containsKey(pos)) cellNbt.putInt("intensity", fireIntensity.get(pos));
                if (thermalResistance.containsKey(pos)) cellNbt.putInt("resistance", thermalResistance.get(pos));
                if (fuelAmount.containsKey(pos)) cellNbt.putInt("fuel", fuelAmount.get(pos));
                if (heatLevel.containsKey(pos)) cellNbt.putInt("heat", heatLevel.get(pos));
                if (burnProgress.containsKey(pos)) cellNbt.putInt("burn", burnProgress.get(pos));
                cellsList.add(cellNbt);
            }
            nbt.put("cells", cellsList);

            ListTag pendingList = new ListTag();
            // Queue order is kept, so load rebuilds both queues in the same order.
            for (BlockPos pos : pendingQueue) pendingList.add(NbtUtils.writeBlockPos(pos));
            nbt.put("pending", pendingList);

            ListTag nextList = new ListTag();
            for (BlockPos pos : nextQueue) nextList.add(NbtUtils.writeBlockPos(pos));
            nbt.put("next", nextList);

            return nbt;
        }

        public static FirePropagationSystem load(CompoundTag nbt, ServerLevel level) {
            UUID id = nbt.getUUID("id");
            double x = nbt.getDouble("startX");
            double y = nbt.getDouble("startY");
            double z = nbt.getDouble("startZ");
            // The constructor rolls a fresh interval and wind; the lines below overwrite them with
            // the saved values.
            FirePropagationSystem system = new FirePropagationSystem(id, level, x, y, z);
            system.initialIntensity = nbt.getInt("initialIntensity");
            system.propagationInterval = nbt.getInt("propagationInterval");
            system.currentTickCount = nbt.getInt("currentTickCount");
            system.emptyQueueCount = nbt.getInt("emptyQueueCount");
            // isActive is restored as saved, and start is not called, so no start cell is added
            // again.
            system.isActive = nbt.getBoolean("isActive");

            // A tag without windAngle keeps the random wind from the constructor.
            if (nbt.contains("windAngle")) {
                system.setWindAngle(nbt.getDouble("windAngle"));
                system.windSpeed = nbt.getDouble("windSpeed");
            }

            // Type 10 selects compound entries.
            ListTag cellsList = nbt.getList("cells", 10);
            for (int i = 0; i < cellsList.size(); i++) {
                CompoundTag cellNbt = cellsList.getCompound(i);
                // A position that can't be read falls back to BlockPos.ZERO.
                BlockPos pos = NbtUtils.readBlockPos(cellNbt, "pos").orElse(BlockPos.ZERO);
                // valueOf throws on an unknown state name; the saved-data constructor catches that
                // and skips the whole system.
                system.cellStates.put(pos, CellState.valueOf(cellNbt.getString("state")));
                if (cellNbt.contains("intensity")) system.fireIntensity.put(pos, cellNbt.getInt("intensity"));
                if (cellNbt.contains("resistance")) system.thermalResistance.put(pos, cellNbt.getInt("resistance"));
                if (cellNbt.contains("fuel")) system.fuelAmount.put(pos, cellNbt.getInt("fuel"));
                if (cellNbt.contains("heat")) system.heatLevel.put(pos, cellNbt.getInt("heat"));
                if (cellNbt.contains("burn")) system.burnProgress.put(pos, cellNbt.getInt("burn"));
            }

            // Type 11 is the int-array tag that the positions were written as; arrays without
            // exactly three ints are skipped.
            ListTag pendingList = nbt.getList("pending", 11);
            for (int i = 0; i < pendingList.size(); i++) {
                int[] coords = pendingList.getIntArray(i);
                if (coords.length == 3) system.pendingQueue.add(new BlockPos(coords[0], coords[1], coords[2]));
            }

            ListTag nextList = nbt.getList("next", 11);
            for (int i = 0; i < nextList.size(); i++) {
                int[] coords = nextList.getIntArray(i);
                if (coords.length == 3) system.nextQueue.add(new BlockPos(coords[0], coords[1], coords[2]));
            }
            return system;
        }

        public void setInitialIntensity(int intensity) { this.initialIntensity = intensity; }

        /**
         * Lights every eligible cell in a sphere around the origin and queues it for the first
         * cycle.
         */
        public void igniteRadius(double radius, int intensity) {
            // Scans the cube of half-width ceil(radius) and keeps only points inside the sphere.
            // Example: radius 1.5 scans offsets -2..2 and keeps those with squared length up to
            // 2.25, which are the centre, 6 faces and 12 edges.
            int r = (int)Math.ceil(radius);
            BlockPos center = BlockPos.containing(startX, startY, startZ);
            for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
            for (int dz = -r; dz <= r; dz++) {
                if (dx*dx + dy*dy + dz*dz > radius*radius) continue;
                BlockPos target = center.offset(dx, dy, dz);
                // Only untracked or extinguished cells whose block holds no fluid are lit; air
                // counts as inflammable here.
                if (getState(target) == CellState.EMPTY && isBlockInflammable(target)) {
                    // Intensity is stored before setState so the fire branch raises it by 2.
                    fireIntensity.put(target, intensity);
                    setState(target, CellState.PARTICLE_FIRE);
                    // contains keeps this sweep from queuing a cell twice; it is a linear scan of
                    // the queue.
                    if (!pendingQueue.contains(target)) pendingQueue.offer(target);
                }
            }
        }

        public void start() {
            // A second call on a running system does nothing.
            if (isActive) return;
            isActive = true;
            shouldStop = false;
            currentTickCount = 0;
            // Flooring matches BlockPos.containing in igniteRadius, so negative coordinates map to
            // the same cell.
            BlockPos startPos = new BlockPos((int)Math.floor(startX), (int)Math.floor(startY), (int)Math.floor(startZ));
            // Stored before setState so the start cell burns at initialIntensity plus 2.
            fireIntensity.put(startPos, initialIntensity);
            setState(startPos, CellState.PARTICLE_FIRE);
            pendingQueue.offer(startPos);
        }

        public void stop() {
            // Only requests the stop; the manager drops the system after the next tick turns
            // isActive off. All maps and queues are emptied at once.
            shouldStop = true;
            cellStates.clear();
            fireIntensity.clear();
            thermalResistance.clear();
            fuelAmount.clear();
            heatLevel.clear();
            lastHeatTransferTick.clear();
            lastEntityDamageTick.clear();
            burnProgress.clear();
            lastBurnEffectTick.clear();
            pendingQueue.clear();
            nextQueue.clear();
        }

        public int extinguishCellsInRadius(double x, double y, double z, double radiusSq) {
            int count = 0;
            // Positions are collected first and extinguished after the loop because extinguishFire
            // writes back into cellStates.
            List<BlockPos> toExtinguish = new ArrayList<>();
            for (Map.Entry<BlockPos, CellState> entry : cellStates.entrySet()) {
                if (entry.getValue() != CellState.PARTICLE_FIRE) continue;
                BlockPos pos = entry.getKey();
                // Distance is measured to the block centre, hence the 0.5 offsets.
                double dx = pos.getX() + 0.5 - x;
                double dy = pos.getY() + 0.5 - y;
                double dz = pos.getZ() + 0.5 - z;
                if (dx*dx + dy*dy + dz*dz <= radiusSq) toExtinguish.add(pos);
            }
            for (BlockPos pos : toExtinguish) {
                // Extinguished cells play steam effects and stay in the queues. processSingleCell
                // skips them later because they are no longer PARTICLE_FIRE.
                extinguishFire(pos, true);
                count++;
            }
            return count;
        }

        public void tick(int maxBlocksBudget) {
            // A pending stop deactivates the system and skips all work.
            if (shouldStop) { isActive = false; return; }
            currentTickCount++;
            // Passing the lifetime only sets the flag; deactivation happens one tick later.
            if (currentTickCount > MAX_LIFETIME_TICKS) { shouldStop = true; return; }

            // Every 120 ticks the wind turns by at most ±0.06 rad.
            if (currentTickCount % 120 == 0) {
                setWindAngle(windAngle + (level.random.nextDouble() - 0.5) * 0.12);
            }

            // At each cycle boundary the next generation joins the current one. Example: with
            // interval 30, checks fall at ticks 30, 60 and 90, and three checks with both queues
            // empty, about 90 ticks, stop the system.
            if (currentTickCount % propagationInterval == 0) {
                if (pendingQueue.isEmpty() && nextQueue.isEmpty()) {
                    emptyQueueCount++;
                    if (emptyQueueCount >= 3) shouldStop = true;
                } else {
                    emptyQueueCount = 0;
                    // Appended rather than replaced, so cells left unprocessed in pendingQueue
                    // stay in front.
                    pendingQueue.addAll(nextQueue);
                    nextQueue.clear();
                }
            }

            if (!pendingQueue.isEmpty()) {
                // Spreads the current queue over the ticks left in the cycle. Example: interval 30
                // at tick 35 leaves 25 ticks, and 50 queued cells give ceil(50/25) = 2 cells this
                // tick. The modulus lies in 0..interval-1, so ticksLeftInCycle is between 1 and
                // the interval.
                int ticksLeftInCycle = propagationInterval - (currentTickCount % propagationInterval);
                if (ticksLeftInCycle <= 0) ticksLeftInCycle = 1;
                int cellsToProcess = (int)Math.ceil((double)pendingQueue.size() / ticksLeftInCycle);
                // The manager's per-system budget caps the work, so a large queue can run past the
                // boundary and merge with the next generation.
                cellsToProcess = Math.min(cellsToProcess, maxBlocksBudget);
                for (int i = 0; i < cellsToProcess && !pendingQueue.isEmpty(); i++) {
                    processSingleCell(pendingQueue.poll());
                }
            }

            // Particles are drawn every third tick and receive the same budget figure.
            if (currentTickCount % 3 == 0) {
                spawnParticlesForActiveFires(maxBlocksBudget);
            }
        }

        private void processSingleCell(BlockPos firePos) {
            // Cells queued twice, or changed since they were queued, are skipped here, so stale
            // queue entries cost only this check.
            if (getState(firePos) != CellState.PARTICLE_FIRE) return;
            // Water or rain may put the fire out, and then nothing else happens to the cell this
            // step.
            if (checkExtinguish(firePos)) return;
            // A burning cell whose block is now air is put out without steam; this includes a
            // start cell placed in air.
            if (level.getBlockState(firePos).isAir()) {
                // Fire block got destroyed (e.g., TNT explosion) -> extinguish
                extinguishFire(firePos, false);
                return;
            }
            // A quarter of cells are passed unchanged to the next generation, which slows and
            // randomises the spread.
            if (level.random.nextDouble() < 0.25) { nextQueue.offer(firePos); return; }

            // Heat is passed on before fuel is burned because burnout clears the cell's intensity
            // and heat, and a burned-out cell is not queued again.
            transferHeatToNeighbors(firePos);
            consumeFuelAndCheckBurnout(firePos);
            damageNearbyEntities(firePos);
            launchWindEmbers(firePos);

            // Only cells still burning after fuel consumption join the next generation.
            if (getState(firePos) == CellState.PARTICLE_FIRE) nextQueue.offer(firePos);
        }

        private void damageNearbyEntities(BlockPos firePos) {
            if (!Config.enableFireDamage) return;
            // Three quarters of calls do nothing, and a cell that did damage waits 10 ticks before
            // it can do so again.
            if (level.random.nextDouble() > 0.25) return;
            // With a default of 0, no cell does damage during the system's first 9 ticks.
            int lastDamageTick = lastEntityDamageTick.getOrDefault(firePos, 0);
            if (currentTickCount - lastDamageTick < 10) return;
            lastEntityDamageTick.put(firePos, currentTickCount);

            // Damage grows with intensity, burning neighbours and heat. Example: intensity 2, heat
            // 100 and no burning neighbours give 3 × 0.7 = 2.1, size factor 1.0 and heat factor
            // 1.25, about 2.6 in total.
            int nearbyFires = countNearbyFires(firePos);
            int heat = heatLevel.getOrDefault(firePos, 50);
            int intensity = fireIntensity.getOrDefault(firePos, 2);
            float intensityDmgScale = 0.5f + intensity / 10f;
            float baseDamage = 3.0f * intensityDmgScale;
            float sizeFactor = 1.0f + nearbyFires * 0.25f;
            // Heat below 48 still counts as 0.6, so cooled cells keep doing damage.
            float heatFactor = Math.max(0.6f, heat / 80f);
            float totalDamage = baseDamage * sizeFactor * heatFactor;
            // Reach grows slightly with neighbours and intensity. The box spans the block plus
            // radius on each horizontal side and runs from one block below to three above.
            double radius = 1.5 + nearbyFires * 0.08 + (intensity * 0.02);
            AABB searchBox = new AABB(
                firePos.getX() - radius, firePos.getY() - 1, firePos.getZ() - radius,
                firePos.getX() + radius + 1, firePos.getY() + 3, firePos.getZ() + radius + 1
            );
            List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, searchBox);
            for (LivingEntity entity : entities) {
                // Burn time adds one second per two burning neighbours, using integer division.
                entity.igniteForSeconds(4 + nearbyFires / 2);
                entity.hurt(entity.damageSources().onFire(), totalDamage);
                // With three or more of the six face neighbours burning, entities are also blinded
                // and take suffocation-type damage. Wither needs all six, since countNearbyFires
                // returns at most 6.
                if (nearbyFires >= 3) {
                    int blindDuration = 40 + nearbyFires *5;
                    entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, blindDuration, 0, false, false));
                    float chokeDamage = 2.0f + nearbyFires * 0.5f;
                    entity.hurt(entity.damageSources().inWall(),chokeDamage);
                    if (nearbyFires >= 6) {
                        entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0, false, false));
                    }
                }
                if (entity instanceof PathfinderMob mob) {
                    // Path-finding mobs are sent about 7 blocks directly away from the cell
                    // centre, with up to ±2 blocks of sideways jitter, at speed 1.5.
                    Vec3 awayVec = mob.position().subtract(firePos.getX() + 0.5, firePos.getY(), firePos.getZ() + 0.5).normalize().scale(7.0);
                    awayVec = awayVec.add((level.random.nextDouble() - 0.5) * 4.0, 0, (level.random.nextDouble() - 0.5) * 4.0);
                    Vec3 targetPos = mob.position().add(awayVec);
                    mob.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, 1.5);
                }
            }
        }

        private void launchWindEmbers(BlockPos firePos) {
            int intensity = fireIntensity.getOrDefault(firePos, 0);
            // Only cells of intensity 5 or more throw embers.
            if (intensity < 5) return;
            // The chance per processed cell is 0.08% per intensity point. Example: intensity 10
            // gives 0.8%, and intensity 20 gives 1.6%.
            double emberChance = 0.008 * (intensity / 10.0);
            if (level.random.nextDouble() > emberChance) return;
            // Throw distance is 2 to 6 blocks downwind, with sideways scatter up to a quarter of
            // the distance each way and a rise of up to 0.4 times the distance.
            double dist = 2.0 + level.random.nextDouble() * 4.0;
            double spread = 0.5;
            double dx = windDirection.x * dist + (level.random.nextDouble() - 0.5) * spread * dist;
            double dy = windDirection.y * dist + (level.random.nextDouble() * 0.4 * dist);
            double dz = windDirection.z * dist + (level.random.nextDouble() - 0.5) * spread * dist;
            // The int cast truncates toward zero, so offsets under one block on an axis become 0.
            BlockPos targetPos = firePos.offset((int)dx, (int)dy, (int)dz);
            // Embers that land beyond the spread radius from the origin, or on a cell already
            // burning or burned, are dropped.
            double distFromStartSq = targetPos.distSqr(new BlockPos((int)startX, (int)startY, (int)startZ));
            if (distFromStartSq <= MAX_SPREAD_RADIUS * MAX_SPREAD_RADIUS && canIgniteBlock(targetPos)) {
                // The landing cell gets 4 heat per intensity point directly, bypassing the
                // transfer factors. Example: intensity 10 gives 40 heat, which lowers resistance
                // by 20.
                applyHeatToNeighbor(targetPos, 40 * (intensity / 10.0), intensity);
                // The ember particle appears only when the landing succeeded and moves at a tenth
                // of the offset.
                ParticleUtil.spawnLongDistanceParticles(level, cachedEmber, firePos.getX() + 0.5, firePos.getY() + 0.5, firePos.getZ() + 0.5, 1, dx * 0.1, dy * 0.1, dz * 0.1);
            }
        }

        private boolean checkExtinguish(BlockPos pos) {
            // Water in the cell itself or in any face neighbour always puts the fire out; rain has
            // only an 85% chance per check.
            BlockState state = level.getBlockState(pos);

            // Direct contact
            if (state.getFluidState().is(FluidTags.WATER)) {
                extinguishFire(pos, true);
                return true;
            }

            // Adjacent water sources
            BlockPos[] adjacents = {
                pos.above(), pos.below(), pos.north(), pos.south(), pos.east(), pos.west()
            };
            for (BlockPos adj : adjacents) {
                if (level.getBlockState(adj).getFluidState().is(FluidTags.WATER)) {
                    extinguishFire(pos, true);
                    return true;
                }
            }

            // Rain exposure
            if (level.isRaining() && level.isRainingAt(pos.above())) {
                // Rain counts only if it reaches the block above, so covered fires keep burning.
                if (level.random.nextDouble() < 0.85) {
                    extinguishFire(pos, true);
                    return true;
                }
            }

            return false;
        }

        /**
         * Turns a cell EMPTY and drops all its per-cell values, so a relit cell starts again from
         * block defaults.
         */
        private void extinguishFire(BlockPos pos, boolean playSteamEffects) {
            // EMPTY rather than BURNED leaves the cell open to being lit again by later heat.
            setState(pos, CellState.EMPTY);
            if (playSteamEffects) {
                // The steam sound plays 60% of the time at a random pitch around 2.6, while the
                // cloud puff always appears.
                if (level.random.nextDouble() < 0.6) {
                    SoundUtil.playAt(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.7F, 2.6F + (level.random.nextFloat() - level.random.nextFloat()) * 0.8F);
                }
                level.sendParticles(
                    ParticleTypes.CLOUD,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    4, 0.2, 0.3, 0.2, 0.05
                );
            }

            // Clear associated per-cell maps
            burnProgress.remove(pos);
            lastBurnEffectTick.remove(pos);
            fuelAmount.remove(pos);
            heatLevel.remove(pos);
            lastHeatTransferTick.remove(pos);
            lastEntityDamageTick.remove(pos);
            thermalResistance.remove(pos);
            fireIntensity.remove(pos);
        }

        private void transferHeatToNeighbors(BlockPos heatSourcePos) {
            // The -100 default lets a cell's first transfer happen at once; after that, transfers
            // from one cell are at least 8 ticks apart.
            int lastTransferTick = lastHeatTransferTick.getOrDefault(heatSourcePos, -100);
            if (currentTickCount - lastTransferTick < 8) return;

            lastHeatTransferTick.put(heatSourcePos, currentTickCount);

            // A random subset of the 18 face and edge neighbours, never empty.
            BlockPos[] selectedNeighbors = getRandomNeighborsWithBias(heatSourcePos);

            // Intensity scaling adds aggressiveness directly
            int intensity = fireIntensity.getOrDefault(heatSourcePos, 2);
            double intensityMultiplier = 0.5 + (intensity / 10.0); // intensity 2 -> 0.7, 5 -> 1.0, 10 -> 1.5

            for (BlockPos neighborPos : selectedNeighbors) {
                double dx = neighborPos.getX() - startX;
                double dy = neighborPos.getY() - startY;
                double dz = neighborPos.getZ() - startZ;
                double distanceSq = dx * dx + dy * dy + dz * dz;
                // Targets outside the radius around the origin are skipped. Distance here is
                // measured to the block's lower corner, with no 0.5 offset.
                if (distanceSq > MAX_SPREAD_RADIUS * MAX_SPREAD_RADIUS) continue;

                double heatTransfer = calculateHeatTransfer(heatSourcePos, neighborPos);
                // Distance fatigue from the origin of the fire
                double distance = Math.sqrt(distanceSq);
                // Linear falloff with distance from the origin, floored at 0.05. Example: 18
                // blocks out gives 0.5, and 36 blocks gives the floor.
                double fatigue = Math.max(0.05, 1.0 - (distance / MAX_SPREAD_RADIUS));
                heatTransfer *= fatigue;
                heatTransfer *= intensityMultiplier;
                // The source intensity is passed on so an ignited neighbour inherits it.
                applyHeatToNeighbor(neighborPos, heatTransfer, intensity);
            }
        }

        /**
         * Get all neighbors including diagonal neighbors
         */
        private BlockPos[] getAllNeighbors(BlockPos pos) {
            // 6 direct neighbors
            BlockPos[] directNeighbors = {
                pos.above(), pos.below(),
                pos.north(), pos.south(), pos.east(), pos.west()
            };

            // 12 diagonal neighbors (edges)
            BlockPos[] diagonalNeighbors = {
                // Horizontal edges
                pos.north().east(), pos.north().west(), pos.south().east(), pos.south().west(),
                // Upper edges
                pos.above().north(), pos.above().south(), pos.above().east(), pos.above().west(),
                // Lower edges
                pos.below().north(), pos.below().south(), pos.below().east(), pos.below().west()
            };

            // Merge to a single array
            BlockPos[] allNeighbors = new BlockPos[directNeighbors.length + diagonalNeighbors.length];
            // Faces come first, followed by the twelve edge neighbours; corner neighbours are not
            // included.
            System.arraycopy(directNeighbors, 0, allNeighbors, 0, directNeighbors.length);
            System.arraycopy(diagonalNeighbors, 0, allNeighbors, directNeighbors.length, diagonalNeighbors.length);
            
            return allNeighbors;
        }

        /**
         * Update fire effects (particles)
         */
        private void updateFireEffects(BlockPos pos) {
            // The chance of drawing fire particles scales with heat and fuel. Example: fresh wood
            // at heat 100 and fuel 500 gives 0.2, while grass at fuel 60 gives 0.024.
            int heat = heatLevel.getOrDefault(pos, 50);
            int fuel = fuelAmount.getOrDefault(pos, 0);
            
            if (fuel > 0 && heat > 0) {
                // Scale intensity appropriately for a cleaner look
                double adjustedIntensity = (heat / 100.0) * (fuel / 500.0);
                
                // Spawn less frequent particles for a cleaner appearance
                if (level.random.nextDouble() < adjustedIntensity * 0.2) {
                    spawnFireParticles(pos);
                }
            }
        }

        /**
         * Count nearby fires to create area ignition effect
         */
        private int countNearbyFires(BlockPos pos) {
            // Only the six face neighbours are checked, so the result is 0 to 6.
            int count = 0;
            
            // Check the six direct neighbors
            if (getState(pos.above()) == CellState.PARTICLE_FIRE) count++;
            if (getState(pos.below()) == CellState.PARTICLE_FIRE) count++;
            if (getState(pos.north()) == CellState.PARTICLE_FIRE) count++;
            if (getState(pos.south()) == CellState.PARTICLE_FIRE) count++;
            if (getState(pos.east()) == CellState.PARTICLE_FIRE) count++;
            if (getState(pos.west()) == CellState.PARTICLE_FIRE) count++;
            
            return count;
        }

        /**
         * Spawn fire column effect (concentrated in center of fire column)
         */
        private void spawnFireColumnEffect(BlockPos pos) {
            double baseX = pos.getX() + 0.5;
            double baseZ = pos.getZ() + 0.5;
            
            // Create a vertical column of fire effects with a more natural spread
            for (int height = 0; height < 8; height++) {
                // Builds eight layers of particles one block apart, starting at the block centre.
                double currentY = pos.getY() + 0.5 + height;
                
                // Create a more natural flame profile that's wider at the base
                double spreadFactor;
                // The spread widens from 0.2 to 0.6 over the first three layers, then narrows from
                // 0.8 by 0.15 per layer down to 0.2.
                if (height < 3) {
                    // Base area is wider
                    spreadFactor = 0.2 * (height + 1); // 0.2, 0.4, 0.6
                } else {
                    // Flame tapers off as it rises
                    spreadFactor = Math.max(0.1, 0.8 - (height - 3) * 0.15); // 0.8, 0.65, 0.5, 0.35, 0.2
                }
                
                // Number of particles decreases with height
                int numParticles = Math.max(1, 5 - (height / 2));
                
                // Layers get 5, 5, 4, 4, 3, 3, 2 and 2 particles, since the count drops by one
                // every two layers.
                for (int i = 0; i < numParticles; i++) {
                    double offsetX = (level.random.nextDouble() - 0.5) * spreadFactor;
                    double offsetZ = (level.random.nextDouble() - 0.5) * spreadFactor;
                    
                    // Fire particles are more concentrated at the bottom
                    if (height < 3) {
                        // Main fire flame body
                        ParticleUtil.spawnLongDistanceParticles(
                            level, cachedFireFlame,
                            baseX + offsetX, currentY, baseZ + offsetZ,
                            1, 0, 0.04 * (height + 1), 0
                        );
                    } 
                    else if (height < 6) {
                        // Mid-level
                        ParticleUtil.spawnLongDistanceParticles(
                            level, cachedSmallFire,
                            baseX + offsetX, currentY, baseZ + offsetZ,
                            1, 0, 0.06, 0
                        );
                        
                        // Add smoke at mid-levels
                        if (level.random.nextDouble() < 0.5) {
                            // Mid layers 3 to 5 add smoke half the time beside the small flame.
                            ParticleUtil.spawnLongDistanceParticles(
                                level, cachedFireSmoke,
                                baseX + offsetX, currentY, baseZ + offsetZ,
                                1, 0, 0.05, 0
                            );
                        }
                    }
                    else {
                        // Top area - smoke and embers
                        ParticleUtil.spawnLongDistanceParticles(
                            level, cachedFireSmoke,
                            baseX + offsetX, currentY, baseZ + offsetZ,
                            1, 0, 0.03, 0
                        );
                        
                        // Add a few embers at the top
                        if (level.random.nextDouble() < 0.6) {
                            // Top layers 6 and 7 are mostly smoke, with embers 60% of the time
                            // drifting slightly sideways.
                            ParticleUtil.spawnLongDistanceParticles(
                                level, cachedEmber,
                                baseX + offsetX, currentY, baseZ + offsetZ,
                                1, 
                                (level.random.nextDouble() - 0.5) * 0.1, 
                                0.08, 
                                (level.random.nextDouble() - 0.5) * 0.1
                            );
                        }
                    }
                }
            }
        }

        /**
         * Get heat source temperature, dynamically adjusted based on fuel
         */
        private double getHeatSourceTemperature(BlockPos pos) {
            // With fuel left, the result is heat plus half the fuel, capped at 100. Example: heat
            // 20 and fuel 30 give 35, and a freshly lit cell at heat 100 gives 100. Without fuel
            // it is heat minus 10, floored at 0.
            int heat = heatLevel.getOrDefault(pos, 50);
            int fuel = fuelAmount.getOrDefault(pos, 0);
            
            // Heat source temperature changes based on remaining fuel
            // More fuel = hotter fire
            if (fuel > 0) {
                return Math.min(100, heat + (fuel / 2));
            } else {
                return Math.max(0, heat - 10); // A little cooler if no fuel
            }
        }

        /**
         * Calculate heat transfer
         */
        private double calculateHeatTransfer(BlockPos sourcePos, BlockPos targetPos) {
            // The source temperature is multiplied by eight factors and then by a random 0.4..1.6.
            // Example: a wood neighbour on the same level along X with the wind blowing across
            // gives 100 × 1.3 direction × 1.2 material × 0.625 distance × 1.0 wind × 1.0 slope ×
            // 1.2 dry weather × 1.6 dense fuel ≈ 187 before randomness.
            double baseHeat = getHeatSourceTemperature(sourcePos);
            
            // Factor 1: Direction factor
            double directionFactor = calculateDirectionFactor(sourcePos, targetPos);
            
            // Factor 2: Material conductivity factor
            double materialFactor = getMaterialConductivityFactor(targetPos);
            
            // Factor 3: Distance factor (decay with 3D Euclidean distance)
            double distanceFactor = calculateDistanceFactor(sourcePos, targetPos);
            
            // Factor 4: Wind factor
            double windFactor = calculateWindFactor(sourcePos, targetPos);
            
            // Factor 5: Slope factor
            double slopeFactor = calculateSlopeFactor(sourcePos, targetPos);
            
            // Factor 6: Weather factor (rain/dryness)
            double weatherFactor = calculateWeatherFactor(targetPos);
            
            // Factor 7: Fuel density factor
            double fuelDensityFactor = calculateFuelDensityFactor(targetPos);
            
            // Factor 8: Chemical/composition factor (lava/TNT interactions)
            double chemicalFactor = getChemicalFactor(targetPos);
            // Water in the target returns 0, which applyHeatToNeighbor then ignores as below the
            // minimum.
            if (chemicalFactor <= 0.0) return 0.0; // Early termination with cancellation
            
            // Final heat transfer calculation
            double heatTransfer = baseHeat * directionFactor * materialFactor * 
                                 distanceFactor * windFactor * slopeFactor * 
                                 weatherFactor * fuelDensityFactor * chemicalFactor;
            
            // Add random variability for realism
            double randomness = 0.4 + level.random.nextDouble() * 1.2; // range 0.4..1.6
            heatTransfer *= randomness;
            
            return heatTransfer;
        }

        /**
         * Calculate direction factor - higher probability upwards, sideways affected by wind, reduced downwards
         */
        private double calculateDirectionFactor(BlockPos sourcePos, BlockPos targetPos) {
            // Multipliers are 2.0 upward, 1.0 plus half the wind effect on the same level, and 0.3
            // downward; edge neighbours above or below follow the vertical rule.
            double factor = 1.0;
            
            // Height difference effect
            if (targetPos.getY() > sourcePos.getY()) {
                // Fire heat rises upwards with higher probability
                factor *= HEAT_RISE_FACTOR;
            } else if (targetPos.getY() == sourcePos.getY()) {
                // Same level propagation
                factor *= 1.0;
                
                // Wind effect adds bias
                double windEffect = calculateWindEffect(sourcePos, targetPos);
                // For same-level targets this wind term multiplies with calculateWindFactor's, so
                // wind counts twice. Example: a wind effect of 0.3 gives 1.15 here and 1.15 there,
                // about 1.32 overall.
                factor *= (1.0 + windEffect * 0.5);
            } else {
                // Downward propagation minimized (fire doesn't easily burn down)
                factor *= DOWNWARD_TRANSFER_FACTOR;
            }
            
            // Adjust propagation direction for log blocks
            BlockState targetState = level.getBlockState(targetPos);
            // Wood targets get an extra multiplier based on the offset direction.
            if (isWoodBlock(targetState)) {
                factor *= calculateLogAxisFactor(sourcePos, targetPos);
            }
            
            return factor;
        }

        /**
         * Calculate wind effect along the horizontal propagation direction
         */
        private double calculateWindEffect(BlockPos sourcePos, BlockPos targetPos) {
            // Calculate direction vector from source to target (normalize)
            double dx = targetPos.getX() - sourcePos.getX();
            // Only the horizontal offset is used; a purely vertical neighbour has magnitude 0 and
            // gets no wind effect.
            double dz = targetPos.getZ() - sourcePos.getZ();
            // Example: wind angle π gives direction (-1, 0). A west neighbour has dot product 1,
            // so speed 0.3 yields 0.3; an east neighbour yields −0.3, and north or south about 0.
            // With the constructor's speeds the result stays within ±0.45, inside the clamp.
            double magnitude = Math.sqrt(dx*dx + dz*dz);
            
            if (magnitude == 0) return 0.0;
            
            // Normalized direction vector
            double normalizedDx = dx / magnitude;
            double normalizedDz = dz / magnitude;
            
            // Dot product between wind direction and propagation direction
            double dotProduct = normalizedDx * windDirection.x + normalizedDz * windDirection.z;
            
            // Return wind effect, clamped to [-0.8, 0.8]
            return Math.max(-0.8, Math.min(0.8, dotProduct * windSpeed));
        }

        /**
         * Calculate effect based on log axis direction
         */
        private double calculateLogAxisFactor(BlockPos sourcePos, BlockPos targetPos) {
            // Calculate horizontal direction vector
            double dx = Math.abs(targetPos.getX() - sourcePos.getX());
            // Only the offsets are compared, not the log's axis property. Any move with unequal X
            // and Z steps gets 1.3, while purely vertical moves and horizontal diagonals with
            // equal steps get 1.0.
            double dz = Math.abs(targetPos.getZ() - sourcePos.getZ());
            
            // Fire propagation is easier along the bark surface direction
            if (dx > dz) {
                // Propagate horizontally in X direction
                return LOG_AXIS_FACTOR;
            } else if (dz > dx) {
                // Propagate horizontally in Z direction
                return LOG_AXIS_FACTOR;
            } else {
                // Uniform propagation in all directions
                return 1.0;
            }
        }

        /**
         * Get material conductivity factor
         */
        private double getMaterialConductivityFactor(BlockPos pos) {
            // Checks run in the order wood, leaves, plants, then flammability, and the first match
            // wins.
            BlockState state = level.getBlockState(pos);
            
            if (isWoodBlock(state)) {
                return 1.2; // Wood blocks transmit heat well
            } else if (isLeafBlock(state)) {
                return 1.0; // Leaves transmit normally
            } else if (isPlantBlock(state)) {
                return 0.9; // Plants have moderate conductivity
            } else {
                // General blocks
                int flammability = state.getBlock().getFlammability(state, level, pos, Direction.UP);
                if (flammability > 0) {
                    // Example: flammability 60 gives 0.8, and flammability 140 or more gives at
                    // least 1.2, matching wood or above.
                    return 0.5 + (flammability / 200.0); // Higher flammability = higher conductivity
                }
                return 0.2; // Non-flammable blocks have low conductivity
            }
        }

        /**
         * Calculate slope factor - easier to propagate uphill
         */
        private double calculateSlopeFactor(BlockPos sourcePos, BlockPos targetPos) {
            // Neighbours differ by at most one block in height, so the values actually used are
            // 1.15 uphill and 0.9 downhill; the 0.3 floor applies only at 7 or more blocks down.
            double heightDiff = targetPos.getY() - sourcePos.getY();
            
            if (heightDiff > 0) {
                // Easier to propagate uphill
                return 1.0 + (heightDiff * 0.15);
            } else if (heightDiff < 0) {
                // More difficult to propagate downhill
                return Math.max(0.3, 1.0 + (heightDiff * 0.1));
            }
            
            return 1.0; // No height difference
        }

        /**
         * Calculate weather factor
         */
        private double calculateWeatherFactor(BlockPos pos) {
            // Dry weather factor - promotes fire propagation
            if (!level.isRaining()) {
                return 1.2; // Dry weather increases propagation
            }
            
            // Rainy weather factor - reduces fire propagation
            boolean isRaining = level.isRainingAt(pos);
            // Rain at the target itself gives 0.4; a level that is raining but not at the target
            // gives 0.7.
            if (isRaining) {
                return 0.4; // Rain significantly reduces propagation
            } else {
                return 0.7; // Indoors or sheltered areas moderately reduce propagation
            }
        }

        /**
         * Calculate fuel density factor
         */
        private double calculateFuelDensityFactor(BlockPos pos) {
            // Calculate how much fuel is surrounding this position
            int combustibleCount = 0;
            int totalCount = 0;
            
            // Check surrounding area for fuel
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Only the eight horizontal ring cells at the target's height are checked, not
                    // the target itself, so totalCount is always 8.
                    if (dx == 0 && dz == 0) continue;
                    
                    BlockPos checkPos = pos.offset(dx, 0, dz);
                    BlockState state = level.getBlockState(checkPos);
                    
                    totalCount++;
                    // Grass blocks and any block with positive flammability also count as fuel.
                    if (isWoodBlock(state) || isLeafBlock(state) || isPlantBlock(state) || isGrassBlock(state) ||
                        state.getBlock().getFlammability(state, level, checkPos, Direction.UP) > 0) {
                        // Example: 4 combustible cells out of 8 give density 0.5 and a factor of
                        // 1.2; none gives 0.8, and all eight give 1.6.
                        combustibleCount++;
                    }
                }
            }
            
            // Calculate density ratio
            double fuelDensity = (double) combustibleCount / totalCount;
            
            // Map density to a 0.8..1.6 factor
            return 0.8 + (fuelDensity * 0.8);
        }

        /**
         * Select neighbors based on directional biases
         */
        private BlockPos[] getRandomNeighborsWithBias(BlockPos pos) {
            BlockPos[] allNeighbors = getAllNeighbors(pos);
            List<BlockPos> selectedNeighbors = new ArrayList<>();
            
            // Each neighbour is kept independently with chance probability × a random 0.2..1.0, so
            // a call keeps between 0 and 18 before the fallback.
            for (BlockPos neighbor : allNeighbors) {
                // Calculate selection probability based on directional factors
                double probability = getNeighborSelectionProbability(pos, neighbor);
                
                // Random variation to generate more variety
                double randomFactor = 0.2 + level.random.nextDouble() * 0.8; // 0.2..1.0 range
                
                // Select neighbor based on probability and random factor
                if (level.random.nextDouble() < probability * randomFactor) {
                    selectedNeighbors.add(neighbor);
                }
            }
            
            // If no neighbors are selected (rare case), select at least one
            if (selectedNeighbors.isEmpty() && allNeighbors.length > 0) {
                // The fallback picks any of the 18 uniformly, downward neighbours included.
                selectedNeighbors.add(allNeighbors[level.random.nextInt(allNeighbors.length)]);
            }
            
            return selectedNeighbors.toArray(new BlockPos[0]);
        }

        /**
         * Calculate probability for each neighbor being selected
         */
        private double getNeighborSelectionProbability(BlockPos source, BlockPos target) {
            // Example: an upward neighbour with no horizontal wind component gets 0.45 + 0.25 =
            // 0.7, and a bias draw of 1.5 takes that to 1.05, which is capped at 0.95. Wind
            // against the direction adds no penalty; only a positive wind effect adds.
            double probability = 0.45; // Base probability
            
            // Higher probability for upward propagation
            if (target.getY() > source.getY()) {
                probability += 0.25;
            }
            
            // Factor wind to promote wind-bias
            double windEffect = calculateWindEffect(source, target);
            if (windEffect > 0) {
                probability += (windEffect * 0.5);
            }
            
            // Add significant random bias at the end
            double directionBias = 0.7 + (level.random.nextDouble() * 0.8); // 0.7..1.5 range
            probability *= directionBias;
            
            // Ensure probabilities stay within reasonable bounds
            return Math.min(0.95, probability);
        }

        /**
         * Calculate 3D Euclidean distance factor
         */
        private double calculateDistanceFactor(BlockPos sourcePos, BlockPos targetPos) {
            // Example: a face neighbour at distance 1 gives 1/1.6 = 0.625, and an edge neighbour
            // at √2 gives about 0.52; the 0.1 floor is reached only beyond about 7.3 blocks.
            double distance = Math.sqrt(
                Math.pow(targetPos.getX() - sourcePos.getX(), 2) + 
                Math.pow(targetPos.getY() - sourcePos.getY(), 2) + 
                Math.pow(targetPos.getZ() - sourcePos.getZ(), 2)
            );
            // Use a gentle falloff curve to ensure better propagation
            return Math.max(0.1, 1.0 / (1.0 + 0.5 * distance + 0.1 * distance * distance));
        }

        /**
         * Chemical factor based on composition (lava, TNT etc.)
         */
        private double getChemicalFactor(BlockPos pos) {
            // Water is checked first, so a waterlogged block or a water source gives 0 whatever
            // the block is.
            BlockState state = level.getBlockState(pos);
            
            // Water cancels spread entirely
            if (state.getFluidState().is(FluidTags.WATER)) {
                return 0.0;
            }
            
            if (state.getBlock() == Blocks.TNT) {
                // The factor multiplies the whole product, so heat reaching TNT is fifteen times
                // that reaching an equal neutral block.
                return 15.0; // TNT spreads fire significantly faster
            } else if (state.getFluidState().is(FluidTags.LAVA)) {
                return 2.0; // Lava transmits heat very well 
            } else if (state.getBlock() == Blocks.MAGMA_BLOCK || 
                      state.getBlock() == Blocks.NETHERRACK ||
                      state.getBlock() == Blocks.SOUL_SAND || 
                      state.getBlock() == Blocks.SOUL_SOIL) {
                return 0.2; // These blocks resist heat propagation significantly
            }
            return 1.0; // Normal blocks have normal conductivity
        }

        /**
         * Apply heat to neighbor following fire logic
         */
        private void applyHeatToNeighbor(BlockPos neighborPos, double heatApplied, int sourceIntensity) {
            // Skip if heat transfer is below minimum threshold
            if (heatApplied <= MIN_HEAT_TRANSFER) return;
            
            // Get current heat resistance
            int currentResistance = thermalResistance.getOrDefault(neighborPos, getDefaultThermalResistance(neighborPos));
            
            // Check if fuel remains
            int currentFuel = fuelAmount.getOrDefault(neighborPos, getDefaultFuelAmount(neighborPos));
            
            // Reduce heat resistance based on heat transfer
            int heatReduction = Math.max(1, (int)(heatApplied * .5));
            // Resistance drops by half the applied heat, at least 1, and the lowered value is
            // stored even without ignition, so repeated weak hits add up. Example: wood's 45 hit
            // three times by 30 heat falls to 30, then 15, then 0, and the third hit ignites it.
            int newResistance = Math.max(0, currentResistance - heatReduction);
            thermalResistance.put(neighborPos, newResistance);
            
            // If heat resistance is zero and fuel exists, ignite the block
            if (newResistance <= 0 && currentFuel > 0) {
                // Ignition also needs fuel. Air has resistance 0 but fuel 0, so heat never lights
                // an air cell. The cell's state is not checked here, so a cell already burning can
                // be set again, which resets its intensity to the source's and queues it again.
                fireIntensity.put(neighborPos, sourceIntensity);
                // setState then adds 2 to the intensity, up to 20, sets heat to 100 and fills in
                // default fuel when none is stored. After that, resistance is reset to a third of
                // the default, for example 15 for wood.
                setState(neighborPos, CellState.PARTICLE_FIRE);
                
                // After ignition, set a lower resistance to promote chain reaction
                thermalResistance.put(neighborPos, getDefaultThermalResistance(neighborPos) / 3);
                
                // Add to queue for continued processing
                nextQueue.offer(neighborPos);
                
                // Spawn fire particles at ignition point for visual feedback
                spawnFireParticles(neighborPos);
            }
        }

        /**
         * Calculate wind effect on fire spread
         */
        private double calculateWindFactor(BlockPos sourcePos, BlockPos targetPos) {
            // The clamp on the wind effect keeps this multiplier between 0.6 and 1.4. Example: an
            // effect of 0.3 gives 1.15.
            double windEffect = calculateWindEffect(sourcePos, targetPos);
            return 1.0 + windEffect * 0.5;
        }

        /**
         * Check if block can be ignited
         */
        private boolean canIgniteBlock(BlockPos pos) {
            // Only EMPTY or INFLAMMABLE cells pass; burning and burned cells are refused before
            // the block is looked at.
            CellState currentState = getState(pos);
            
            // Check cell state
            if (currentState != CellState.EMPTY && currentState != CellState.INFLAMMABLE) {
                return false;
            }
            
            return isBlockInflammable(pos);
        }

        /**
         * Check if block is inflammable
         */
        private boolean isBlockInflammable(BlockPos pos) {
            // Any block without fluid passes, stone included; whether it really burns is decided
            // later by resistance and fuel.
            BlockState state = level.getBlockState(pos);
            
            // Air can be ignited
            if (state.isAir()) return true;
            
            // Blocks containing fluid cannot be ignited
            if (!state.getFluidState().isEmpty()) {
                return false;
            }
            
            // Other blocks are treated as inflammable
            return true;
        }

        /**
         * Get default thermal resistance for blocks
         */
        private int getDefaultThermalResistance(BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            
            // Air starts at 0 resistance but also has 0 fuel.
            if (state.isAir()) return 0;
            
            if (isGrassBlock(state)) {
                return 20; // Easiest to burn
            } else if (isWoodBlock(state)) {
                return 45;
            } else if (isLeafBlock(state)) {
                return 25; // Leaves burn well
            } else if (isPlantBlock(state)) {
                return 35;
            }
            
            // Other blocks based on flammability
            int flammability = state.getBlock().getFlammability(state, level, pos, Direction.UP);
            if (flammability > 0) {
                // Example: flammability 60 gives 90, and flammability 147 or more bottoms out at
                // 3. Blocks with no flammability get 200.
                return Math.max(3, 150 - flammability);
            }
            
            // Default for unknown blocks
            return 200;
        }

        /**
         * Get default fuel amounts
         */
        private int getDefaultFuelAmount(BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            
            if (state.isAir()) return 0;
            
            if (isGrassBlock(state)) {
                return 60;
            } else if (isWoodBlock(state)) {
                return 500;
            } else if (isLeafBlock(state)) {
                return 120;
            } else if (isPlantBlock(state)) {
                return 40;
            }
            
            // Other blocks based on flammability
            int flammability = state.getBlock().getFlammability(state, level, pos, Direction.UP);
            if (flammability > 0) {
                // Example: flammability 60 gives 20, and values under 9 give the floor of 3.
                return Math.max(3, flammability / 3);
            }
            
            // Blocks with no flammability still get 20 fuel, so enough heat to clear their 200
            // resistance lets them burn and then be destroyed.
            return 20; // Default fuel for unknown blocks
        }

        /**
         * Check if block is grass
         */
        private boolean isGrassBlock(BlockState state) {
            // Only the full grass block counts; short and tall grass are handled by isPlantBlock.
            return state.getBlock() == Blocks.GRASS_BLOCK;
        }

        /**
         * Check if block is wood
         */
        private boolean isWoodBlock(BlockState state) {
            // Logs and planks both count as wood, so planks also get 500 fuel and the wood
            // treatment on burnout.
            return state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS);
        }

        /**
         * Check if block is a leaf block
         */
        private boolean isLeafBlock(BlockState state) {
            return state.is(BlockTags.LEAVES);
        }

        /**
         * Check if block is a plant
         */
        private boolean isPlantBlock(BlockState state) {
            // Flowers, saplings, crops, short and tall grass and ferns count as plants.
            return state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS) || 
                   state.is(BlockTags.CROPS) || state.getBlock() == Blocks.SHORT_GRASS || 
                   state.getBlock() == Blocks.TALL_GRASS || state.getBlock() == Blocks.FERN;
        }

        /**
         * Fuel burnout logic - consumes fuel and replaces the block once it is used up
         */
        private void consumeFuelAndCheckBurnout(BlockPos pos) {
            // Cells without fuel are left alone, so a burning cell with zero fuel neither burns
            // out nor cools.
            int currentFuel = fuelAmount.getOrDefault(pos, 0);
            if (currentFuel > 0) {
                int heat = heatLevel.getOrDefault(pos, 50);
                int intensity = fireIntensity.getOrDefault(pos, 2);
                // Scale burn rate with fire intensity as well
                double intensityBurn = 0.5 + (intensity / 10.0); // intensity 2 -> 0.7, 5 -> 1.0, 10 -> 1.5
                BlockState state = level.getBlockState(pos);
                int fuelConsumptionRate = 1;
                
                // Fuel consumption rate based on block type
                if (isGrassBlock(state)) {
                    // heat / 25 is integer division, done before the intensity scale. Example:
                    // heat 100 and intensity 2 give 4 × 0.7 = 2.8, truncated to 2 fuel per step,
                    // so grass's 60 fuel lasts roughly 30 steps.
                    fuelConsumptionRate = Math.max(1, (int)((heat / 25) * intensityBurn));  // Grass burns fastest
                } else if (isLeafBlock(state) || isPlantBlock(state)) {
                    fuelConsumptionRate = Math.max(1, (int)((heat / 30) * intensityBurn)); // Leaves & plants burn at medium rate
                } else {
                    // Example for wood: 100 / 35 = 2, which gives 5 fuel per step at intensity 20
                    // (scale 2.5) but only 1 at intensity 2, so 500 fuel takes hundreds of steps.
                    fuelConsumptionRate = Math.max(1, (int)((heat / 35) * intensityBurn)); // Wood burns slower
                }
                
                // Consume fuel
                int newFuel = Math.max(0, currentFuel - fuelConsumptionRate);
                fuelAmount.put(pos, newFuel);
                
                // If all fuel is consumed, turn to BURNED state
                if (newFuel <= 0) {
                    // The state was read before the fuel update and is passed on so the
                    // replacement follows the block that burned.
                    setState(pos, CellState.BURNED);
                    replaceBurnedBlock(pos, state);
                } else {
                    // Slow cooldown, floored at 20
                    int currentHeat = heatLevel.getOrDefault(pos, 50);
                    // Subtracting 0.1 and casting to int drops heat by a whole 1 per step.
                    // Example: 100 − 0.1 = 99.9 becomes 99; the floor of 20 then holds.
                    int newHeat = (int)Math.max(20, currentHeat - 0.1);
                    heatLevel.put(pos, newHeat);
                }
            }
        }

        /**
         * Burning block visual feedback
         */
        private void updateBurningEffects(BlockPos pos) {
            // Runs at most once per 16 ticks per cell; the -100 default lets the first call
            // through.
            int lastUpdateTick = lastBurnEffectTick.getOrDefault(pos, -100);
            if (currentTickCount - lastUpdateTick < 16) return;
            
            lastBurnEffectTick.put(pos, currentTickCount);
            
            BlockState currentState = level.getBlockState(pos);
            
            // Skip processing if block is already air or fire
            if (currentState.isAir() || currentState.getBlock() instanceof FireBlock) {
                // Air and vanilla fire blocks get no progress and no particles.
                return;
            }
            
            // Update burn progress
            int currentProgress = burnProgress.getOrDefault(pos, 0);
            // Cells handed in from the particle pass are always burning, so progress rises by 15
            // per update: 15, 30, … 90, then 100, which is stored as 99.
            if (getState(pos) == CellState.PARTICLE_FIRE || hasNearbyFire(pos)) {
                currentProgress = Math.min(100, currentProgress + 15);
            } else if (hasNearbyFire(pos)) {
                // Less progress from nearby but not direct fire
                currentProgress = Math.min(100, currentProgress + 6);
            }
            burnProgress.put(pos, currentProgress);
            
            // Apply visual effects based on burn progress
            if (currentProgress > 0) {
                applyBurningVisualEffect(pos, currentState, currentProgress);
            }
            
            // Keep progress just below completion; the block itself is not destroyed here
            if (currentProgress >= 100) {
                burnProgress.put(pos, 99);
            }
        }

        /**
         * Replace burned block with appropriate variant
         */
        private void replaceBurnedBlock(BlockPos pos, BlockState state) {
            // Flag 3 makes setBlock notify neighbours and send the change to clients. Wood is also
            // turned into a falling block at the cell centre after being swapped for the variant
            // ExplosionUtil returns.
            if (isGrassBlock(state)) {
                // Replace grass with dirt when burned
                level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
            } else if (isWoodBlock(state)) {
                // Replace with dead variant
                level.setBlock(pos, ExplosionUtil.getDeadBlockVariant(state), 3);
                
                // Add falling block entity for burned wood
                ExplosionUtil.transformBlockToFallingBlock(
                    level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1.0f);
            } else if (isLeafBlock(state) || isPlantBlock(state)) {
                // Remove completely
                level.removeBlock(pos, false);
            } else {
                // Default for other blocks - destroy without drops
                level.destroyBlock(pos, false);
            }
        }

        /**
         * Check for nearby fires
         */
        private boolean hasNearbyFire(BlockPos pos) {
            // True when any of the six face neighbours is burning, the same neighbourhood
            // countNearbyFires uses.
            return getState(pos.above()) == CellState.PARTICLE_FIRE ||
                   getState(pos.below()) == CellState.PARTICLE_FIRE ||
                   getState(pos.north()) == CellState.PARTICLE_FIRE ||
                   getState(pos.south()) == CellState.PARTICLE_FIRE ||
                   getState(pos.east()) == CellState.PARTICLE_FIRE ||
                   getState(pos.west()) == CellState.PARTICLE_FIRE;
        }

        /**
         * Apply visual effects for burning blocks
         */
        private void applyBurningVisualEffect(BlockPos pos, BlockState currentState, int progress) {
            if (!(level instanceof ServerLevel)) return;

            // Later stages show particles more often: 10% up to 33, 15% up to 66, and 20% below
            // 100.
            if (progress > 0 && progress <= 33) {
                if (this.level.random.nextDouble() < 0.1) spawnBurningParticles(level, pos, progress, "early");
            } else if (progress > 33 && progress <= 66) {
                if (this.level.random.nextDouble() < 0.15) spawnBurningParticles(level, pos, progress, "mid");
            } else if (progress > 66 && progress < 100) {
                if (this.level.random.nextDouble() < 0.2) spawnBurningParticles(level, pos, progress, "late");
            }
        }

        /**
         * Spawn appropriate particles based on burn progress stage
         */
        private void spawnBurningParticles(ServerLevel serverLevel, BlockPos pos, int progress, String stage) {
            // Random offset within block
            RandomSource rnd = serverLevel.random;
            // The spawn point is jittered up to 0.175 block horizontally and up to 0.25 upward
            // from the block centre.
            double x = pos.getX() + 0.5 + (rnd.nextDouble() - 0.5) * 0.35;
            double y = pos.getY() + 0.5 + rnd.nextDouble() * 0.25;
            double z = pos.getZ() + 0.5 + (rnd.nextDouble() - 0.5) * 0.35;

            // Stage names must match the strings passed by applyBurningVisualEffect; any other
            // string spawns nothing.
            switch (stage) {
                case "early" -> {
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMALL_FIRE_PARTICLE.get(), x, y, z, 1, 0.025, 0.035, 0.025);
                }
                case "mid" -> {
                    // The mid stage stacks a flame and a small fire, with smoke 70% of the time.
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), x, y, z, 1, 0.03, 0.04, 0.03);
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMALL_FIRE_PARTICLE.get(), x, y, z, 1, 0.02, 0.03, 0.02);
                    if (serverLevel.random.nextDouble() < 0.7) {
                        ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_SMOKE_PARTICLE.get(), x, y, z, 1, 0.025, 0.025, 0.025);
                    }
                }
                case "late" -> {
                    // The late stage is mostly smoke, with a small flame 30% of the time.
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_SMOKE_PARTICLE.get(), x, y, z, 1, 0.03, 0.035, 0.03);
                    if (serverLevel.random.nextDouble() < 0.3) {
                        ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMALL_FIRE_PARTICLE.get(), x, y, z, 1, 0.02, 0.03, 0.02);
                    }
                }
            }
        }

        private CellState getState(BlockPos pos) {
            // Untracked positions read as EMPTY, so canIgniteBlock and igniteRadius treat them as
            // unlit.
            return cellStates.getOrDefault(pos, CellState.EMPTY);
        }

        private void setState(BlockPos pos, CellState newState) {
            // The state is written first; the branches below then fill in or clear the per-cell
            // values that state needs.
            cellStates.put(pos, newState);
            
            // State-specific initialization
            if (newState == CellState.INFLAMMABLE && !thermalResistance.containsKey(pos)) {
                // Initialize thermal resistance for new flammable blocks
                thermalResistance.put(pos, getDefaultThermalResistance(pos));
                fuelAmount.put(pos, getDefaultFuelAmount(pos));
                
                // Replace grass with dirt if needed
                BlockState state = level.getBlockState(pos);
                // A grass block marked INFLAMMABLE is turned into dirt at once.
                if (isGrassBlock(state)) {
                    level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
                }
            }
            
            // Special handling for fire state
            if (newState == CellState.PARTICLE_FIRE) {
                // Nudge intensity upward as it spreads: +2, clamped to 20
                int currentIntensity = fireIntensity.getOrDefault(pos, 0);
                // Intensity never goes down here. Example: 4 becomes 6, 19 becomes 20, and a value
                // already above 20 is kept.
                fireIntensity.put(pos, Math.max(currentIntensity, Math.min(20, currentIntensity + 2)));
                heatLevel.put(pos, 100); // Maximum heat
                
                // If fuel wasn't previously initialized, initialize it
                if (!fuelAmount.containsKey(pos)) {
                    // Default fuel is read from the current block, so a cell relit after being
                    // emptied starts with a full load.
                    fuelAmount.put(pos, getDefaultFuelAmount(pos));
                }
                
                // If thermal resistance wasn't previously initialized, initialize it
                if (!thermalResistance.containsKey(pos)) {
                    thermalResistance.put(pos, getDefaultThermalResistance(pos));
                }
            } else if (newState == CellState.BURNED) {
                // When burned, clear fire-related stats
                fireIntensity.remove(pos);
                // BURNED cells lose their values, so later lookups fall back to the defaults of
                // whatever block replaced them.
                heatLevel.remove(pos);
                thermalResistance.remove(pos);
                fuelAmount.remove(pos);
            }
            
            // Handle particle effects based on states
            applyStateToWorld(pos, newState);
        }

        private void applyStateToWorld(BlockPos pos, CellState state) {
            switch (state) {
                case PARTICLE_FIRE -> {
                    // Particles are sent only for loaded positions; the other states change
                    // nothing in the world.
                    if (level.isLoaded(pos)) {
                        spawnFireParticles(pos);
                    }
                }
                case BURNED, EMPTY, INFLAMMABLE -> {
                }
            }
        }

        /**
         * Spawn particles for fire area - flames, embers and smoke scaled by size, intensity and distance
         */
        private void spawnFireParticles(BlockPos pos) {
            double x = pos.getX() + 0.5;
            double y = pos.getY() + 0.5;
            double z = pos.getZ() + 0.5;
            
            BlockState state = level.getBlockState(pos);

            // LOD: find the distance to the nearest player
            double nearestPlayerDistSq = Double.MAX_VALUE;
            // The nearest player's distance sets the level of detail; with no players it stays at
            // MAX_VALUE and tier 3 is used.
            for (Player p : level.players()) {
                double ddx = p.getX() - x, ddy = p.getY() - y, ddz = p.getZ() - z;
                double d = ddx * ddx + ddy * ddy + ddz * ddz;
                if (d < nearestPlayerDistSq) nearestPlayerDistSq = d;
            }
            // tier 0: full quality (0–50 blocks)
            // tier 1: reduced (50–120 blocks)
            // tier 2: sparse (120–240 blocks)
            // tier 3: minimal (240+ blocks — still renders distant fires as a dot)
            int lodTier;
            // The thresholds are squared distances: 2500 = 50², 14400 = 120², 57600 = 240².
            if (nearestPlayerDistSq < 2500)        lodTier = 0; //  0–50 blocks
            else if (nearestPlayerDistSq < 14400)  lodTier = 1; // 50–120 blocks
            else if (nearestPlayerDistSq < 57600)  lodTier = 2; // 120–240 blocks
            else                                   lodTier = 3; // 240+ blocks

            // Soft particle budget when many fires are simultaneously active
            int totalFires = pendingQueue.size() + nextQueue.size();
            // Above 300 queued entries, particle chances shrink in proportion, floored at 0.35.
            // Example: 600 gives 0.5, and 1000 gives the floor. Duplicate queue entries count too.
            double bigFireScale = totalFires > 300 ? Math.max(0.35, 300.0 / totalFires) : 1.0;
            
            // Count nearby fires to create the effect of an interconnected fire
            int nearbyFires = countNearbyFires(pos);
            
            // Check if fire is on a block that often disappears
            boolean isMinorFuel = isGrassBlock(state) || isPlantBlock(state) || state.isAir();
            // Air counts as minor fuel, and no block is both minor and major; anything else is
            // neither and uses the third size formula.
            boolean isMajorFuel = isWoodBlock(state) || isLeafBlock(state);
            
            // Scale effect based on fire intensity
            int intensity = fireIntensity.getOrDefault(pos, 2);
            double intensityNorm = intensity / 20.0; // intensity is capped at 20, so this stays 0..1
            double intensityBonus = intensity * 0.12; // linear growth with intensity
            
            // Fire size factor grows with intensity and neighboring fires
            double fireSizeFactor = isMinorFuel
                    ? Math.min(2.0, 0.45 + intensityBonus)
                    : isMajorFuel
                        ? 0.6 + nearbyFires * 0.35 + intensityBonus * 0.5
                        : 0.35 + nearbyFires * 0.25 + intensityBonus * 0.3;

            // Higher base chance for particles - especially on minor fuel
            double probability = 0.04 + 0.06 * fireSizeFactor + intensityNorm * 0.15; // scaled with intensity
            // Example: wood at intensity 10 with two burning neighbours gives size 0.6 + 0.7 + 0.6
            // = 1.9 and probability 0.04 + 0.114 + 0.075 = 0.229, halved to about 0.11. Minor fuel
            // never drops below 0.7.
            if (isMinorFuel) {
                probability = Math.max(0.7, probability); // much more likely to particle on grass/ground etc.
            } else {
                probability *= 0.5; // less frequent on larger fuel for performance
            }

            // Apply configurable multiplier
            probability = Math.min(1.0, probability * Config.particleDensityMultiplier);

            // LOD probability scale: far-away fires particle far less often
            double lodProb = lodTier == 0 ? 1.0 : lodTier == 1 ? 0.7 : lodTier == 2 ? 0.4 : 0.18;
            // The LOD scale is 1.0, 0.7, 0.4 or 0.18 by tier.
            probability *= lodProb * bigFireScale;

            // Spawn a count based on fire size (more particles for major fuel sources)
            if (level.random.nextDouble() < probability) {
                // Any exception while spawning the custom particles falls back to vanilla flame
                // particles.
                try {
                    // Scale multiplier based (partially) on how many fires are nearby
                    double densityFactor = Math.min(1.0, nearbyFires / 20.0);
                    int baseIterations = isMinorFuel
                            ? 2 // many flames on grass even without neighbors
                            : 1 + (int)(0.75 * densityFactor);
                    // Non-minor fuel always starts at one iteration, because nearbyFires of at
                    // most 6 keeps densityFactor at most 0.3, and 0.75 × 0.3 truncates to 0.
                    // Intensity adds 1 iteration from 10 and 2 at 20.
                    int intensityExtra = (int)(intensityNorm * 2.0); // up to +2 stacked particles at max intensity
                    int iterations = Math.min(5, baseIterations + intensityExtra);

                    // Global hard caps by quality mode
                    if (Config.isPotatoMode()) iterations = Math.min(iterations, 2);

                    // LOD: heavily reduce stacking for fires further away
                    if (lodTier >= 2) iterations = Math.max(1, iterations / 2);
                    // Example: 4 iterations become 2 in tier 2 and 1 in tier 3; potato mode caps
                    // them at 2 before that.
                    if (lodTier == 3) iterations = 1; // minimum visible footprint

                    double spreadMultiplier = isMinorFuel
                            ? 0.6
                            : 1.0 + 0.8 * densityFactor + intensityNorm * 0.5; // spread scales with intensity

                    // Upward velocity scales modestly with intensity; distant fires also lift higher
                    double upwardVelocity = isMinorFuel ? 0.06 : (intensityNorm * 0.04);
                    // Distant non-minor fires rise 0.08 plus up to 0.05 faster.
                    if (lodTier >= 2 && !isMinorFuel) upwardVelocity += 0.08 + intensityNorm * 0.05;

                    for (int i = 0; i < iterations; i++) {
                        // Each stacked particle sits higher than the last, in steps of 0.1 or 0.25
                        // block times the spread multiplier.
                        double heightOffset = i * (isMinorFuel ? 0.1 : 0.25) * spreadMultiplier;
                        double offsetX = (level.random.nextDouble() - 0.5) * (isMinorFuel ? 0.15 : 0.4) * spreadMultiplier;
                        double offsetY = level.random.nextDouble() * (isMinorFuel ? 0.05 : 0.15) * spreadMultiplier + heightOffset;
                        double offsetZ = (level.random.nextDouble() - 0.5) * (isMinorFuel ? 0.15 : 0.4) * spreadMultiplier;

                        SimpleParticleType particleType = isMinorFuel ? cachedSmallFire : cachedFireFlame;

                        ParticleUtil.spawnLongDistanceParticles(
                            level,
                            particleType,
                            x + offsetX, y + offsetY, z + offsetZ,
                            1, 0, upwardVelocity, 0
                        );

                        // From the second iteration on, non-minor fires within 120 blocks add a
                        // small motionless flame slightly above each particle.
                        if (i > 0 && !isMinorFuel && lodTier <= 1) { // skip side-scatter for far fires
                            ParticleUtil.spawnLongDistanceParticles(
                                level,
                                cachedSmallFire,
                                x + offsetX * 0.6, y + offsetY + 0.15, z + offsetZ * 0.6,
                                1, 0, 0, 0
                            );
                        }
                    }

                    // Occasionally add a tall crown flame (only on major fuels) — LOD 0 only (close fires)
                    if (isMajorFuel && lodTier == 0 && intensityNorm > 0.35 && level.random.nextDouble() < 0.18 * fireSizeFactor) {
                        // Crown flames need intensity 8 or more (normalised above 0.35) and appear
                        // with chance 0.18 × size, starting 0.6 to 1.8 blocks above the centre.
                        double crownH = 0.6 + level.random.nextDouble() * 1.2;
                        ParticleUtil.spawnLongDistanceParticles(level, cachedFireFlame,
                                x + (level.random.nextDouble() - 0.5) * 0.25,
                                y + crownH,
                                z + (level.random.nextDouble() - 0.5) * 0.25,
                                1, 0, 0.15 + intensityNorm * 0.1, 0);
                    }
                } catch (Exception e) {
                    level.sendParticles(
                        ParticleTypes.FLAME,
                        x, y, z,
                        isMinorFuel ? 1 : 3,
                        0.1, 0.2, 0.1, 0.01
                    );
                }
            }

            // Minimal ambient sound — LOD 0–1 only (within 120 blocks)
            if (lodTier <= 1 && level.random.nextDouble() < 0.05) {
                 // The ambient crackle plays 5% of the time, and only within 120 blocks.
                 SoundUtil.playAt(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS,
                    1.8f, 0.8f + level.random.nextFloat() * 0.4f);
            }
            
            // Ember particles — scaled by lodProb and bigFireScale
            double emberProb = 0.05 * fireSizeFactor * lodProb * bigFireScale;
            // Embers and smoke appear only on wood and leaves.
            if (isMajorFuel && level.random.nextDouble() < emberProb) {
                ParticleUtil.spawnLongDistanceParticles(
                    level,
                    cachedEmber,
                    x + (level.random.nextDouble() - 0.5),
                    y + 0.1,
                    z + (level.random.nextDouble() - 0.5),
                    1,
                    (level.random.nextDouble() - 0.5) * 0.05,
                    0.05 + level.random.nextDouble() * 0.1,
                    (level.random.nextDouble() - 0.5) * 0.05
                );
            }

            // Smoke — reduced for distant fires, scaled by bigFireScale
            double smokeProb = 0.015 * fireSizeFactor;
            if (lodTier >= 2) smokeProb *= 0.55;
            smokeProb *= bigFireScale;
            if (isMajorFuel && level.random.nextDouble() < smokeProb) {
                // Smoke starts 1.5 to 3.5 blocks above the centre; distant fires get a 0.55 chance
                // scale and rise 0.04 faster.
                double smokeHeight = 1.5 + level.random.nextDouble() * 2.0;
                double smokeYd = 0.04 + level.random.nextDouble() * 0.03 + (lodTier >= 2 ? 0.04 : 0);
                ParticleUtil.spawnLongDistanceParticles(
                    level,
                    cachedFireSmoke,
                    x + (level.random.nextDouble() - 0.5) * 0.5,
                    y + smokeHeight,
                    z + (level.random.nextDouble() - 0.5) * 0.5,
                    1,
                    0,
                    smokeYd,
                    0
                );
            }
        }

        
        private void spawnParticlesForActiveFires(int displayBudget) {
            // With no players in the level, no particle work is done.
            if (level.players().isEmpty()) return;

            // Basic cap: ~100 particle operations per tick per system
            int maxBlocksPerTick = Math.min(displayBudget, 100);
            // The per-pass cap is min(budget, 100), or 28 in potato mode, then scaled by the
            // density multiplier up to 1 and kept at least 1.
            if (Config.isPotatoMode()) {
                maxBlocksPerTick = Math.min(maxBlocksPerTick, 28);
            }
            // Respect the particle density slider
            maxBlocksPerTick = Math.max(1, (int)(maxBlocksPerTick * Math.min(1.0f, Config.particleDensityMultiplier)));

            // Rotate the starting offset each tick so different fires get particles over time
            int qs = pendingQueue.size();
            // The start offset moves each pass so different cells get drawn. Example: tick 9, cap
            // 100 and 250 queued give 900 % 250 = 150. currentTickCount stays at or below 3600
            // while ticking, so these products stay within int range.
            int skip1 = (qs == 0) ? 0 : (currentTickCount * maxBlocksPerTick) % qs;
            int used = spawnParticlesForQueueSlice(pendingQueue, maxBlocksPerTick, skip1);

            // Whatever the current queue didn't use goes to the next queue, which uses its own
            // offset formula.
            if (used < maxBlocksPerTick) {
                int qn = nextQueue.size();
                int skip2 = (qn == 0) ? 0 : (currentTickCount * 13 + 7) * maxBlocksPerTick % qn;
                spawnParticlesForQueueSlice(nextQueue, maxBlocksPerTick - used, skip2);
            }
        }

        private int spawnParticlesForQueueSlice(Queue<BlockPos> queue, int maxBlocks, int skipCount) {
            if (maxBlocks <= 0 || queue.isEmpty()) return 0;

            int queueSize = queue.size();
            skipCount = skipCount % Math.max(1, queueSize);

            Iterator<BlockPos> it = queue.iterator();

            // The iterator skips ahead and then runs to the end without wrapping, so a large
            // offset can leave fewer than maxBlocks cells drawn.
            for (int i = 0; i < skipCount && it.hasNext(); i++) {
                it.next();
            }

            int processedCount = 0;
            while (it.hasNext() && processedCount < maxBlocks) {
                BlockPos pos = it.next();

                // Only burning cells count against the cap; stale entries are passed over at no
                // cost.
                if (getState(pos) != CellState.PARTICLE_FIRE) continue;

                // Nothing in this loop adds to or removes from the queue, which keeps the
                // ArrayDeque iterator valid.
                processedCount++;

                // Each counted cell independently gets burn-progress effects 25% of the time, fire
                // particles 20% and fuel-based particles 5%.
                if (level.random.nextDouble() < 0.25) {
                    updateBurningEffects(pos);
                }

                if (level.random.nextDouble() < 0.2) {
                    spawnFireParticles(pos);
                }

                if (level.random.nextDouble() < 0.05) {
                    updateFireEffects(pos);
                }
            }

            // Returns the number of cells counted, which the caller subtracts from the shared cap.
            return processedCount;
        }
    }

    /**
     * Clean up completed or inactive systems
     */
    public void cleanupInactiveSystems() {
        // Same removal as the tick handler's removeIf, done through the iterator, which
        // ConcurrentHashMap allows during iteration.
        Iterator<Map.Entry<UUID, FirePropagationSystem>> iterator = activeSystems.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<UUID, FirePropagationSystem> entry = iterator.next();
            if (!entry.getValue().isActive) {
                iterator.remove();
            }
        }
    }

    /**
     * Get current number of active fire propagation systems
     */
    public int getActiveSystemCount() {
        // Counts systems in every level, including stopped ones not yet removed.
        return activeSystems.size();
    }

    /**
     * Get set of all active system IDs
     */
    public Set<UUID> getActiveSystemIds() {
        // Returns a copy, so callers can stop systems while iterating it.
        return new HashSet<>(activeSystems.keySet());
    }

    /**
     * Saved data for persistent fire propagation systems
     */
    private static class FirePropagationSavedData extends SavedData {
        /**
         * Level whose systems this data saves; it filters the shared map.
         */
        private final ServerLevel level;

        public FirePropagationSavedData(ServerLevel level) {
            // Used when the level has no stored tag yet, and adds no systems.
            this.level = level;
        }

        public FirePropagationSavedData(CompoundTag nbt, ServerLevel level) {
            this.level = level;
            if (nbt.contains("systems", 9)) { // 9 is TAG_List
                ListTag list = nbt.getList("systems", 10); // 10 is TAG_Compound
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag systemNbt = list.getCompound(i);
                     try {
                         // Loaded systems go straight into the shared map under their saved id. A
                         // system whose tag throws is skipped, and the others still load.
                         FirePropagationSystem system = FirePropagationSystem.load(systemNbt, level);
                         if (system != null) {
                             INSTANCE.activeSystems.put(system.getId(), system);
                         }
                     } catch (Exception e) {
                     }
                 }
            }
        }

        public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            // Only active systems of this level are written; stopped systems and those of other
            // levels are left out.
            for (FirePropagationSystem system : INSTANCE.activeSystems.values()) {
                if (system.level == this.level && system.isActive) {
                    list.add(system.save());
                }
            }
            nbt.put("systems", list);
            return nbt;
        }

        public static FirePropagationSavedData get(ServerLevel level) {
            // computeIfAbsent returns the cached instance after the first call, so stored systems
            // are read from disk once per load. The loader ignores the registries argument.
            return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                    () -> new FirePropagationSavedData(level),
                    (tag, registries) -> new FirePropagationSavedData(tag, level)
                ),
                "projectexplosive_fire"
            );
        }
    }
}
