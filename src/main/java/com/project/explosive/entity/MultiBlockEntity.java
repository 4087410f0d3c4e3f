package com.project.explosive.entity;

import com.project.explosive.Config;
import com.project.explosive.util.ParticleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * Echte 3D-Physik für rotierende Multi-Block-Konstrukte
 * Verwendet klassische Physik für Trägheit, Gravitation und Kollisionsantworten.
 */
public class MultiBlockEntity extends Entity implements IEntityWithComplexSpawn {

    private Map<BlockPos, BlockState> storedBlocks = new HashMap<>();
    private BlockPos centerOffset;
    
    // Aktuelle Rotationswinkel
    private float rotationYaw;
    private float rotationPitch;
    private float rotationRoll;
    
    // Vorherige Rotationswerte für Interpolation
    private float prevRotationYaw;
    private float prevRotationPitch;
    private float prevRotationRoll;
    
    
    
    // Einfache Rotationsgeschwindigkeiten um alle Achsen
    private float yawSpeed;
    private float pitchSpeed;
    private float rollSpeed;
    
    // Bounce-System für realistische Landungsphysik
    private int bounceCount;
    private static final int MAX_BOUNCES = 2;
    
    // Landungsstatus
    private boolean hasLanded = false;

    // Lokale Extents ohne Entity-Position
    private int extMinX;
    private int extMinY;
    private int extMinZ;
    private int extMaxX;
    private int extMaxY;
    private int extMaxZ;
    
    /**
     * Rotation angles and speeds are seeded from the local random and are never saved or sent in
     * spawn data. Client and server therefore each roll their own tumble, and a reloaded entity
     * starts with a fresh one.
     */
    public MultiBlockEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.centerOffset = BlockPos.ZERO;
        this.noCulling = true;
        
        // Physik-Initialisierung
        RandomSource rand = level != null ? level.random : RandomSource.create();
        // Zufällige Winkelgeschwindigkeiten für das Tumbling
        this.yawSpeed = (rand.nextFloat() * 20.0f - 10.0f);
        this.pitchSpeed = (rand.nextFloat() * 15.0f - 7.5f);
        this.rollSpeed = (rand.nextFloat() * 12.0f - 6.0f);
        
        // Angles are never wrapped and keep growing past 360. The prev values hold last tick's
        // angles for interpolation.
        this.rotationYaw = rand.nextFloat() * 360.0f;
        this.rotationPitch = rand.nextFloat() * 360.0f;
        this.rotationRoll = rand.nextFloat() * 360.0f;
        
        this.bounceCount = 0;
        
