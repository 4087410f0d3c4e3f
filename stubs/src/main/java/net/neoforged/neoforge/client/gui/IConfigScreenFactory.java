// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Extension point a mod registers on its container to provide its config screen. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
