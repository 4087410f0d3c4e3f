// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A player: named, with an inventory backing its equipment, abilities (creative) and hunger. A dead
 * player stays in the level until respawned by the host.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();

    protected Player(Level level, BlockPos pos, float yRot, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public String getScoreboardName() {
        return name;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide) {
            foodData.addExhaustion(exhaustion);
        }
    }

    /** Shows a message to this player (the action bar when overlay); only server players receive it. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.bypassesInvulnerability()) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /** A player's tick, between PlayerTickEvent.Pre and Post as NeoForge posts them. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide) {
            foodData.tick(this);
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Players are not removed when dead; the host respawns them. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand[0];
            default -> inventory.armor[slot.getIndex()];
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items[inventory.selected] = stack;
            case OFFHAND -> inventory.offhand[0] = stack;
            default -> inventory.armor[slot.getIndex()] = stack;
        }
    }
}