        calculateAndSetBoundingBox();
    }

    /**
     * The given map is kept by reference, not copied, and getBlocks hands out that same map.
     * readAdditionalSaveData clears and refills it in place, so a caller's map can change later.
     */
    public void setBlocks(Map<BlockPos, BlockState> blocks, BlockPos centerOffset) {
        this.storedBlocks = blocks;
        this.centerOffset = centerOffset;
        recalculateLocalExtents();
        calculateAndSetBoundingBox();
    }

    private boolean hasExtents = false;
    private void recalculateLocalExtents() {
        // With no blocks, hasExtents stays false and the old extent fields keep their previous
        // values.
        if (storedBlocks.isEmpty()) {
            hasExtents = false;
            return;
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : storedBlocks.keySet()) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        this.extMinX = minX; this.extMinY = minY; this.extMinZ = minZ;
        this.extMaxX = maxX; this.extMaxY = maxY; this.extMaxZ = maxZ;
        this.hasExtents = true;
    }

    public Map<BlockPos, BlockState> getBlocks() {
        return storedBlocks;
    }

    public BlockPos getCenterOffset() {
        return centerOffset;
    }
    
    /**
     * Until blocks are set, for example during construction, only a tiny 0.1 box at the current
     * position is used.
     */
    private void calculateAndSetBoundingBox() {
        if (!hasExtents) {
            // Fallback: minimale BB
            this.setBoundingBox(new AABB(this.position(), this.position().add(0.1, 0.1, 0.1)));
            return;
        }
        Vec3 entityPos = this.position();
        // Extents are block coordinates relative to the entity position. Max gets +1.2 because a
        // block spans x to x+1, plus 0.2 padding on each side. Example: extents 0..2 at x = 10
        // give a box from 9.8 to 13.2.
        AABB boundingBox = new AABB(
            entityPos.x + extMinX - 0.2,
            entityPos.y + extMinY - 0.2,
            entityPos.z + extMinZ - 0.2,
            entityPos.x + extMaxX + 1.2,
            entityPos.y + extMaxY + 1.2,
            entityPos.z + extMaxZ + 1.2
        );
        this.setBoundingBox(boundingBox);
    }

    @Override
    public void tick() {
        super.tick();
        
        // Quality-Mode basierte Physik
        if (Config.qualityMode == Config.QualityMode.POTATO) {
            simplifiedPhysics(); // Vereinfachte Physik
        } else {
            fullPhysics(); // Volle Physik
        }
        
        // Aktualisiere Bounding Box nach Bewegung
        calculateAndSetBoundingBox();
    }
    
    private void simplifiedPhysics() {
        // Vereinfachte Physik - nur Grundfunktionen
        this.prevRotationYaw = rotationYaw;
        this.prevRotationPitch = rotationPitch;
        this.prevRotationRoll = rotationRoll;
        
        // Einfache rotation ohne komplexe physik
        this.rotationYaw += yawSpeed * 0.7f;
        this.rotationPitch += pitchSpeed * 0.7f;
        this.rotationRoll += rollSpeed * 0.7f;
        
        // Basis-Gravitation (vereinfacht)
        if (!this.isNoGravity() && !hasLanded) {
            this.setDeltaMovement(this.getDeltaMovement().add(0, -0.03, 0));
        }
        
        // Einfache bewegung
        Vec3 motion = this.getDeltaMovement();
        this.move(MoverType.SELF, motion);
        this.setDeltaMovement(motion.multiply(0.96, 0.96, 0.96));
        
        // Einfache Kollision (nur Bodenerkennung)
        if (this.onGround() && !hasLanded) {
            hasLanded = true;
            
            // The simplified path allows one bounce, so the second ground contact ends the flight.
            // bounceCount is shared with fullPhysics, so bounces already used there count here
            // too.
            if (bounceCount < 1) { // Nur 1 Bounce für arme Hardware
                Vec3 bounceMotion = this.getDeltaMovement().multiply(0.2, -0.3, 0.2);
                this.setDeltaMovement(bounceMotion);
                hasLanded = false;
                bounceCount++;
                
                // Starke Dämpfung
                this.yawSpeed *= 0.55f;
                this.pitchSpeed *= 0.55f;
                this.rollSpeed *= 0.55f;
                
            } else {
                // Landung - Zurück zur Minecraft Welt
                createShockwaveEffect();
                restoreBlocksToWorld();
                this.discard();
            }
        }
        
        // Timeout, außer nach der Landung oben im selben Tick
        if (this.tickCount > 600 && !this.isRemoved()) { // 30 Sekunden = 600 Ticks bei 20 TPS
            restoreBlocksToWorld();
            this.discard();
        }
    }
    
    private void fullPhysics() {
        // Volle Physik für leistungsstarke Hardware
        this.prevRotationYaw = rotationYaw;
        this.prevRotationPitch = rotationPitch;
        this.prevRotationRoll = rotationRoll;
        
        Vec3 curMotion = this.getDeltaMovement();
        double speedSq = curMotion.lengthSqr();
        // Spin slows as the entity slows. At rest the factor is 0.25. At speed 0.2 (speedSq 0.04)
        // it is 0.35. From speedSq 0.3 (about 0.55 blocks per tick) it is capped at 1.0.
        float spinScale = (float)Math.min(1.0, 0.25 + speedSq * 2.5); // langsamer drehend
        
        // komplexere Rotationsphysik
        this.rotationYaw += yawSpeed * spinScale;
        this.rotationPitch += pitchSpeed * spinScale;
        this.rotationRoll += rollSpeed * spinScale;
        
        // Basis-Gravitation (0.04 pro Tick)
        if (!this.isNoGravity() && !hasLanded) {
            // normale Minecraft-Gravitation
            this.setDeltaMovement(this.getDeltaMovement().add(0, -0.04, 0));
        }
        
        Vec3 motion = this.getDeltaMovement();
        this.move(MoverType.SELF, motion);
        // Minecraft-standard Luftwiderstand für Entities
        this.setDeltaMovement(motion.multiply(0.98, 0.98, 0.98));
        
        // Luftreibungs-Partikel bei schneller Fahrt
        if (!this.level().isClientSide && speedSq > 0.25 && (this.tickCount % 3 == 0) && !storedBlocks.isEmpty() && this.level().random.nextFloat() < 0.5f) {
            spawnMaterialDust(1, 0.15);
        }
        
        // Kollisionserkennung mit Bounces vor der endgültigen Landung
        if (this.onGround() && !hasLanded) {
            hasLanded = true;
            
            if (bounceCount < MAX_BOUNCES) {
                // Bounce-Effekt: vertikale Geschwindigkeit umkehren und dämpfen
                Vec3 bounceMotion = this.getDeltaMovement().multiply(0.3, -0.4, 0.3); // Horizontale Kraft dämpfen, vertikale umkehren
                this.setDeltaMovement(bounceMotion);
                
                // Setze hasLanded zurück für den nächsten Sprung
                hasLanded = false;
                bounceCount++;
                
                // Reduziere Rotationsgeschwindigkeit bei jedem Aufprall (Energie-Verlust)
                this.yawSpeed *= 0.55f;
                this.pitchSpeed *= 0.55f;
                this.rollSpeed *= 0.55f;

                // Impact-Staub
                if (!this.level().isClientSide) {
                    spawnMaterialDust(4 + (storedBlocks.size()/6), 0.25);
                    this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.GRAVEL_HIT, SoundSource.BLOCKS, 0.8f, 0.55f + this.level().random.nextFloat()*0.2f);
                }
                
                // Zufällige horizontale Ablenkung beim Aufprall
                RandomSource r = this.level().random;
                double randomX = (r.nextDouble() - 0.5) * 0.2;
                double randomZ = (r.nextDouble() - 0.5) * 0.2;
                this.setDeltaMovement(this.getDeltaMovement().add(randomX, 0, randomZ));
                
            } else {
                // Landung - Zurück zur Minecraft Welt konvertieren
                createShockwaveEffect();
                restoreBlocksToWorld();
                this.discard();
            }
        }
        
        // Timeout für sehr lange fliegende Objekte (30 Sekunden), außer nach der Landung oben
        if (this.tickCount > 600 && !this.isRemoved()) { // 30 Sekunden = 600 Ticks bei 20 TPS
            restoreBlocksToWorld();
            this.discard();
        }
    }

    private void spawnMaterialDust(int count, double spread) {
        // Server only. The particle type comes from whichever state the map yields first. Spread
        // is the given value plus 0.3 on each axis.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        if (storedBlocks.isEmpty()) return;
        BlockState sample = storedBlocks.values().iterator().next();
        serverLevel.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, sample),
            this.getX() + this.centerOffset.getX(),
            this.getY() + this.centerOffset.getY(),
            this.getZ() + this.centerOffset.getZ(),
            count,
            spread + 0.3, spread + 0.3, spread + 0.3,
            0.05
        );
    }
    

    
    /**
     * Findet eine alternative Position für einen Block, wenn die ursprüngliche Position blockiert ist
     */
    private BlockPos findAlternativePosition(BlockPos basePos, BlockPos relativePos) {
        // Versuche eine nahegelegene Position
        BlockPos intendedPos = basePos.offset(relativePos);
        
        // Suche in einem kleinen Radius nach einer freien Position
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos testPos = intendedPos.offset(dx, dy, dz);
                    if (canPlaceBlock(testPos)) {
                        return testPos;
                    }
                }
            }
        }
        
        return null; // Keine alternative Position gefunden
    }
    
    private void restoreBlocksToWorld() {
        // Nur der Server baut die Blöcke wieder auf; der Client bekommt sie von ihm
        if (this.level().isClientSide) return;
        BlockPos origin = this.blockPosition();
        BlockPos actualOrigin = origin.offset(centerOffset);
        
        // Finde eine geeignete Position für die Rekonstruktion (Einschlagsort)
        BlockPos placementPos = findSuitablePlacement(actualOrigin);
        int placedBlocks = 0;
        RandomSource r = this.level().random;
        
        for (Map.Entry<BlockPos, BlockState> entry : storedBlocks.entrySet()) {
            BlockPos relativePos = entry.getKey();
            BlockPos realPos = placementPos.offset(relativePos);
            
            // Am Einschlagsort: zufälliger Bruch einzelner Bauteile
            boolean shouldBreakOnImpact = r.nextDouble() < 0.2; // 20% Bruchwahrscheinlichkeit
            
            if (shouldBreakOnImpact) {
                // Nur Zerbrechens-Partikel beim Aufprall
                if (!this.level().isClientSide) {
                    ServerLevel serverLevel = (ServerLevel) this.level();
                    BlockParticleOption blockParticle = new BlockParticleOption(ParticleTypes.BLOCK, entry.getValue());
                    serverLevel.sendParticles(blockParticle,
                        realPos.getX() + 0.5, realPos.getY() + 0.5, realPos.getZ() + 0.5,
                        5, 0.3, 0.3, 0.3, 0.1);
                }
                continue; // Block wird nicht platziert
            }
            
            // Prüfe ob der Block ursprünglich platziert werden kann
            if (canPlaceBlock(realPos)) {
                // Erstelle FallingBlockEntity statt direkt zu platzieren
                createFallingBlock(realPos, entry.getValue());
                placedBlocks++;
            } else {
                // Versuche alternative Position in der Nähe zu finden
                BlockPos alternativePos = findAlternativePosition(placementPos, relativePos);
                if (alternativePos != null) {
                    // Erstelle FallingBlockEntity an alternativer Position
                    createFallingBlock(alternativePos, entry.getValue());
                    placedBlocks++;
                }
            }
        }
        
        // Garantiere mindestens eine FallingBlockEntity-Bildung
        if (placedBlocks == 0 && !storedBlocks.isEmpty()) {
            Map.Entry<BlockPos, BlockState> firstEntry = storedBlocks.entrySet().iterator().next();
            BlockPos firstPos = placementPos.offset(firstEntry.getKey());
            createFallingBlock(firstPos, firstEntry.getValue());
        }
    }
    
    /**
     * Erstellt eine FallingBlockEntity mit der gegebenen Position und dem Blockstate
     */
    private void createFallingBlock(BlockPos pos, BlockState state) {
        // Erstelle FallingBlockEntity - jeder Block darf zufällig über dem Ziel liegen
        RandomSource r = this.level().random;
        // The spawn point is 2 to 4 blocks above the target when that spot is air, else the target
        // itself, which canPlaceBlock found replaceable.
        BlockPos spawnPos = pos.above(2 + r.nextInt(3)); // 2–4 Blöcke über dem Ziel
        if (!this.level().getBlockState(spawnPos).isAir()) spawnPos = pos;
        
        // Entferne den ersetzbaren Block an der Spawn-Position, falls er bereits existiert
        this.level().removeBlock(spawnPos, false);
        
        try {
            // Erstelle FallingBlockEntity
            FallingBlockEntity fallingBlock = FallingBlockEntity.fall(
                this.level(),
                spawnPos,
                state
            );
            
          // Zufällige Startgeschwindigkeit
          double randomX = (r.nextDouble() - 0.5) * 0.2;
          double randomZ = (r.nextDouble() - 0.5) * 0.2;
          double verticalVelocity = -0.1 - r.nextDouble() * 0.1;
          
          fallingBlock.setDeltaMovement(new Vec3(randomX, verticalVelocity, randomZ));
          fallingBlock.setYRot(r.nextFloat() * 360.0f);
          
          // Keine Item-Drops
          fallingBlock.dropItem = false;
          
          // Füge Entity zur Welt hinzu
          this.level().addFreshEntity(fallingBlock);
          
        } catch (Exception e) {
          // Falls FallingBlockEntity nicht erstellt werden konnte, Fallback: Sofortige Platzierung
          this.level().setBlock(pos, state, 3);
        }
    }
    
    /**
     * Findet eine geeignete Position für die Rekonstruktion der ursprünglichen Formation
     */
    private BlockPos findSuitablePlacement(BlockPos idealPos) {
        // Versuche zuerst die ideale Position
        if (hasEnoughSpace(idealPos)) {
            return idealPos;
        }
        
        // Suche breiterer Bereich nach geeignetem Platz
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -2; dy <= 8; dy++) {
                for (int dz = -5; dz <= 5; dz++) {
                    BlockPos testPos = idealPos.offset(dx, dy, dz);
                    if (hasEnoughSpace(testPos)) {
                        return testPos;
                    }
                }
            }
        }
        
        // Fallback: ideale Position
        return idealPos;
    }
    
    /**
     * Prüft ob genug Platz für die komplette Formation an der gegebenen Position ist
     */
    private boolean hasEnoughSpace(BlockPos centerPos) {
        int checkedBlocks = 0;
        int freeBlocks = 0;
        
        for (Map.Entry<BlockPos, BlockState> entry : storedBlocks.entrySet()) {
            BlockPos relativePos = entry.getKey();
            BlockPos testPos = centerPos.offset(relativePos);
            checkedBlocks++;
            
            if (canPlaceBlock(testPos)) {
                freeBlocks++;
            }
        }
        
        // Mindestens 50% der Positionen müssen frei sein
        return freeBlocks >= checkedBlocks * 0.5;
    }
    
    /**
     * Prüft ob ein Block an der gegebenen Position platziert werden kann
     */
    private boolean canPlaceBlock(BlockPos pos) {
        BlockState state = this.level().getBlockState(pos);
        
        // Ersetze Luft, Blöcke mit Härte 0 bis < 1.0 (unzerstörbare nicht), Blöcke ohne volle Kollisionsform sowie Schnee und Pflanzen
        return state.isAir() || 
               (state.getDestroySpeed(this.level(), pos) >= 0.0f && state.getDestroySpeed(this.level(), pos) < 1.0f) || 
               !state.isCollisionShapeFullBlock(this.level(), pos) ||
               state.getBlock() == Blocks.SNOW ||
               state.getBlock() == Blocks.TALL_GRASS ||
               state.getBlock() == Blocks.DEAD_BUSH ||
               state.getBlock() == Blocks.FERN ||
               state.getBlock() == Blocks.SEAGRASS ||
               state.getBlock() == Blocks.TALL_SEAGRASS ||
               state.getBlock() == Blocks.KELP ||
               state.getBlock() == Blocks.KELP_PLANT;
    }
    
    // Getter für Rotationswerte
    public float getPrevRotationYaw() { return prevRotationYaw; }
    
    public float getPrevRotationPitch() { return prevRotationPitch; }
    
    public float getPrevRotationRoll() { return prevRotationRoll; }

    public float getRotationYaw() { return rotationYaw; }

    public float getRotationPitch() { return rotationPitch; }

    public float getRotationRoll() { return rotationRoll; }

    private void createShockwaveEffect() {
        if (this.level().isClientSide) return;
        
        // Schockwellen-Partikel im Kreis um den Landepunkt
        BlockPos landingPos = this.blockPosition();
        
        // Hole einen der enthaltenen Blöcke für die Partikel
        if (!storedBlocks.isEmpty()) {
            Map.Entry<BlockPos, BlockState> firstBlock = storedBlocks.entrySet().iterator().next();
            BlockState blockState = firstBlock.getValue();
            ServerLevel serverLevel = (ServerLevel) this.level();
            
            // Schockwellen-Partikel: 30 Punkte auf einem Ring
            int particleCount = 30;
            double shockwaveRadius = 5.0;
            
            for (int i = 0; i < particleCount; i++) {
                double angle = 2 * Math.PI * i / particleCount;
                double x = landingPos.getX() + 0.5 + Math.cos(angle) * shockwaveRadius;
                double z = landingPos.getZ() + 0.5 + Math.sin(angle) * shockwaveRadius;
                double y = landingPos.getY() + 0.5;
                
                BlockParticleOption blockParticle = new BlockParticleOption(ParticleTypes.BLOCK, blockState);
                
                // Spawne Partikel mit großer Sichtweite
                ParticleUtil.spawnLongDistanceComplexParticles(serverLevel, blockParticle, x, y, z, 3, 0.1, 0.1, 0.1);
            }
        }
        
        // Schockwellen-Schaden an nahegelegenen Entitäten
        applyShockwaveDamage();
    }
    
    private void applyShockwaveDamage() {
        if (this.level().isClientSide) return;
        
        // Finde alle Entitäten in der Nähe der Landeposition
        AABB area = new AABB(
            this.getX() - 8, this.getY() - 3, this.getZ() - 8,
            this.getX() + 8, this.getY() + 3, this.getZ() + 8
        );
        
        List<LivingEntity> entities = this.level().getEntitiesOfClass(LivingEntity.class, area);
        
        for (LivingEntity entity : entities) {
            // The box pre-filters to 16 × 6 × 16 blocks, then the true distance must be at most 6.
            // Damage is 10 − 0.5 × distance, so 10 at the centre and 7 at the edge, and always
            // above zero inside the radius. Every living entity is hit, players included.
            double distance = entity.distanceTo(this);
            if (distance <= 6.0) { // Schockwellen-Radius
                // Berechne Schaden basierend auf Entfernung
                float damage = (float) (10.0 - distance * 0.5);
                
                if (damage > 0) {
                    // Erstelle DamageSource für Schockwellen-Schaden
                    DamageSource damageSource = this.level().damageSources().generic();
                    
                    // Wende Schaden an
                    entity.hurt(damageSource, damage);
                }
            }
        }
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Keine zusätzlichen synchronisierten Daten hier
        // Unsere Daten werden über den Spawn-Data-Mechanismus synchronisiert
    }
    
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Lade gespeicherte Blöcke
        ListTag blocksList = tag.getList("Blocks", 10);
        storedBlocks.clear();
        
        for (int i = 0; i < blocksList.size(); i++) {
            CompoundTag blockTag = blocksList.getCompound(i);
            BlockPos pos = BlockPos.of(blockTag.getLong("Pos"));
            BlockState state = Block.BLOCK_STATE_REGISTRY.byId(blockTag.getInt("State"));
            
            if (state != null) {
                storedBlocks.put(pos, state);
            }
        }
        
        // Lade Center-Offset
        if (tag.contains("CenterOffset")) {
            this.centerOffset = BlockPos.of(tag.getLong("CenterOffset"));
        } else {
            this.centerOffset = BlockPos.ZERO;
        }
        
        recalculateLocalExtents();
        calculateAndSetBoundingBox();
    }
    
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Speichere alle Blöcke
        ListTag blocksList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : storedBlocks.entrySet()) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.putLong("Pos", entry.getKey().asLong());
            blockTag.putInt("State", Block.BLOCK_STATE_REGISTRY.getId(entry.getValue()));
            blocksList.add(blockTag);
        }
        tag.put("Blocks", blocksList);
        
        // Speichere Center-Offset
        tag.putLong("CenterOffset", centerOffset.asLong());
    }
    
    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        buffer.writeInt(storedBlocks.size());
        for (Map.Entry<BlockPos, BlockState> entry : storedBlocks.entrySet()) {
            buffer.writeBlockPos(entry.getKey());
            buffer.writeInt(Block.BLOCK_STATE_REGISTRY.getId(entry.getValue()));
        }
        
        // Füge Center-Offset hinzu
        buffer.writeBlockPos(this.centerOffset);
    }
    
    /**
     * Must read in exactly the order writeSpawnData writes: count, then position/state-id pairs,
     * then the center offset. An unknown state id is dropped, but its position is still consumed
     * so the stream stays aligned.
     */
    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        int size = buffer.readInt();
        for (int i = 0; i < size; i++) {
            BlockPos pos = buffer.readBlockPos();
            BlockState state = Block.BLOCK_STATE_REGISTRY.byId(buffer.readInt());
            if (state != null) {
                storedBlocks.put(pos, state);
            }
        }
        
        // Lese Center-Offset
        this.centerOffset = buffer.readBlockPos();
        
        recalculateLocalExtents();
        calculateAndSetBoundingBox();
    }
    
    /**
     * Together with noCulling, the entity is drawn at any distance.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }
}
