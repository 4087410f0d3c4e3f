// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** A count of an item with its damage and data components. The empty stack is {@link #EMPTY}. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    @Nullable
    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(@Nullable Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    // ---- durability ----

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    /**
     * Wears the item by the amount on the server; creative players take no wear. When the damage
     * reaches the durability the stack breaks (shrinks by one).
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The slot is ignored here and the amount is not lowered by Unbreaking, unlike Minecraft;
        // a break also shows no break effect for the holder.
        if (entity.level().isClientSide || !isDamageableItem() || amount <= 0) {
            return;
        }
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        int newDamage = damage + amount;
        setDamageValue(newDamage);
        if (newDamage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    // ---- components ----

    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        // Only components set on this stack are read, whereas in Minecraft a stack also reports
        // its item's default components.
        @SuppressWarnings("unchecked")
        T value = (T) components.get(type);
        return value;
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    /** Stores the value (null removes it) and returns the previous one. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) (value == null ? components.remove(type) : components.put(type, value));
        return previous;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    // ---- use, delegated to the item ----

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
