// Stand-in for NeoForge's net.neoforged.fml.ModList (the host is not served by any registry): only what the mod uses.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

/** The loaded mods, by id. The loader adds each mod it constructs. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void addMod(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }
}
