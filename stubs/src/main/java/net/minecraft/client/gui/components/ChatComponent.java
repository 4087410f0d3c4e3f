// Stand-in for Minecraft's net.minecraft.client.gui.components.ChatComponent (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The chat history shown on screen: every message added, oldest first. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return Collections.unmodifiableList(messages);
    }
}
