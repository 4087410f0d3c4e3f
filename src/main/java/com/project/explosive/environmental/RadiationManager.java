package com.project.explosive.environmental;

import com.project.explosive.block.RadioactiveAshBlock;
import com.project.explosive.network.ModNetwork;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public class RadiationManager {
    /**
     * These maps are shared by every level. Sources are keyed by block position and record their
     * dimension; mob data records the level of its mob.
     */
    private static final Map<BlockPos, RadiationSource> radiationSources = new HashMap<>();
    private static final Map<UUID, PlayerRadiationData> playerRadiationData = new HashMap<>();
    private static final Map<UUID, EntityRadiationData> entityRadiationData = new HashMap<>();

    // Simplified radiation dose thresholds (Gy - Gray)
    public static final double DOSE_NEGLIGIBLE = 0.1;
    public static final double DOSE_MILD = 0.5;
    public static final double DOSE_MODERATE = 1.0;
    public static final double DOSE_SEVERE = 2.0;
    public static final double DOSE_CRITICAL = 4.0;
    public static final double DOSE_LETHAL = 6.0;
    public static final double DOSE_SUPRALETHAL = 10.0;

    // ARS (Acute Radiation Syndrome) Stages (for minecraft)
    public static final int STAGE_HEALTHY = 0;
    public static final int STAGE_PRODROMAL = 1;  // mild symptoms
    public static final int STAGE_LATENT = 2;     // recovery period
    public static final int STAGE_MANIFEST = 3;   // severe symptoms
    public static final int STAGE_TERMINAL = 4;   // terminal


    public static final double PROTECTION_NONE = 1.0;
    public static final double PROTECTION_BASIC = 0.7;
    public static final double PROTECTION_ADVANCED = 0.3;
    public static final double PROTECTION_FULL = 0.1;

    // Spawn interdiction: mobs can't spawn in radiation field strength > 1
    private static final double SPAWN_BLOCK_RADIATION = 1.0;

    public static class RadiationSource {
        private double intensity;
        private int ticksRemaining;
        private final double x, y, z;
        private final double initialIntensity;
        private boolean isGroundZero;
        private final ResourceLocation dimension;

        public RadiationSource(double x, double y, double z, double intensity, int duration, ResourceLocation dimension) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.intensity = intensity;
            this.initialIntensity = intensity;
            this.ticksRemaining = duration;
            this.dimension = dimension;
            // Ground zero is decided from the intensity at construction. A restored source uses
            // its saved, already decayed intensity.
            this.isGroundZero = intensity > 50; // Ground zero if intensity > 50 Gy/h
        }

        RadiationSource(double x, double y, double z, double intensity, double initialIntensity, int ticksRemaining,
                        ResourceLocation dimension) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.intensity = intensity;
            this.initialIntensity = initialIntensity;
            this.ticksRemaining = ticksRemaining;
            this.dimension = dimension;
            this.isGroundZero = intensity > 50;
        }

        public void tick() {
            ticksRemaining--;
            // Radiation decays over time
            intensity *= EnvironmentalConfig.getRadiationDecayRate();
        }


        public boolean isActive() {
            // Either condition ends a source. Inactive sources are removed in the overworld tick
            // and are not saved.
            return ticksRemaining > 0 && intensity > 0.01;
        }

        public double getIntensity() { return intensity; }
        public double getInitialIntensity() { return initialIntensity; }
        public int getTicksRemaining() { return ticksRemaining; }
        public double getX() { return x; }
        public double getY() { return y; }
        public double getZ() { return z; }
        public boolean isGroundZero() { return isGroundZero; }
        public ResourceLocation getDimension() { return dimension; }
    }

    public static class PlayerRadiationData {
        private double totalDose = 0.0;
        private double acuteDose = 0.0; // Recent exposure
        private double currentExposureRate = 0.0; // Current rate per minute
        private int arsStage = STAGE_HEALTHY;
        private int stageTicksRemaining = 0;
        private boolean hasBoneMarrowSyndrome = false;
        private boolean hasGastrointestinalSyndrome = false;
        private boolean hasCerebrovascularSyndrome = false;
        // Cooldown between detector click sounds (ticks)
        private int detectorTickCooldown = 0;
        // Contamination-aware fields
        private boolean isContaminated = false;
        private int contaminationLevel = 0;         // 0=clean 1=light 2=dangerous 3=deadly

        /**
         * The exposure rate is overwritten, not summed, so the last call in a tick sets it. A dose
         * of 0.001 per tick reads as 1.2 per minute.
         */
        public void addDose(double dosePerTick) {
            // Convert per-tick dose to per-minute rate (20 ticks per second, 60 seconds per minute)
            currentExposureRate = dosePerTick * 20.0 * 60.0;

            acuteDose += dosePerTick;
            totalDose += dosePerTick;

            // Cap maximum exposure for safety
            acuteDose = Math.min(acuteDose, 50.0); // Max 50 Gy
            totalDose = Math.min(totalDose, 100.0);

            // Set contamination flag and level based on accumulated acute dose
            if (acuteDose > DOSE_NEGLIGIBLE) {
                isContaminated = true;
                if (acuteDose > DOSE_LETHAL) {
                    contaminationLevel = 3;  // deadly
                } else if (acuteDose > DOSE_SEVERE) {
                    contaminationLevel = 2;  // dangerous
                } else if (acuteDose > DOSE_MILD) {
                    contaminationLevel = 1;  // light
                } else {
                    contaminationLevel = 0;  // clean detection — trace amounts
                }
            }

            updateSyndromes();

            // Auto-enter ARS stage based on acute dose
            if (arsStage == STAGE_HEALTHY && acuteDose >= DOSE_MODERATE) {
                enterProdromalStage();
            }
        }

        private void updateSyndromes() {
            // Syndrome flags are only ever set here. The bone-marrow flag needs a dose in [1, 10),
            // so a dose that jumps from below 1 to 10 or more in one call never sets it.
            if (acuteDose >= DOSE_MODERATE && acuteDose < DOSE_SUPRALETHAL) {
                hasBoneMarrowSyndrome = true;
            }
            if (acuteDose >= DOSE_LETHAL) {
                hasGastrointestinalSyndrome = true;
            }
            if (acuteDose >= DOSE_SUPRALETHAL) {
                hasCerebrovascularSyndrome = true;
            }
        }

        private void enterProdromalStage() {
            arsStage = STAGE_PRODROMAL;
            // Higher acute dose = shorter stage.
            int baseDuration = 2400; // 2 min
            // With no further exposure the dose decays at 0.1% per tick while ill, so 5 Gy falls
            // to about 1.5 Gy over the 1200 prodromal ticks (0.999^1200 ≈ 0.30). The latent stage
            // then gets 3600 ticks, not 1800, because each transition checks the decayed dose.
            if (acuteDose > DOSE_CRITICAL) baseDuration = 1200; // 1 min
            stageTicksRemaining = baseDuration;
        }

        public void tick() {
            if (detectorTickCooldown > 0) detectorTickCooldown--;
            // Gradual recovery of acute dose
            if (arsStage == STAGE_HEALTHY) {
                // The half-life is about 346 ticks (17 s) while healthy and about 693 ticks (35 s)
                // while ill.
                acuteDose *= 0.998; // 0.2% recovery per tick (healthy)
            } else {
                acuteDose *= 0.999; // 0.1% recovery per tick (ill)
            }

            // Progress through ARS stages
            if (stageTicksRemaining > 0) {
                stageTicksRemaining--;
                if (stageTicksRemaining <= 0) {
                    progressToNextStage();
                }
            }

            // Clear syndromes when recovered
            if (acuteDose < DOSE_NEGLIGIBLE && arsStage == STAGE_HEALTHY) {
                isContaminated = false;
                contaminationLevel = 0;
                hasBoneMarrowSyndrome = false;
                hasGastrointestinalSyndrome = false;
                hasCerebrovascularSyndrome = false;
            }

            // Decay exposure rate
            currentExposureRate *= 0.9;
        }

        /**
         * STAGE_TERMINAL has no case, so once its 600 ticks run out the player stays terminal
         * until the data is removed on death, logout or dimension change.
         */
        private void progressToNextStage() {
            switch (arsStage) {
                case STAGE_PRODROMAL -> {
                    arsStage = STAGE_LATENT;
                    // Recovery period before the manifest stage
                    if (acuteDose >= DOSE_LETHAL) stageTicksRemaining = 600;   // 30 sec
                    else if (acuteDose >= DOSE_CRITICAL) stageTicksRemaining = 1800;  // 1.5 min
                    else stageTicksRemaining = 3600;  // 3 min
                }
                case STAGE_LATENT -> {
                    arsStage = STAGE_MANIFEST;
                    // Severe symptoms before death or recovery
                    if (acuteDose >= DOSE_LETHAL) stageTicksRemaining = 1200;  // 1 min
                    else stageTicksRemaining = 6000;  // 5 min
                }
                case STAGE_MANIFEST -> {
                    if (acuteDose >= DOSE_CRITICAL) {
                        arsStage = STAGE_TERMINAL;
                        stageTicksRemaining = 600;  // terminal
                    } else {
                        // Leaving MANIFEST halves the dose and clears only the bone-marrow flag.
                        // The other syndrome flags stay until tick sees a dose below 0.1 while
                        // healthy.
                        arsStage = STAGE_HEALTHY;
                        acuteDose *= 0.5;
                        hasBoneMarrowSyndrome = false;
                    }
                }
            }
        }

        // Accessors
        public double getAcuteDose() { return acuteDose; }
        public double getTotalDose() { return totalDose; }
        public double getCurrentExposureRate() { return currentExposureRate; }
        public int getArsStage() { return arsStage; }
        public boolean isContaminated() { return isContaminated; }
        public int getContaminationLevel() { return contaminationLevel; }
        public boolean hasBoneMarrowSyndrome() { return hasBoneMarrowSyndrome; }
        public boolean hasGastrointestinalSyndrome() { return hasGastrointestinalSyndrome; }
        public boolean hasCerebrovascularSyndrome() { return hasCerebrovascularSyndrome; }
        public int getDetectorTickCooldown() { return detectorTickCooldown; }
        public void setDetectorTickCooldown(int cooldown) { this.detectorTickCooldown = cooldown; }

        // Alternate accessors
        public double getCurrentExposure() { return acuteDose; }
        public double getTotalExposure() { return totalDose; }
        public boolean isSick() { return arsStage > STAGE_HEALTHY; }
        public int getSicknessLevel() { return arsStage; }
    }

    public static class EntityRadiationData {
        private double dose = 0.0;
        private boolean isContaminated = false;
        // Only the tick of this level decays the dose and drops the entry when its mob is gone
        private ResourceKey<Level> dimension;

        public void addDose(double amount) {
            dose += amount;
            // The flag is set above 0.1 and cleared below 0.01 by tick. Between those two values
            // it keeps its last state.
            if (dose > DOSE_NEGLIGIBLE) {
                isContaminated = true;
            }
        }

        public void tick() {
            // Very slow natural decay
            dose *= 0.9995;
            if (dose < 0.01) isContaminated = false;
        }

        public double getDose() { return dose; }
        public boolean isContaminated() { return isContaminated; }
        /**
         * Below 0.1 the glow is 0. At 3 Gy it is 0.5, and from 6 Gy on it is 1.0, so the 10 Gy
         * branch returns what the formula already would.
         */
        public float getGlowIntensity() {
            if (dose < DOSE_NEGLIGIBLE) return 0.0f;
            if (dose >= DOSE_SUPRALETHAL) return 1.0f;
            return (float) Math.min(1.0, dose / 6.0);
        }
    }

    public static EntityRadiationData getEntityRadiationData(LivingEntity entity) {
        EntityRadiationData data = entityRadiationData.computeIfAbsent(entity.getUUID(), k -> new EntityRadiationData());
        data.dimension = entity.level().dimension();
        return data;
    }

    public static void addRadiationSource(Level level, BlockPos pos, double intensity, int duration) {
        if (EnvironmentalConfig.areRadiationEffectsEnabled()) {
            // Apply configured duration factor
            int adjustedDuration = duration * EnvironmentalConfig.getRadiationDurationFactor();
            radiationSources.put(pos, new RadiationSource(
                    pos.getX(), pos.getY(), pos.getZ(), intensity, adjustedDuration, level.dimension().location()));
        }
    }
    /**
     * The result is the sum over all active sources in the level's dimension (in every dimension
     * when the level is null), capped at 100.
     */
    public static double getRadiationAtPosition(Level level, BlockPos pos) {
        double totalRadiation = 0.0;

        for (RadiationSource source : radiationSources.values()) {
            if (!source.isActive() || (level != null && !source.getDimension().equals(level.dimension().location()))) continue;

            double dx = pos.getX() - source.getX();
            double dy = pos.getY() - source.getY();
            double dz = pos.getZ() - source.getZ();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Inverse square law
            double radiationAtPos = source.getIntensity() / (1.0 + distance * distance * 0.01);
            totalRadiation += radiationAtPos;
        }

        return Math.min(totalRadiation, 100.0); // Cap at 100 Gy/h
    }

    public static double getRadiationFromNearbyAsh(Level level, BlockPos centerPos, int radius) {
        double totalRadiation = 0.0;

        // The scan is (2r+1)² × 5 block reads: 605 for radius 5 and 2205 for radius 10.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = centerPos.offset(x, y, z);

                    if (level.getBlockState(checkPos).getBlock() instanceof RadioactiveAshBlock) {
                        double distance = Math.sqrt(x * x + y * y + z * z);
                        if (distance == 0) distance = 0.5; // Treat the centre block as half a block away

                        // Each ash layer contributes radiation based on distance
                        int layers = level.getBlockState(checkPos).getValue(RadioactiveAshBlock.LAYERS);

                        // Four layers on the centre block (distance 0.5) give 0.0008 / 1.025 ≈
                        // 0.00078. At distance 5 the same layers give 0.0008 / 3.5 ≈ 0.00023.
                        double radiation = layers * 0.0002 / (1.0 + distance * distance * 0.1);
                        totalRadiation += radiation;
                    }
                }
            }
        }

        return totalRadiation;
    }

    public static PlayerRadiationData getPlayerRadiationData(Player player) {
        return playerRadiationData.computeIfAbsent(player.getUUID(), uuid -> new PlayerRadiationData());
    }

    // Apply extra protection factor if wearing appropriate armor
    public static double getPlayerProtectionFactor(Player player) {
        double protection = PROTECTION_NONE;

        // Check for radiation-protective armor
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.getItem().getDescriptionId().contains("iron")) {
                protection = Math.min(protection, PROTECTION_BASIC);
            }
        }

        return protection;
    }

    public static void applyRadiationEffects(Player player) {
        if (!EnvironmentalConfig.areRadiationEffectsEnabled()) return;

        BlockPos playerPos = player.blockPosition();
        double radiationLevel = getRadiationAtPosition(player.level(), playerPos);

        PlayerRadiationData data = getPlayerRadiationData(player);

        if (radiationLevel > DOSE_NEGLIGIBLE) {
            // Convert radiation level to dose rate per tick
            double dosePerTick = radiationLevel * 0.0005;
            data.addDose(dosePerTick);
        }

        // Also check for nearby radioactive ash
        int gameTick = (int)player.level().getGameTime();
        // The check is keyed on level game time, so every player in a level checks on the same
        // tick.
        if (gameTick % 10 == 0) { // Check every 0.5 seconds
            double ashRadiation = getRadiationFromNearbyAsh(player.level(), playerPos, 5);
            if (ashRadiation > 0) {
                // Convert ash radiation to dose
                data.addDose(ashRadiation * 10.0);
            }
        }

        // Apply ARS effects based on stage
        int arsStage = data.getArsStage();

        // Geiger detector sound:
        // Cooldown scales with radiation: high Gy/h = fast "crackling", low = slow "click"
        if (radiationLevel > DOSE_MILD && data.getDetectorTickCooldown() <= 0 && player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Range: about 80 ticks just above 0.5 Gy/h down to 2 ticks (Gy/h≥20, constant crackle)
            int clickDelay = Math.max(2, (int)(40.0 / radiationLevel));
            net.minecraft.core.BlockPos bp = player.blockPosition();
            com.project.explosive.util.SoundUtil.playAt(serverLevel, bp.getX() + 0.5, bp.getY() + 1.0, bp.getZ() + 0.5,
                net.minecraft.sounds.SoundEvents.STONE_BUTTON_CLICK_ON, net.minecraft.sounds.SoundSource.PLAYERS,
                0.2f, 1.8f + (float)(radiationLevel * 0.01));
            data.setDetectorTickCooldown(clickDelay);
        }

        if (arsStage == STAGE_PRODROMAL) {
            if (gameTick % 200 == 0) { // every 10 seconds
                // The prodromal stage drains food by one but never below 6 (nor raises a lower bar),
                // while the GI syndrome drain can reach 0.
                int food = player.getFoodData().getFoodLevel();
                player.getFoodData().setFoodLevel(Math.min(food, Math.max(6, food - 1)));
            }
            // Mild nausea damage: 0.5 damage every 6 seconds
            if (gameTick % 120 == 0) {
                player.hurt(player.damageSources().magic(), 0.5f);
            }
        }

        if (arsStage == STAGE_LATENT) {
            // Recovery period - occasional mild effects
            if (gameTick % 400 == 0) {
                player.getFoodData().setSaturation(0.0F);
            }
        }

        if (arsStage == STAGE_MANIFEST) {
            // Bone marrow syndrome: progressive HP drain
            if (data.hasBoneMarrowSyndrome() && gameTick % 60 == 0) { // every 3 seconds
                player.hurt(player.damageSources().magic(), 1.0f);
                // Visual cue: damage indicator particle
                if (player.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                        player.getX(), player.getY() + 0.5, player.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
                }
            }
            // GI syndrome: hunger drain + nausea
            if (data.hasGastrointestinalSyndrome() && gameTick % 40 == 0) {
                player.hurt(player.damageSources().magic(), 2.0f);
                player.getFoodData().setFoodLevel(Math.max(0, player.getFoodData().getFoodLevel() - 2));
            }
        }

        if (arsStage == STAGE_TERMINAL) {
            // Cerebrovascular syndrome: rapid death
            if (data.hasCerebrovascularSyndrome()) {
                if (gameTick % 10 == 0) { // every 0.5 seconds
                    player.hurt(player.damageSources().magic(), 3.0f);
                }
            } else {
                // Terminal but survivable
                if (gameTick % 20 == 0) {
                    player.hurt(player.damageSources().magic(), 2.0f);
                }
            }
        }

    }

    public static void clearPlayerRadiation(Player player) {
        playerRadiationData.remove(player.getUUID());
    }


    // Radiation effects on non-player living entities
    public static void applyRadiationToEntities(ServerLevel level) {
        if (!EnvironmentalConfig.areRadiationEffectsEnabled()) return;

        long gameTick = level.getGameTime();

        // Accumulate ash-area exposure for every living entity near players
        if (gameTick % 10 == 0) { // every 0.5 seconds
            // A mob near several players takes its dose once
            java.util.Set<LivingEntity> dosed = new java.util.HashSet<>();
            for (net.minecraft.server.level.ServerPlayer sp : level.players()) {
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(sp.blockPosition()).inflate(48))) {
                    if (entity instanceof Player || !dosed.add(entity)) continue; // players have their own tracking
                    double ashRadiation = getRadiationFromNearbyAsh(level, entity.blockPosition(), 5);
                    if (ashRadiation > 0) {
                        getEntityRadiationData(entity).addDose(ashRadiation);
                    }
                }
            }
        }

        // Direct radiation source exposure for mobs
        if (gameTick % 10 == 0) { // every 0.5 seconds
            for (RadiationSource source : radiationSources.values()) {
                if (!source.isActive() || !source.getDimension().equals(level.dimension().location())) continue;
                // The search radius grows with the square root of intensity: 100 gives 50 blocks
                // and 4 gives 10. A source of 100 at 20 blocks adds 0.01 / 3 ≈ 0.0033 per pass.
                double radius = Math.sqrt(source.getIntensity()) * 5.0;
                double sx = source.getX(), sy = source.getY(), sz = source.getZ();
                BlockPos sourcePos = BlockPos.containing(sx, sy, sz);
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(sourcePos).inflate(radius))) {
                    if (entity instanceof Player) continue;
                    double dx = entity.getX() - sx;
                    double dy = entity.getY() - sy;
                    double dz = entity.getZ() - sz;
                    double distSq = dx * dx + dy * dy + dz * dz;
                    double dosePerTick = source.getIntensity() * 0.0001 / (1.0 + distSq * 0.005);
                    getEntityRadiationData(entity).addDose(dosePerTick);
                }
            }
        }

        // Inter-entity contamination spreading
        // If a contaminated entity is near other entities, they can get contaminated too
        if (gameTick % 20 == 0) { // Check every 1 second
            // Snapshot to avoid ConcurrentModificationException
            List<Map.Entry<UUID, EntityRadiationData>> snapshot = new java.util.ArrayList<>(entityRadiationData.entrySet());
            for (Map.Entry<UUID, EntityRadiationData> entry : snapshot) {
                EntityRadiationData data = entry.getValue();
                if (!data.isContaminated()) continue;

                Entity e = level.getEntity(entry.getKey());
                if (e instanceof LivingEntity entity) {
                    // Contaminated entities spread radiation to nearby entities
                    double spreadDose = data.getDose() * 0.001; // 0.1% of their dose spreads
                    // This skips carriers whose dose is below 0.1. Players nearby receive half the
                    // spread.
                    if (spreadDose < 0.0001) continue;

                    for (LivingEntity nearby : level.getEntitiesOfClass(
                            LivingEntity.class, entity.getBoundingBox().inflate(2.0))) {
                        if (nearby == entity) continue;

                        // Apply contamination: players get less
                    if (nearby instanceof Player player) {
                        getPlayerRadiationData(player).addDose(spreadDose * 0.5); // Players get half
                    } else {
                        getEntityRadiationData(nearby).addDose(spreadDose);
                    }
                    }
                }
            }
        }

        // Tick this level's entity doses, apply effects and drop entries without a living entity here
        if (gameTick % 20 == 0) {
            // Snapshot: a mob killed here has its entry removed by onLivingDeath
            Iterator<Map.Entry<UUID, EntityRadiationData>> iterator = new java.util.ArrayList<>(entityRadiationData.entrySet()).iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, EntityRadiationData> entry = iterator.next();
                EntityRadiationData data = entry.getValue();
                if (data.dimension != level.dimension()) continue;
                data.tick();

                Entity entity = level.getEntity(entry.getKey());
                if (entity instanceof LivingEntity living && living.isAlive()) {
                    double dose = data.getDose();
                    float glow = data.getGlowIntensity();

                    // Apply contamination visual effects
                    if (data.isContaminated() && gameTick % 10 == 0) {
                        // Ash particles on contaminated entities
                        level.sendParticles(ParticleTypes.ASH,
                            living.getX(), living.getY() + living.getBbHeight() * 0.5, living.getZ(),
                            2, 0.3, 0.5, 0.3, 0.01);

                        // Green glow around high-dose entities
                        if (glow > 0.5f) {
                            level.sendParticles(
                                net.minecraft.core.particles.ColorParticleOption.create(
                                    net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, 0.3f, 1.0f, 0.3f),
                                living.getX(), living.getY() + living.getBbHeight() * 0.8, living.getZ(),
                                1, 0.4, 0.2, 0.4, 0.0);
                        }
                    }

                    // Apply damage based on dose severity
                    if (dose >= DOSE_SEVERE) {
                        living.hurt(living.damageSources().magic(), 1.0f + (float)(dose * 0.5));
                        if (gameTick % 100 == 0) { // every 5 seconds
                            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1, false, false));
                        }
                    }

                    if (dose >= DOSE_CRITICAL) {
                        living.hurt(living.damageSources().magic(), 2.0f);
                    }

                    if (dose >= DOSE_LETHAL) {
                        living.hurt(living.damageSources().magic(), 4.0f);
                    }
                } else {
                    entityRadiationData.remove(entry.getKey());
                }
            }
        }
    }

    public static RadiationSource getNearestSource(BlockPos pos) {
        RadiationSource nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (RadiationSource source : radiationSources.values()) {
            if (!source.isActive()) continue;

            double dist = Math.sqrt(
                Math.pow(pos.getX() - source.getX(), 2) +
                    Math.pow(pos.getY() - source.getY(), 2) +
                    Math.pow(pos.getZ() - source.getZ(), 2)
            );

            // Strict less-than keeps the first source found on ties. The result is null when no
            // source is active.
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = source;
            }
        }

        return nearest;
    }

    public static boolean isAreaRadioactive(BlockPos pos, double threshold) {
        return getRadiationAtPosition(null, pos) > threshold;
    }

    @SubscribeEvent
    public static void onWorldTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;

        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        applyRadiationToEntities(serverLevel);

        // Sources and player data are ticked only here, so they advance once per server tick
        // however many dimensions are loaded. Entity doses are ticked per level in
        // applyRadiationToEntities.
        if (serverLevel.dimension() == Level.OVERWORLD) {
                // Update radiation sources
                Iterator<Map.Entry<BlockPos, RadiationSource>> iterator =
                        radiationSources.entrySet().iterator();

                while (iterator.hasNext()) {
                    RadiationSource source = iterator.next().getValue();
                    source.tick();

                    if (!source.isActive()) {
                        iterator.remove();
                    }
                }

                // Update player radiation data
                for (PlayerRadiationData data : playerRadiationData.values()) {
                    data.tick();
                }

            // Periodically sync radiation levels to clients (~2x/sec)
            if (serverLevel.getServer().getTickCount() % 10 == 0) {
                syncRadiationToClients(serverLevel.getServer());
            }
        }
    }

    /**
     * Sends a 0..1 radiation level per entity UUID to all clients:
     * 1. Players with acute dose — dose / 6, cap 1.0.
     * 2. Contaminated mobs — dose / 6, cap 1.0.
     * 3. Players in a field — field / 18 + ashDose × 10000, cap 1.0.
     * Where several values apply, the highest is kept.
     */
    private static void syncRadiationToClients(net.minecraft.server.MinecraftServer server) {
        Map<java.util.UUID, Float> levels = new java.util.HashMap<>();

        // 1. Players — acute-dose scalar. At dose 6+ Gy alpha = 1.0.
        for (var entry : playerRadiationData.entrySet()) {
            PlayerRadiationData d = entry.getValue();
            double dose = d.getAcuteDose();
            float alpha = (float) Math.min(1.0, dose / 6.0);
            // Players are sent from 0.001 up, mobs only above 0.1, and field values only above
            // 0.01.
            if (alpha > 0.001f) levels.put(entry.getKey(), alpha);
        }

        // 1b. Contaminated mobs.
        //     Glow scales with dose. Capped at 1.0.
        for (var entry : entityRadiationData.entrySet()) {
            EntityRadiationData d = entry.getValue();
            double dose = d.getDose();
            if (dose > DOSE_NEGLIGIBLE) {
                float alpha = (float) Math.min(1.0, dose / 6.0);
                levels.merge(entry.getKey(), alpha, Math::max);   // keep the max
            }
        }

        // 2. Players in a radiation field or near ash — instantaneous field intensity
        for (net.minecraft.server.level.ServerLevel lvl : server.getAllLevels()) {
            for (ServerPlayer sp : lvl.players()) {
                BlockPos bp = sp.blockPosition();
                double field = getRadiationAtPosition(lvl, bp);
                double ash   = getRadiationFromNearbyAsh(lvl, bp, 10);
                // 18 Gy/h field → alpha 1.0
                float alpha  = (float) Math.min(1.0, field / 18.0 + ash * 10000.0);
                if (alpha > 0.01f) {
                    // For players with both a dose value and a field value,
                    // take whichever is higher.
                    levels.merge(sp.getUUID(), alpha, Math::max);
                }
            }
        }

        ModNetwork.sendToAllClients(new com.project.explosive.network.RadiationSyncPacket(levels));
    }


    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Server side only
        if (!event.getEntity().level().isClientSide()) {
            applyRadiationEffects(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onMobSpawnPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (!EnvironmentalConfig.areRadiationEffectsEnabled()) return;
        // With no sources the field is 0 everywhere, so no spawn could be blocked.
        if (radiationSources.isEmpty()) return; // cheap early-out when no radiation around
        // Spawn interdiction: blocks natural and event spawns in contaminated areas.
        // The field strength is taken from the tracked radiation sources.
        // Other spawn types (e.g. spawners) are allowed.
        switch (event.getSpawnType()) {
            // Only these spawn types are tested against the field; every other type falls through
            // to default.
            case NATURAL, CHUNK_GENERATION, PATROL, JOCKEY, EVENT, REINFORCEMENT -> {
                BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
                double radiationLevel = getRadiationAtPosition(event.getEntity().level(), pos);
                if (radiationLevel > SPAWN_BLOCK_RADIATION) {
                    event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
                }
            }
            default -> { /* allow other spawns */ }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Clean up radiation data when entity dies
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player player) {
            // Death drops all player radiation, so a respawned player starts healthy.
            clearPlayerRadiation(player);
        } else {
            entityRadiationData.remove(entity.getUUID());
        }
    }

    public static void removeRadiationAt(BlockPos pos, double radius) {
        radiationSources.entrySet().removeIf(entry -> {
            BlockPos sourcePos = entry.getKey();
            double distance = Math.sqrt(
                Math.pow(pos.getX() - sourcePos.getX(), 2) +
                    Math.pow(pos.getY() - sourcePos.getY(), 2) +
                    Math.pow(pos.getZ() - sourcePos.getZ(), 2)
            );
            // The radius is inclusive and measured to the map key, whether or not the source is
            // active.
            return distance <= radius;
        });
    }

    public static int getActiveSourceCount() {
        return (int) radiationSources.values().stream().filter(RadiationSource::isActive).count();
    }

    public static void clearAllRadiation() {
        radiationSources.clear();
        playerRadiationData.clear();
        entityRadiationData.clear();
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        clearPlayerRadiation(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Changing dimension resets dose, contamination and ARS stage.
        clearPlayerRadiation(event.getEntity());
    }

    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        // Player data is not cleared here; that happens on logout, death and dimension change.
        if (!event.getLevel().isClientSide()) {
            // Clear radiation sources when world unloads
            radiationSources.clear();
            entityRadiationData.clear();
        }
    }

    // ──────────────────────────────────────────────
    // Persistence: serialize radiationSources to level saved data
    // so radiation source positions survive world reloads.
    // Block states (craters, ash) self-persist via chunk data.
    // ──────────────────────────────────────────────

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel sl) || sl.dimension() != Level.OVERWORLD) return;
        // Loading the saved data restores sources from the previous session
        RadiationSavedData.get(sl);
    }

    @SubscribeEvent
    public static void onLevelSave(LevelEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel sl) || sl.dimension() != Level.OVERWORLD) return;
        // The static map changes without calling setDirty, so marking dirty on every save makes
        // storage write its current contents.
        RadiationSavedData.get(sl).setDirty();
    }

    // SavedData that stores radiation source positions and intensities
    private static class RadiationSavedData extends SavedData {

        RadiationSavedData() {}

        RadiationSavedData(CompoundTag nbt) {
            // 9 is the NBT list tag type and 10 the compound type. Without a "sources" list
            // nothing is restored.
            if (nbt.contains("sources", 9)) {
                ListTag list = nbt.getList("sources", 10);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag s = list.getCompound(i);
                    BlockPos pos = new BlockPos(s.getInt("x"), s.getInt("y"), s.getInt("z"));
                    // Restored sources go straight into the static map, replacing any source at
                    // the same key.
                    radiationSources.put(pos, new RadiationSource(
                        s.getDouble("posX"), s.getDouble("posY"), s.getDouble("posZ"),
                        s.getDouble("intensity"), s.getDouble("initialIntensity"),
                        s.getInt("ticksRemaining"), s.contains("dimension")
                            ? ResourceLocation.parse(s.getString("dimension")) : Level.OVERWORLD.location()));
                }
            }
        }

        @Override
        public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Map.Entry<BlockPos, RadiationSource> entry : radiationSources.entrySet()) {
                RadiationSource src = entry.getValue();
                if (!src.isActive()) continue;
                CompoundTag s = new CompoundTag();
                s.putInt("x", entry.getKey().getX());
                s.putInt("y", entry.getKey().getY());
                s.putInt("z", entry.getKey().getZ());
                s.putDouble("posX", src.getX());
                s.putDouble("posY", src.getY());
                s.putDouble("posZ", src.getZ());
                s.putDouble("intensity", src.getIntensity());
                s.putDouble("initialIntensity", src.getInitialIntensity());
                s.putInt("ticksRemaining", src.getTicksRemaining());
                s.putString("dimension", src.getDimension().toString());
                list.add(s);
            }
            nbt.put("sources", list);
            return nbt;
        }

        static RadiationSavedData get(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(
                new net.minecraft.world.level.saveddata.SavedData.Factory<>(
                    RadiationSavedData::new,
                    (tag, reg) -> new RadiationSavedData(tag)
                ),
                "projectexplosive_radiation"
            );
        }
    }
}
