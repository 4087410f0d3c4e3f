// Stand-in for Minecraft's net.minecraft.client.particle.Particle (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A client-side particle: it moves by its motion each tick and is removed at the end of its lifetime. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
        } else {
            x += xd;
            y += yd;
            z += zd;
        }
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
