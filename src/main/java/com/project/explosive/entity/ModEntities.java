/*
 * Declares the mod's entity types in a deferred register under the "projectexplosive" namespace,
 * so each holder resolves only after ENTITY_TYPES is registered with the mod event bus. Every type
 * is MISC and built lazily from its constructor reference. They differ only in hitbox size, client
 * tracking range and how often position updates are sent.
 */
package com.project.explosive.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {

    /**
     * Entries get ids such as projectexplosive:small_bomb, combining this namespace with each
     * register path.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "projectexplosive");

    /**
     * sized takes width then height in blocks; the name passed to build matches the register path,
     * as it does for every entry below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmallBomb>> SMALL_BOMB =
            ENTITY_TYPES.register("small_bomb", () ->
                    EntityType.Builder.of(SmallBomb::new, MobCategory.MISC)
                            .sized(0.25f, 0.25f)
                            .clientTrackingRange(64)
                            .updateInterval(2)
                            .build("small_bomb"));

    public static final DeferredHolder<EntityType<?>, EntityType<BigBomb>> BIG_BOMB =
            ENTITY_TYPES.register("big_bomb", () ->
                    EntityType.Builder.of(BigBomb::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f)
                            .clientTrackingRange(64)
                            .updateInterval(2)
                            .build("big_bomb"));

    /**
     * Unlike the other bombs, position is sent every tick instead of every second tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NuclearBomb>> NUCLEAR_BOMB =
            ENTITY_TYPES.register("nuclear_bomb", () ->
                    EntityType.Builder.of(NuclearBomb::new, MobCategory.MISC)
                            .sized(0.25f, 0.25f)
                            .clientTrackingRange(64)
                            .updateInterval(1)
                            .build("nuclear_bomb"));

    /**
     * Tiny 0.1 hitbox, and position is sent only every fourth tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmokeTrail>> SMOKETRAIL =
            ENTITY_TYPES.register("smoketrail", () ->
                    EntityType.Builder.of(SmokeTrail::new, MobCategory.MISC)
                            .sized(0.1f, 0.1f)
                            .clientTrackingRange(64)
                            .updateInterval(4)
                            .build("smoketrail"));

    /**
     * Tracking range is given in chunks; this type uses 128, double the bombs and trails, and
     * sends position every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MultiBlockEntity>> MULTI_BLOCK =
            ENTITY_TYPES.register("multi_block", () ->
                    EntityType.Builder.of(MultiBlockEntity::new, MobCategory.MISC)
                            .sized(1.0f, 1.0f)
                            .clientTrackingRange(128)
                            .updateInterval(1)
                            .build("multi_block"));

    // FireTrail
    public static final DeferredHolder<EntityType<?>, EntityType<FireTrail>> FIRE_TRAIL =
            ENTITY_TYPES.register("fire_trail", () ->
                    EntityType.Builder.of(FireTrail::new, MobCategory.MISC)
                            .sized(0.1f, 0.1f)
                            .clientTrackingRange(64)
                            .updateInterval(4)
                            .build("fire_trail"));

    // FireBomb
    public static final DeferredHolder<EntityType<?>, EntityType<FireBomb>> FIRE_BOMB =
            ENTITY_TYPES.register("fire_bomb", () ->
                    EntityType.Builder.of(FireBomb::new, MobCategory.MISC)
                            .sized(0.25f, 0.25f)
                            .clientTrackingRange(64)
                            .updateInterval(2)
                            .build("fire_bomb"));


    /**
     * The ICBM is four times taller than wide, is tracked out to 256 chunks, and syncs every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ICBMEntity>> ICBM =
            ENTITY_TYPES.register("icbm", () ->
                    EntityType.Builder.of(ICBMEntity::new, MobCategory.MISC)
                            .sized(1.0f, 4.0f)               // hoch aber schmal
                            .clientTrackingRange(256)        // weit sichtbar
                            .updateInterval(1)
                            .build("icbm"));

    /**
     * The booster shares the ICBM's tracking range but is one block shorter and syncs every second
     * tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IcbmBoosterEntity>> ICBM_BOOSTER =
            ENTITY_TYPES.register("icbm_booster", () ->
                    EntityType.Builder.of(IcbmBoosterEntity::new, MobCategory.MISC)
                            .sized(1.0f, 3.0f)
                            .clientTrackingRange(256)
                            .updateInterval(2)
                            .build("icbm_booster"));
}
