// Stand-in for Minecraft's net.minecraft.network.chat.Style (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** How a component is drawn: an optional colour and the text formats. Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    /**
     * Minecraft's Style holds a TextColor, which can be any RGB value, and keeps each format flag
     * as a nullable Boolean, where null means the value comes from the parent style. This stub
     * keeps a ChatFormatting and plain booleans, so an unset flag is the same as false.
     */
    private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;

    private Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                  boolean strikethrough, boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /** This style with the colour or format applied; RESET gives the empty style. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case RESET -> EMPTY;
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            default -> new Style(format, bold, italic, underlined, strikethrough, obfuscated);
        };
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && color == s.color && bold == s.bold && italic == s.italic
                && underlined == s.underlined && strikethrough == s.strikethrough && obfuscated == s.obfuscated);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
