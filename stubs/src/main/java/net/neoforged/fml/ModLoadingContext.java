// Stand-in for NeoForge's net.neoforged.fml.ModLoadingContext (the host is not served by any registry): only what the mod uses.
package net.neoforged.fml;

/** Which mod the loader is currently working for (set while it runs that mod's code). */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        if (activeContainer == null) {
            throw new IllegalStateException("No mod is active in the loading context");
        }
        return activeContainer;
    }

    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }
}
