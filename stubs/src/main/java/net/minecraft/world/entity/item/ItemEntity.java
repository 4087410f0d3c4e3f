// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped stack: falls with gravity 0.04, slides with drag, burns or breaks after 5 damage and
 * despawns after 6000 ticks. (No pickup or merging here.)
 */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;

    private int age;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        setYRot(random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed at 0.6 times 0.98 in this stub, whereas Minecraft takes the
        // friction of the block below, so here an item on ice slows as fast as on stone.
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        if (!level().isClientSide && ++age >= LIFETIME) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide) {
            return false;
        }
        health = (int) (health - amount);
        markHurt();
        if (health <= 0) {
            discard();
        }
        return true;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Health", health);
        tag.putInt("Age", age);
        ItemStack stack = getItem();
        if (!stack.isEmpty()) {
            // The item is saved as a registry id string plus a Count, unlike Minecraft, which
            // saves the whole stack as a compound tag, so anything else carried by the stack is
            // lost.
            tag.putString("Item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            tag.putInt("Count", stack.getCount());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getInt("Health");
        age = tag.getInt("Age");
        if (tag.contains("Item")) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("Item")));
            setItem(item != null ? new ItemStack(item, tag.getInt("Count")) : ItemStack.EMPTY);
        }
    }
}
