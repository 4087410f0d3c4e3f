// Stand-in host's client (not the game's code): the window, Minecraft, the client registration events and the client tick.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The client half of the host: a hidden GLFW window with a real OpenGL context, the Minecraft
 * instance, and the client's part of loading in the game's order (colour handlers and particle
 * providers while Minecraft is built; after mod setup the first resource reload: model layers,
 * entity renderers, shaders, particle sprites, language). Joining the server's world makes the
 * client level, the local player and the client command tree.
 */
final class Client {
    static final int WIDTH = 854;
    static final int HEIGHT = 480;

    private final PrintStream out;
    private final ResourceManager resources = Resources.clientResources();
    private final Map<Block, BlockColor> blockColors = new LinkedHashMap<>();
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders = new LinkedHashMap<>();
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions = new LinkedHashMap<>();
    private final Map<String, ShaderInstance> modShaders = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private Map<EntityType<?>, EntityRenderer<?>> entityRenderers = Map.of();
    private int chatShown;
    private final long window;
    private final Minecraft minecraft;

    /** Opens the window, makes Minecraft and posts the events its construction posts. */
    Client(Loader loader, PrintStream out) {
        this.out = out;
        this.window = openWindow();
        RenderSystem.initRenderThread();
        this.minecraft = new Minecraft(new Window(WIDTH, HEIGHT), resources);
        loader.postModBus(c -> new RegisterColorHandlersEvent.Block(blockColors));
        loader.postModBus(c -> new RegisterParticleProvidersEvent(particleProviders));
        out.println("[client] window " + WIDTH + "x" + HEIGHT + ", OpenGL " + GL11.glGetString(GL11.GL_VERSION)
                + " (" + GL11.glGetString(GL11.GL_RENDERER) + ")");
    }

    private static long openWindow() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: no display (run under xvfb-run -a)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft* 1.21.1", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not open a window with an OpenGL context");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        return handle;
    }

    CommandDispatcher<CommandSourceStack> commands() {
        return commands;
    }

    /** The chat lines added since the last call. */
    List<Component> takeNewChat() {
        List<Component> all = minecraft.gui.getChat().getMessages();
        List<Component> fresh = new ArrayList<>(all.subList(chatShown, all.size()));
        chatShown = all.size();
        return fresh;
    }

    /**
     * The first resource reload after mod setup: layer definitions baked, entity renderers made,
     * core and mod shaders loaded, particle sprites stitched, the language read. A resource that is
     * missing or malformed is reported and the rest goes on.
     */
    void reloadResources(Loader loader) {
        loader.postModBus(c -> new EntityRenderersEvent.RegisterLayerDefinitions(layerDefinitions));
        Map<ModelLayerLocation, LayerDefinition> baked = new LinkedHashMap<>();
        layerDefinitions.forEach((layer, definition) -> baked.put(layer, definition.get()));
        loader.postModBus(c -> new EntityRenderersEvent.RegisterRenderers());
        entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(
                new EntityModelSet(baked), minecraft.getBlockRenderer(), minecraft.font));

        List<String> problems = new ArrayList<>();
        try {
            minecraft.gameRenderer.reloadShaders(resources);
        } catch (Exception e) {
            problems.add("core shaders: " + e.getMessage());
        }
        try {
            loader.postModBus(c -> new RegisterShadersEvent(resources, (shader, onLoaded) -> {
                modShaders.put(shader.getName(), shader);
                onLoaded.accept(shader);
            }));
        } catch (Exception e) {
            problems.add("mod shaders: " + rootMessage(e));
        }

        particleProviders.forEach(this::registerProvider);
        try {
            minecraft.particleEngine.reload(resources);
        } catch (Exception e) {
            problems.add("particles: " + e.getMessage());
        }
        loadLanguage();

        out.println("[client] color handlers: " + blockColors.size() + " blocks, particle providers: "
                + particleProviders.size() + ", layer definitions: " + baked.size() + ", entity renderers: "
                + entityRenderers.size() + ", mod shaders: " + modShaders.keySet());
        for (String problem : problems) {
            out.println("[client] resource problem: " + problem);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerProvider(ParticleType<?> type, ParticleEngine.SpriteParticleRegistration<?> registration) {
        minecraft.particleEngine.register((ParticleType) type, (ParticleEngine.SpriteParticleRegistration) registration);
    }

    /** en_us from every namespace's lang folder, as the client's language manager reads it. */
    private static void loadLanguage() {
        Map<String, String> entries = new TreeMap<>();
        Resources.files("assets", "*/lang/en_us.json").values().forEach(file -> {
            try {
                JsonObject json = Resources.readJson(file);
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (Exception e) {
                throw new IllegalStateException("Malformed language file " + file + ": " + e.getMessage(), e);
            }
        });
        Language.inject(new Language(entries));
    }

    /** Joins the integrated server's world: the client level (LevelEvent.Load), the player, the client commands. */
    void joinWorld(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        ClientLevel level = new ClientLevel(serverLevel.dimension(), serverLevel.registryAccess());
        minecraft.level = level;
        minecraft.particleEngine.setLevel(level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        respawn(serverPlayer);
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** A new local player for the server's (new) player, in the same client level. */
    void respawn(ServerPlayer serverPlayer) {
        LocalPlayer player = new LocalPlayer(minecraft.level, BlockPos.containing(serverPlayer.position()),
                serverPlayer.getYRot(), serverPlayer.getScoreboardName());
        player.setUUID(serverPlayer.getUUID());
        player.setId(serverPlayer.getId());
        minecraft.player = player;
    }

    /**
     * One client tick: ClientTickEvent.Pre, the tasks queued for the client thread, the level's time
     * and the local player's place taken from the server, particles, ClientTickEvent.Post.
     */
    void tick(ServerPlayer serverPlayer) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        minecraft.runAllTasks();
        if (minecraft.level != null) {
            minecraft.level.setGameTime(serverPlayer.level().getGameTime());
            minecraft.level.setDayTime(serverPlayer.level().getGameTime());
            minecraft.player.setOldPosAndRot();
            minecraft.player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                    serverPlayer.getYRot(), serverPlayer.getXRot());
            minecraft.player.setHealth(serverPlayer.getHealth());
        }
        minecraft.particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Leaves the world (LevelEvent.Unload for the client level) and closes the window. */
    void close() {
        if (minecraft.level != null) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.level));
            minecraft.level = null;
            minecraft.player = null;
        }
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }

    private static String rootMessage(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t.getMessage();
    }
}
