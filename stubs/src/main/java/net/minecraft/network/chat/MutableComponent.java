// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A component whose style and siblings can be changed. Contents are a literal text or a language key. */
public class MutableComponent implements Component {
    private final String text;
    private final String translationKey;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String translationKey) {
        this.text = text;
        this.translationKey = translationKey;
    }

    static MutableComponent create(String text, String translationKey) {
        return new MutableComponent(text, translationKey);
    }

    @Override
    public String getContentsString() {
        return text != null ? text : Language.getInstance().getOrDefault(translationKey);
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, translationKey);
        copy.style = style;
        // Each sibling is copied here, whereas Minecraft's copy puts the same sibling objects into
        // a new list.
        for (Component sibling : siblings) {
            copy.siblings.add(sibling.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent c && java.util.Objects.equals(text, c.text)
                && java.util.Objects.equals(translationKey, c.translationKey)
                && style.equals(c.style) && siblings.equals(c.siblings));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, translationKey, style, siblings);
    }

    @Override
    public String toString() {
        // Minecraft's MutableComponent.toString gives a debug form listing the contents, style and
        // siblings; this stub gives the plain text.
        return getString();
    }
}
