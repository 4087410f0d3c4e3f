// Stand-in for Minecraft's net.minecraft.client.Minecraft (the host is not served by any registry): only what the mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;

/**
 * The client: one instance, made by the host, reachable through getInstance(). It holds the
 * window, resources, textures, renderers, the open screen, and the client level and player the
 * host sets once a world is joined. Tasks given to execute from another thread run on the client
 * thread when the host calls runAllTasks.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final Thread gameThread;
    private final Window window;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager;
    private final RenderTarget mainRenderTarget;
    private final BlockRenderDispatcher blockRenderer;
    private final Map<Block, BlockColor> blockColors = new HashMap<>();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private boolean pause;

    public Minecraft(Window window, ResourceManager resourceManager) {
        instance = this;
        this.gameThread = Thread.currentThread();
        this.window = window;
        this.resourceManager = resourceManager;
        this.textureManager = new TextureManager(resourceManager);
        TextureAtlas blocks = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        TextureAtlas particles = new TextureAtlas(TextureAtlas.LOCATION_PARTICLES);
        textureManager.register(TextureAtlas.LOCATION_BLOCKS, blocks);
        textureManager.register(TextureAtlas.LOCATION_PARTICLES, particles);
        this.options = new Options();
        this.font = new Font();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.particleEngine = new ParticleEngine(particles);
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight(), true);
        this.blockRenderer = new BlockRenderDispatcher(blocks, blockColors);
    }

    /** The client, or null before the host made it. */
    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /** The colour handlers of tinted blocks, filled by RegisterColorHandlersEvent.Block. */
    public Map<Block, BlockColor> getBlockColors() {
        return blockColors;
    }

    /** True while a pausing screen is open (the client runs an integrated server). */
    public boolean isPaused() {
        return pause;
    }

    /**
     * Opens the screen (null closes the current one; with no level that shows the title screen),
     * laying it out for the current GUI size.
     */
    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        if (newScreen == null && level == null) {
            newScreen = new TitleScreen();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        pause = newScreen != null && newScreen.isPauseScreen();
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Runs the task now on the client thread, or queues it for the client thread otherwise. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            pendingRunnables.add(task);
        }
    }

    /** Runs the tasks queued from other threads, in order. */
    public void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            task.run();
        }
    }
}
