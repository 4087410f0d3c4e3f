// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.item.alchemy;

/** A kind of potion, named as in the game. */
public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return name;
    }
}
