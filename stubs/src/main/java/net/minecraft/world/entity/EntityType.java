// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;

/**
 * A kind of entity: how to create one, its size and tracking settings. The vanilla types the
 * stand-in's own entity classes need register themselves under "minecraft:<name>".
 */
public class EntityType<T extends Entity> {
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F)
                    .clientTrackingRange(10).updateInterval(20));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F)
                    .clientTrackingRange(6).updateInterval(20));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem",
            Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F).clientTrackingRange(10));
    public static final EntityType<Pillager> PILLAGER = register("pillager",
            Builder.of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F).clientTrackingRange(8));
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).noSave().noSummon().sized(0.6F, 1.8F)
                    .eyeHeight(1.62F).clientTrackingRange(32).updateInterval(2));
    public static final EntityType<ThrownPotion> POTION = register("potion",
            Builder.<ThrownPotion>of(ThrownPotion::new, MobCategory.MISC).sized(0.25F, 0.25F)
                    .clientTrackingRange(4).updateInterval(10));
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F).eyeHeight(1.62F)
                    .clientTrackingRange(10));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final boolean summon;
    private final int clientTrackingRange;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon,
                      EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.serialize = serialize;
        this.summon = summon;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name),
                builder.build(name));
    }

    /** A new entity of this type in the level, or null for types that cannot be created this way (players). */
    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public boolean canSummon() {
        return summon;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return key != null ? key.toString() : super.toString();
    }

    /**
     * Creates an entity of a type. The type parameter is raw (the game has EntityType<T>) so that
     * constructor references of classes with several constructors, as the mod passes to
     * Builder.of, infer T from the constructor instead of failing on EntityType<Entity>.
     */
    public interface EntityFactory<T extends Entity> {
        @SuppressWarnings("rawtypes")
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean summon = true;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> noSummon() {
            this.summon = false;
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** The id only names the type for the game's data fixers; the registry gives the real key. */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, serialize, summon, dimensions, clientTrackingRange,
                    updateInterval);
        }
    }
}
