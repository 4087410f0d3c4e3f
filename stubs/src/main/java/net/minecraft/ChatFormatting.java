// Stand-in for Minecraft's net.minecraft.ChatFormatting (the host is not served by any registry): only what the mod uses.
package net.minecraft;

/** The 16 text colours, then the text formats, then RESET. */
public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET;
}
