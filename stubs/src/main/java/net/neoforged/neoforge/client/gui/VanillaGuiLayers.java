// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.VanillaGuiLayers (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/** Ids of the vanilla HUD layers, as named in RenderGuiLayerEvent. */
public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation CROSSHAIR = ResourceLocation.withDefaultNamespace("crosshair");

    private VanillaGuiLayers() {}
}
