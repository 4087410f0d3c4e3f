// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A full-window menu: a title and the widgets laid out by init for the current GUI size, which it
 * draws and passes clicks to.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    /**
     * Lays the screen out again for the given GUI size: its widgets are cleared and init() re-adds
     * them, between ScreenEvent.Init.Pre (cancelling it skips the rebuild) and Init.Post on the game
     * bus, whose listeners can add widgets.
     */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, this::addEventWidget)).isCanceled()) {
            clearWidgets();
            init();
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
    }

    /** Adds the screen's widgets. */
    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Adds a widget given by someone else (a screen event listener). */
    public void addEventWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(widget);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    /** Draws the background, then the widgets. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Darkens the world behind the screen while in a level. The title-screen panorama (no level)
     * needs the game's sky renderer and is not drawn.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level != null) {
            guiGraphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        }
    }

    /** Gives the click to the first child that takes it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** Closes the screen (Escape / Done). */
    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }
}
