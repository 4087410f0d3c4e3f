// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (the host is not served by any registry): only what the mod uses.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
