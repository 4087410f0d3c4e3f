// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The damage sources of a level; each level keeps one instance. */
public class DamageSources {
    private final DamageSource onFire = new DamageSource("onFire", null, null);
    private final DamageSource inWall = new DamageSource("inWall", null, null);
    private final DamageSource generic = new DamageSource("generic", null, null);
    private final DamageSource genericKill = new DamageSource("genericKill", null, null);
    private final DamageSource magic = new DamageSource("magic", null, null);
    private final DamageSource wither = new DamageSource("wither", null, null);
    private final DamageSource starve = new DamageSource("starve", null, null);
    private final DamageSource outOfWorld = new DamageSource("outOfWorld", null, null);
    private final DamageSource fall = new DamageSource("fall", null, null);

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource inWall() {
        return inWall;
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource starve() {
        return starve;
    }

    public DamageSource fall() {
        return fall;
    }

    public DamageSource fellOutOfWorld() {
        return outOfWorld;
    }

    /** An explosion caused by the given source; "explosion.player" when a player is responsible. */
    public DamageSource explosion(@Nullable Entity source, @Nullable Entity cause) {
        return new DamageSource(cause instanceof Player ? "explosion.player" : "explosion", source, cause);
    }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) {
        return new DamageSource("arrow", arrow, owner);
    }
}
