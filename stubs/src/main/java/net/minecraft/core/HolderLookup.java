// Stand-in for Minecraft's net.minecraft.core.HolderLookup (the host is not served by any registry): only what the mod uses.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
