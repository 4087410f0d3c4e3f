/*
 * Declares every item of the mod in one `DeferredRegister` under the "projectexplosive" namespace.
 * Each holder's supplier builds its item when the registry fires, not when this class loads. Bomb
 * items get a further supplier for their entity type, so the entity is looked up only when
 * `BombItem` calls it. Block items call `ModBlocks` holders' get inside their supplier, so those
 * blocks must already be registered at that point.
 */
package com.project.explosive.item;

import com.project.explosive.block.ModBlocks;
import com.project.explosive.entity.ModEntities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Registry names are formed from this namespace and the entry name, e.g.
     * projectexplosive:small_bomb.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "projectexplosive");

    // Bombs will be stacked up to 16.
    public static final DeferredHolder<Item, Item> SMALL_BOMB_ITEM = ITEMS.register("small_bomb",
            () -> new BombItem(
                    () -> ModEntities.SMALL_BOMB.get(),
                    new Item.Properties().stacksTo(16)
            )
    );

    /**
     * Same pattern as the small bomb: a `BombItem` bound lazily to its own entity type, stacking
     * to 16.
     */
    public static final DeferredHolder<Item, Item> BIG_BOMB_ITEM = ITEMS.register("big_bomb",
            () -> new BombItem(
                    () -> ModEntities.BIG_BOMB.get(),
                    new Item.Properties().stacksTo(16)
            )
    );

    public static final DeferredHolder<Item, Item> NUCLEAR_BOMB_ITEM = ITEMS.register("nuclear_bomb",
            () -> new BombItem(
                    () -> ModEntities.NUCLEAR_BOMB.get(),
                    new Item.Properties().stacksTo(16)
            )
    );

    public static final DeferredHolder<Item, Item> FIRE_BOMB_ITEM = ITEMS.register("fire_bomb",
            () -> new BombItem(
                    () -> ModEntities.FIRE_BOMB.get(),
                    new Item.Properties().stacksTo(16)
            )
    );

    /**
     * A stack size of 1 means each launch in `ICBMItem` uses up the whole stack unless the player
     * is in creative mode.
     */
    public static final DeferredHolder<Item, Item> ICBM_ITEM = ITEMS.register("icbm",
            () -> new ICBMItem(
                    new Item.Properties()
                            .stacksTo(1)
            )
    );

    /**
     * These five entries only place their block from `ModBlocks`. They use default properties, so
     * they take the default stack size.
     */
    public static final DeferredHolder<Item, Item> DEAD_DIRT_ITEM = ITEMS.register("dead_dirt",
            () -> new BlockItem(ModBlocks.DEAD_DIRT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> DEAD_OAK_LOG_ITEM = ITEMS.register("dead_oak_log",
            () -> new BlockItem(ModBlocks.DEAD_OAK_LOG.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> DEAD_OAK_PLANKS_ITEM = ITEMS.register("dead_oak_planks",
            () -> new BlockItem(ModBlocks.DEAD_OAK_PLANKS.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> RADIOACTIVE_ASH_ITEM = ITEMS.register("radioactive_ash",
            () -> new BlockItem(ModBlocks.RADIOACTIVE_ASH.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> DEBRIS_ITEM = ITEMS.register("debris",
            () -> new BlockItem(ModBlocks.DEBRIS.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> AIRSTRIKE_CALLER_ITEM = ITEMS.register("airstrike_caller",
            () -> new AirstrikeCallerItem());

    // ======================== RADIATION ========================
    public static final DeferredHolder<Item, Item> RADIATION_DETECTOR_ITEM = ITEMS.register("radiation_detector",
            () -> new Item(new Item.Properties()));

    /**
     * Durability 200 is the bar that `FlamethrowerItem` wears down by one point every 60 ticks of
     * use.
     */
    public static final DeferredHolder<Item, Item> FLAMETHROWER_ITEM = ITEMS.register("flamethrower",
            () -> new FlamethrowerItem(new Item.Properties().stacksTo(1).durability(200)));

    /**
     * The extinguisher gets a larger durability pool of 300 and also stacks to 1.
     */
    public static final DeferredHolder<Item, Item> EXTINGUISHER_ITEM = ITEMS.register("extinguisher",
            () -> new ExtinguisherItem(new Item.Properties().stacksTo(1).durability(300)));
}
