// Stand-in for Minecraft's net.minecraft.client.particle.Particle (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.particle;

/** A client-side particle: it is removed at the end of its lifetime. */
public abstract class Particle {
    protected int age;
    protected int lifetime;
    private boolean removed;

    public void tick() {
        if (age++ >= lifetime) {
            remove();
        }
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
