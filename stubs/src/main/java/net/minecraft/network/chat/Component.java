// Stand-in for Minecraft's net.minecraft.network.chat.Component (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.chat;

import java.util.List;

/** A piece of chat / UI text: its own contents, a style, and sibling components appended after it. */
public interface Component {
    static MutableComponent literal(String text) {
        return MutableComponent.create(text, null);
    }

    /** Text looked up by a language key in the current Language (the key itself when it has none). */
    static MutableComponent translatable(String key) {
        return MutableComponent.create(null, key);
    }

    static MutableComponent empty() {
        return MutableComponent.create("", null);
    }

    List<Component> getSiblings();

    /** The text of this component alone, without siblings. */
    String getContentsString();

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    MutableComponent copy();
}
