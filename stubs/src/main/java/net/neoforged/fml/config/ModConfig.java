// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (the host is not served by any registry): only what the mod uses.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A config a mod registered: its type, spec and file name under config/. */
public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
