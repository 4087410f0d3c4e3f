// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * An entity with health, hurt cooldown, death, status effects, equipment and item use. Moves with
 * gravity 0.08, air drag 0.98 and ground friction as the game does (no attributes or armor).
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedItemHand;
    protected float lastHurt;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- health ----

    /** Maximum health; 20 unless a subclass says otherwise. */
    public float getMaxHealth() {
        // Fixed at 20 in this stub, unlike the game, which reads the max health attribute, so
        // effects or modifiers never change it here.
        return 20.0F;
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public void heal(float amount) {
        float health = getHealth();
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /**
     * Takes damage on the server. Within the 10 ticks after a hit only the part of a bigger hit
     * above the last one is taken, as in the game.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        if (source.isFire() && fireImmune()) {
            return false;
        }
        // This stub takes the amount as given: there is no armor, absorption, shield blocking or
        // knockback, all of which the game applies when an entity is hurt.
        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        if (fullHit) {
            markHurt();
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Landing hurts by one point per block fallen beyond the first three. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // This stub ignores jump boost and the safe fall distance attribute, both of which lower
        // fall damage in the game, and it plays no landing sound.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) {
            return false;
        }
        hurt(source, damage);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source) && amount != 0.0F) {
            setHealth(getHealth() - amount);
        }
    }

    /** Posts LivingDeathEvent; unless it is cancelled the entity is dead and is removed 20 ticks later. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        // This stub only sets the flag; the game also drops loot and experience, gives kill credit
        // and tells clients of the death.
        dead = true;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    /** Kills as the kill command does, through the damage path (so death events fire). */
    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (level().isClientSide) {
            return false;
        }
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        // This stub never checks whether the entity can be affected, and it posts no effect
        // events, unlike the game; a new effect is only stored, with no attribute changes and no
        // syncing to clients.
        if (current == null) {
            activeEffects.put(instance.getEffect(), instance);
            return true;
        }
        return current.update(instance);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(activeEffects.values());
    }

    protected void tickEffects() {
        if (level().isClientSide) {
            return;
        }
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            MobEffect effect = instance.getEffect().value();
            boolean keep = true;
            if (effect.shouldApplyEffectTickThisTick(instance.getDuration(), instance.getAmplifier())) {
                keep = effect.applyEffectTick(this, instance.getAmplifier());
            }
            if (!keep || !instance.tick()) {
                it.remove();
            }
        }
    }

    // ---- equipment ----

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HAND ? handItems[slot.getIndex()] : armorItems[slot.getIndex()];
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot.getType() == EquipmentSlot.Type.HAND) {
            handItems[slot.getIndex()] = stack;
        } else {
            armorItems[slot.getIndex()] = stack;
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Armor from feet to head. */
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    // ---- item use ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usedItemHand = hand;
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand != null ? usedItemHand : InteractionHand.MAIN_HAND;
    }

    /** Lets go of the item in use, telling the item how many ticks were left. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        ItemStack held = getItemInHand(getUsedItemHand());
        if (held != useItem && !ItemStack.isSameItem(held, useItem)) {
            stopUsingItem();
            return;
        }
        useItem = held;
        useItem.onUseTick(level(), this, getUseItemRemainingTicks());
        if (--useItemRemaining == 0 && !level().isClientSide) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        if (isUsingItem()) {
            InteractionHand hand = getUsedItemHand();
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) {
                setItemInHand(hand, result);
            }
            stopUsingItem();
        }
    }

    // ---- ticking and movement ----

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying() && level() != null) {
            tickDeath();
        }
        tickEffects();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    public void aiStep() {
        if (isDeadOrDying()) {
            setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        travel();
    }

    protected void serverAiStep() {
    }

    /** Moves by the current motion, then applies gravity and drag (water, ground friction or air). */
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        if (isInWater()) {
            move(MoverType.SELF, motion);
            Vec3 after = getDeltaMovement().scale(0.8);
            setDeltaMovement(after.x, after.y - getGravity() / 16.0, after.z);
        } else {
            move(MoverType.SELF, motion);
            // The ground factor uses a fixed 0.6, where the game uses the friction of the block
            // underneath (ice is slipperier). This stub also ignores movement input and speed
            // attributes.
            float friction = onGround() ? 0.6F * 0.91F : 0.91F;
            Vec3 after = getDeltaMovement();
            setDeltaMovement(after.x * friction, (after.y - getGravity()) * 0.98, after.z * friction);
        }
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // This stub writes Health as a double, while the game stores a float. It also saves no
        // status effects or absorption, which the game keeps in the save data.
        tag.putDouble("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth((float) tag.getDouble("Health"));
        }
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
    }
}
