// Stand-in host's client (not the game's code): the window, Minecraft, the client registration events and the client tick.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.brigadier.CommandDispatcher;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.locale.Language;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.fml.ModContainer;

/**
 * The client half of the host: a hidden GLFW window with a real OpenGL context, the Minecraft
 * instance, and the client's part of loading in the game's order (colour handlers and particle
 * providers while Minecraft is built; after mod setup the first resource reload: model layers,
 * entity renderers, shaders, particle sprites, language). Joining the server's world makes the
 * client level, the local player and the client command tree, and connects the client: payloads
 * travel through their registered STREAM_CODEC in a real buffer, vanilla packets (particles,
 * sounds) are handled as the game's client handles them, and the level holds client copies of the
 * server's entities. A frame renders the level stages, entities and GUI layers into a frame log.
 */
final class Client {
    static final int WIDTH = 854;
    static final int HEIGHT = 480;
    /** The server's view distance in chunks: the farthest a client sees chunks and tracks entities. */
    static final int VIEW_DISTANCE = 10;

    private final PrintStream out;
    private final ResourceManager resources = Resources.clientResources();
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders = new LinkedHashMap<>();
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions = new LinkedHashMap<>();
    private final Map<String, ShaderInstance> modShaders = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private Map<EntityType<?>, EntityRenderer<?>> entityRenderers = Map.of();
    private int chatShown;
    private final long window;
    private final Minecraft minecraft;
    private final Loader loader;
    /** Payloads sent by the server, encoded, waiting for the client's next tick. */
    private final List<Delivery<?>> inbox = new ArrayList<>();
    /** Work that payload handlers enqueued, run on the client thread after the packets of a tick. */
    private final List<Runnable> enqueuedWork = new ArrayList<>();
    /** Client copies of the server's entities, by entity id. */
    private final Map<Integer, Entity> copies = new LinkedHashMap<>();
    /** What arrived since the last frame: payloads by id, and the sounds played. */
    private final Map<String, Integer> payloadsSinceFrame = new TreeMap<>();
    private final Map<String, Heard> soundsSinceFrame = new TreeMap<>();
    private final java.util.Random random = new java.util.Random();
    private ServerPlayer connectedPlayer;
    private int primitivesQuery = -1;

    /** Opens the window, makes Minecraft and posts the events its construction posts. */
    Client(Loader loader, PrintStream out) {
        this.out = out;
        this.loader = loader;
        this.window = openWindow();
        RenderSystem.initRenderThread();
        this.minecraft = new Minecraft(new Window(WIDTH, HEIGHT), resources);
        loader.postModBus(c -> new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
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

        out.println("[client] color handlers: " + minecraft.getBlockColors().size() + " blocks, particle providers: "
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

    /**
     * Joins the integrated server's world: the connection (the payload sender), the client level
     * (LevelEvent.Load), the player, the client commands.
     */
    void joinWorld(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        connectedPlayer = serverPlayer;
        copies.clear();
        PacketDistributor.setSender(new PacketDistributor.Sender() {
            @Override
            public void sendToAllPlayers(CustomPacketPayload payload) {
                send(payload);
            }

            @Override
            public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
                if (player.getUUID().equals(connectedPlayer.getUUID())) {
                    send(payload);
                }
            }
        });
        ClientLevel level = new ClientLevel(serverLevel.dimension(), serverLevel.registryAccess());
        minecraft.level = level;
        minecraft.particleEngine.setLevel(level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        respawn(serverPlayer);
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** A new local player for the server's (new) player, in the same client level. */
    void respawn(ServerPlayer serverPlayer) {
        connectedPlayer = serverPlayer;
        LocalPlayer player = new LocalPlayer(minecraft.level, BlockPos.containing(serverPlayer.position()),
                serverPlayer.getYRot(), serverPlayer.getScoreboardName());
        player.setUUID(serverPlayer.getUUID());
        player.setId(serverPlayer.getId());
        minecraft.player = player;
    }

    // ---- network ----

    /** A payload encoded by the server side, with the registration that decodes and handles it. */
    private record Delivery<T extends CustomPacketPayload>(PayloadRegistrar.Registration<T> registration,
                                                           RegistryFriendlyByteBuf buffer) {
        void receive(IPayloadContext context) {
            T payload = registration.codec().decode(buffer);
            if (buffer.readableBytes() != 0) {
                throw new IllegalStateException("Payload " + registration.type().id() + " was larger than its codec read: "
                        + buffer.readableBytes() + " bytes extra");
            }
            registration.handler().handle(payload, context);
        }
    }

    /** Encodes the payload with its registered codec; an unregistered payload cannot be sent. */
    private void send(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        for (PayloadRegistrar.Registration<?> registration : loader.payloads()) {
            if (registration.type().id().equals(id)) {
                inbox.add(encode(registration, payload));
                return;
            }
        }
        throw new UnsupportedOperationException("Attempted to send an unregistered payload: " + id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Delivery<T> encode(PayloadRegistrar.Registration<T> registration,
                                                                     CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        return new Delivery<>(registration, buffer);
    }

    /**
     * The packets of this tick, in the order sent: vanilla packets from the player's connection,
     * then the payloads, each decoded and given to its handler; the work the handlers enqueue
     * runs afterwards on the client thread.
     */
    private void receivePackets(ServerPlayer serverPlayer) {
        for (Packet<?> packet : serverPlayer.connection.takeSentPackets()) {
            if (packet instanceof ClientboundLevelChunkWithLightPacket chunk && minecraft.level != null) {
                minecraft.level.receiveChunk(chunk.getChunk());
            } else if (packet instanceof ClientboundLevelParticlesPacket particles) {
                handleParticles(particles);
            } else if (packet instanceof ClientboundSoundPacket sound) {
                soundsSinceFrame.merge(BuiltInRegistries.SOUND_EVENT.getKey(sound.getSound().value()).toString(),
                        new Heard(new Vec3(sound.getX(), sound.getY(), sound.getZ()), sound.getVolume(), 1), Heard::again);
            }
        }
        List<Delivery<?>> deliveries = new ArrayList<>(inbox);
        inbox.clear();
        IPayloadContext context = task -> {
            CompletableFuture<Void> done = new CompletableFuture<>();
            enqueuedWork.add(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        };
        for (Delivery<?> delivery : deliveries) {
            payloadsSinceFrame.merge(delivery.registration().type().id().toString(), 1, Integer::sum);
            delivery.receive(context);
        }
        List<Runnable> work = new ArrayList<>(enqueuedWork);
        enqueuedWork.clear();
        work.forEach(Runnable::run);
    }

    /** A sound played at the client: where and how loud it was last, and how many times. */
    private record Heard(Vec3 at, float volume, int times) {
        Heard again(Heard later) {
            return new Heard(later.at, later.volume, times + later.times);
        }
    }

    /** As the game's client: count 0 is one particle with the spread as its speed, else count particles spread at random. */
    private void handleParticles(ClientboundLevelParticlesPacket packet) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        if (packet.getCount() == 0) {
            double speed = packet.getMaxSpeed();
            level.addParticle(packet.getParticle(), packet.isOverrideLimiter(), packet.getX(), packet.getY(), packet.getZ(),
                    speed * packet.getXDist(), speed * packet.getYDist(), speed * packet.getZDist());
            return;
        }
        for (int i = 0; i < packet.getCount(); i++) {
            double dx = random.nextGaussian() * packet.getXDist();
            double dy = random.nextGaussian() * packet.getYDist();
            double dz = random.nextGaussian() * packet.getZDist();
            double vx = random.nextGaussian() * packet.getMaxSpeed();
            double vy = random.nextGaussian() * packet.getMaxSpeed();
            double vz = random.nextGaussian() * packet.getMaxSpeed();
            level.addParticle(packet.getParticle(), packet.isOverrideLimiter(), packet.getX() + dx, packet.getY() + dy,
                    packet.getZ() + dz, vx, vy, vz);
        }
    }

    // ---- tick ----

    /**
     * One client tick: the packets sent during the server's tick and the work their handlers
     * enqueued, the tasks queued for the client thread, then ClientTickEvent.Pre, the level (time,
     * local player, entity copies made, updated and ticked), particles, ClientTickEvent.Post.
     */
    void tick(ServerPlayer serverPlayer) {
        receivePackets(serverPlayer);
        minecraft.runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (minecraft.level != null) {
            minecraft.level.setGameTime(serverPlayer.level().getGameTime());
            minecraft.level.setDayTime(serverPlayer.level().getGameTime());
            LocalPlayer player = minecraft.player;
            player.setOldPosAndRot();
            player.tickCount++;
            player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                    serverPlayer.getYRot(), serverPlayer.getXRot());
            player.setHealth(serverPlayer.getHealth());
            player.setItemInHand(InteractionHand.MAIN_HAND, serverPlayer.getMainHandItem().copy());
            player.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getOffhandItem().copy());
            sendChunks(serverPlayer);
            trackEntities(serverPlayer.serverLevel());
            minecraft.level.tickEntities();
            placeEntities();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The loaded server chunks within view distance of the player that the client has not been sent yet, as the server sends them. */
    private void sendChunks(ServerPlayer serverPlayer) {
        ServerLevel serverLevel = serverPlayer.serverLevel();
        int cx = serverPlayer.blockPosition().getX() >> 4;
        int cz = serverPlayer.blockPosition().getZ() >> 4;
        for (int x = cx - VIEW_DISTANCE; x <= cx + VIEW_DISTANCE; x++) {
            for (int z = cz - VIEW_DISTANCE; z <= cz + VIEW_DISTANCE; z++) {
                if (serverLevel.hasChunk(x, z) && !minecraft.level.hasReceivedChunk(x, z)) {
                    minecraft.level.receiveChunk(serverLevel.getChunk(x, z));
                }
            }
        }
    }

    /**
     * Whether the server tracks the entity for this client: horizontally within its type's tracking
     * range, capped by the server's view distance (10 chunks), of the player.
     */
    private boolean tracked(Entity entity) {
        double range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE) * 16.0;
        double dx = entity.getX() - connectedPlayer.getX();
        double dz = entity.getZ() - connectedPlayer.getZ();
        return dx * dx + dz * dz <= range * range;
    }

    /**
     * Keeps a client copy of every tracked server entity but players: a new one is made through its type
     * with the server's id, place, motion and synched data, plus its spawn data when it is an
     * IEntityWithComplexSpawn; known ones get the synched values changed since the last tick; copies
     * of entities gone from the server or out of tracking range are removed.
     */
    private void trackEntities(ServerLevel serverLevel) {
        Set<Integer> present = new HashSet<>();
        for (Entity server : serverLevel.getAllEntities()) {
            if (server instanceof Player || !tracked(server)) {
                continue;
            }
            present.add(server.getId());
            Entity copy = copies.get(server.getId());
            if (copy == null) {
                spawnCopy(server);
            } else {
                List<SynchedEntityData.DataValue<?>> changed = server.getEntityData().packDirty();
                if (changed != null) {
                    copy.getEntityData().assignValues(changed);
                }
            }
        }
        copies.entrySet().removeIf(entry -> {
            if (present.contains(entry.getKey())) {
                return false;
            }
            entry.getValue().setRemoved(Entity.RemovalReason.DISCARDED);
            return true;
        });
    }

    private void spawnCopy(Entity server) {
        Entity copy = server.getType().create(minecraft.level);
        if (copy == null) {
            return;
        }
        copy.setId(server.getId());
        copy.setUUID(server.getUUID());
        copy.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        copy.setDeltaMovement(server.getDeltaMovement());
        server.getEntityData().packDirty();
        copy.getEntityData().assignValues(server.getEntityData().packAll());
        if (server instanceof IEntityWithComplexSpawn sender && copy instanceof IEntityWithComplexSpawn receiver) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            sender.writeSpawnData(buffer);
            receiver.readSpawnData(buffer);
        }
        if (minecraft.level.addFreshEntity(copy)) {
            copies.put(server.getId(), copy);
        }
    }

    /** After the client's own tick of its copies, each takes the server's place, rotation and motion. */
    private void placeEntities() {
        ServerLevel serverLevel = connectedPlayer.serverLevel();
        for (Entity server : serverLevel.getAllEntities()) {
            Entity copy = copies.get(server.getId());
            if (copy != null && !copy.isRemoved()) {
                copy.setPos(server.getX(), server.getY(), server.getZ());
                copy.setYRot(server.getYRot());
                copy.setXRot(server.getXRot());
                copy.setDeltaMovement(server.getDeltaMovement());
            }
        }
    }

    // ---- frame ----

    /** The vanilla HUD layers in the game's drawing order (the stand-in draws none of their own content). */
    private static final List<String> GUI_LAYERS = List.of("camera_overlays", "crosshair", "hotbar", "jump_meter",
            "experience_bar", "player_health", "armor_level", "food_level", "vehicle_health", "air_level",
            "selected_item_name", "spectator_tooltip", "experience_level", "effects", "boss_overlay", "sleep_overlay",
            "demo_overlay", "debug_overlay", "scoreboard_sidebar", "overlay_message", "title", "chat", "tab_list",
            "subtitle_overlay", "saving_indicator");

    /**
     * Renders one frame as the game does and returns its log: the camera (ViewportEvent
     * .ComputeCameraAngles), the level with RenderLevelStageEvent after each stage (entities drawn by
     * their renderers after the sky, living ones between RenderLivingEvent.Pre and Post), then the
     * HUD layers between RenderGuiLayerEvent.Pre and Post, then the open screen. Every draw through
     * the stand-in is logged; each part also gives the primitives the GL really drew in it, which
     * counts the mod's own raw GL drawing as well.
     */
    List<String> frame(float partialTick) {
        List<String> header = new ArrayList<>();
        header.add("payloads since the last frame: " + (payloadsSinceFrame.isEmpty() ? "none" : payloadsSinceFrame));
        List<String> sounds = new ArrayList<>();
        soundsSinceFrame.forEach((id, heard) -> sounds.add(id + (heard.times() > 1 ? " x" + heard.times() + ", last" : "")
                + " at " + vec(heard.at()) + " volume " + fmt(heard.volume())));
        header.add("sounds since the last frame: " + (sounds.isEmpty() ? "none" : String.join("; ", sounds)));
        payloadsSinceFrame.clear();
        soundsSinceFrame.clear();
        if (primitivesQuery == -1) {
            primitivesQuery = GL15.glGenQueries();
        }
        DeltaTracker delta = runsNormally -> partialTick;
        BufferUploader.startFrameLog();
        try {
            minecraft.getMainRenderTarget().bindWrite(true);
            GL11.glClearColor(0.47F, 0.65F, 1.0F, 1.0F);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            if (minecraft.level != null && minecraft.player != null) {
                renderLevel(partialTick, delta);
            }
            renderGui(partialTick, delta);
        } finally {
            header.addAll(BufferUploader.takeFrameLog());
        }
        return header;
    }

    private void renderLevel(float partialTick, DeltaTracker delta) {
        LocalPlayer player = minecraft.player;
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setPosition(player.getEyePosition(partialTick));
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera,
                partialTick, player.getViewYRot(partialTick), player.getViewXRot(partialTick), 0.0F));
        camera.setRotation(angles.getYaw(), angles.getPitch());
        BufferUploader.note("camera at " + vec(camera.getPosition()) + " yaw " + fmt(angles.getYaw()) + " pitch "
                + fmt(angles.getPitch()) + " roll " + fmt(angles.getRoll()) + " (player yaw " + fmt(player.getViewYRot(partialTick))
                + " pitch " + fmt(player.getViewXRot(partialTick)) + ")");

        int width = minecraft.getWindow().getWidth();
        int height = minecraft.getWindow().getHeight();
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0), (float) width / height, 0.05F, 768.0F);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        // The level is drawn with the camera's rotation (and roll) as the model-view matrix; vertices are camera-relative.
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity()
                .rotateZ((float) Math.toRadians(angles.getRoll()))
                .rotate(new Quaternionf(camera.rotation()).conjugate());
        RenderSystem.applyModelViewMatrix();
        PoseStack poseStack = new PoseStack();
        try {
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                    measured("entities", () -> renderEntities(camera, projection, poseStack, partialTick));
                }
                measured("stage " + stage, () -> NeoForge.EVENT_BUS.post(
                        new RenderLevelStageEvent(stage, poseStack, projection, delta, camera)));
            }
        } finally {
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderEntities(Camera camera, Matrix4f projection, PoseStack poseStack, float partialTick) {
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(RenderSystem.getModelViewMatrix(), projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate();
        for (Entity entity : minecraft.level.getAllEntities()) {
            EntityRenderer renderer = entityRenderers.get(entity.getType());
            String name = "entity #" + entity.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (renderer == null) {
                if (entity instanceof LivingEntity living) {
                    // Living entities of the game: their events are posted; for their vanilla models, which are not in the
                    // stand-in, one quad goes into the batched buffers, drawn with the rest after the entities as the game's are.
                    RenderLivingEvent.Pre pre = NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre(living, partialTick, poseStack, buffers, 0xF000F0));
                    float[] c = RenderSystem.getShaderColor();
                    BufferUploader.note("  " + name + ": RenderLivingEvent.Pre" + (pre.isCanceled() ? " cancelled" : ", shader colour "
                            + String.format(Locale.ROOT, "(%.2f, %.2f, %.2f, %.2f)", c[0], c[1], c[2], c[3]) + ", a quad for its model"));
                    if (!pre.isCanceled()) {
                        VertexConsumer body = buffers.getBuffer(RenderType.gui());
                        for (int corner = 0; corner < 4; corner++) {
                            body.addVertex((float) (living.getX() - cam.x) + (corner < 2 ? -0.5F : 0.5F), (float) (living.getY() - cam.y)
                                    + (corner % 3 == 0 ? 0.0F : 2.0F), (float) (living.getZ() - cam.z)).setColor(-1);
                        }
                        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post(living, partialTick, poseStack, buffers, 0xF000F0));
                    }
                }
                continue;
            }
            if (!renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) {
                BufferUploader.note("  " + name + ": culled");
                continue;
            }
            double x = entity.xo + (entity.getX() - entity.xo) * partialTick - cam.x;
            double y = entity.yo + (entity.getY() - entity.yo) * partialTick - cam.y;
            double z = entity.zo + (entity.getZ() - entity.zo) * partialTick - cam.z;
            BufferUploader.note("  " + name + " at " + vec(new Vec3(x + cam.x, y + cam.y, z + cam.z)) + " by "
                    + renderer.getClass().getSimpleName());
            poseStack.pushPose();
            poseStack.translate(x, y, z);
            renderer.render(entity, entity.getViewYRot(partialTick), partialTick, poseStack, buffers,
                    renderer.getPackedLightCoords(entity, partialTick));
            poseStack.popPose();
            buffers.endBatch();
        }
        buffers.endBatch();
    }

    private void renderGui(float partialTick, DeltaTracker delta) {
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, width, height, 0.0F, 1000.0F, 21000.0F),
                VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity().translate(0.0F, 0.0F, -11000.0F);
        RenderSystem.applyModelViewMatrix();
        GuiGraphics graphics = new GuiGraphics(minecraft, MultiBufferSource.immediate());
        try {
            List<String> quiet = new ArrayList<>();
            if (minecraft.level != null && minecraft.player != null) {
                for (String layer : GUI_LAYERS) {
                    ResourceLocation id = ResourceLocation.withDefaultNamespace(layer);
                    List<String> drawn = new ArrayList<>();
                    measuredInto("gui layer " + id, drawn, () -> {
                        if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, delta, id)).isCanceled()) {
                            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, delta, id));
                        }
                    });
                    if (drawn.size() > 1) {
                        drawn.forEach(BufferUploader::note);
                    } else {
                        quiet.add(layer);
                    }
                }
                BufferUploader.note("gui layers with nothing drawn: " + String.join(", ", quiet));
            }
            Screen screen = minecraft.screen;
            if (screen != null) {
                measured("screen \"" + screen.getTitle().getString() + "\"", () -> screen.render(graphics, -1, -1, partialTick));
            }
        } finally {
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /** Logs the part's name, runs it (its draws are logged inside) and logs what the GL drew in it. */
    private void measured(String part, Runnable work) {
        List<String> lines = new ArrayList<>();
        measuredInto(part, lines, work);
        lines.forEach(BufferUploader::note);
    }

    private void measuredInto(String part, List<String> lines, Runnable work) {
        List<String> before = BufferUploader.takeFrameLog();
        BufferUploader.startFrameLog();
        GL15.glBeginQuery(GL30.GL_PRIMITIVES_GENERATED, primitivesQuery);
        try {
            work.run();
        } finally {
            GL15.glEndQuery(GL30.GL_PRIMITIVES_GENERATED);
            int primitives = GL15.glGetQueryObjecti(primitivesQuery, GL15.GL_QUERY_RESULT);
            List<String> inside = BufferUploader.takeFrameLog();
            BufferUploader.startFrameLog();
            before.forEach(BufferUploader::note);
            lines.add(part + (primitives > 0 ? " (GL primitives: " + primitives + ")" : ""));
            lines.addAll(inside);
        }
    }

    // ---- screens ----

    /** Opens a screen: config (the mod list's config button, through the mod's IConfigScreenFactory), options or title. */
    String openScreen(String which) {
        Screen screen;
        switch (which) {
            case "config" -> {
                screen = null;
                for (ModContainer container : loader.mods()) {
                    Optional<IConfigScreenFactory> factory = container.getCustomExtension(IConfigScreenFactory.class);
                    if (factory.isPresent()) {
                        screen = factory.get().createScreen(container, minecraft.screen);
                        break;
                    }
                }
                if (screen == null) {
                    return "No mod has a config screen";
                }
            }
            case "options" -> screen = new OptionsScreen(minecraft.screen, minecraft.options);
            case "title" -> screen = new TitleScreen();
            default -> {
                return "Usage: screen config|options|title";
            }
        }
        minecraft.setScreen(screen);
        return describeScreen();
    }

    /** Clicks the middle of the widget whose label (or tooltip) starts with the text, through the screen's own click routing. */
    String click(String label) {
        AbstractWidget widget = widget(label);
        if (widget == null) {
            return minecraft.screen == null ? "No screen is open" : "No widget \"" + label + "\" on this screen";
        }
        minecraft.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        return describeScreen();
    }

    /** Clicks the slider at the fraction (0 = left end, 1 = right end) of its track. */
    String slide(String label, double fraction) {
        AbstractWidget widget = widget(label);
        if (widget == null) {
            return minecraft.screen == null ? "No screen is open" : "No widget \"" + label + "\" on this screen";
        }
        double x = widget.getX() + 4 + Math.max(0.0, Math.min(1.0, fraction)) * (widget.getWidth() - 8);
        minecraft.screen.mouseClicked(x, widget.getY() + widget.getHeight() / 2.0, 0);
        return describeScreen();
    }

    /** Closes the open screen as Escape does. */
    String closeScreen() {
        if (minecraft.screen == null) {
            return "No screen is open";
        }
        minecraft.screen.onClose();
        return describeScreen();
    }

    private AbstractWidget widget(String label) {
        if (minecraft.screen == null) {
            return null;
        }
        String wanted = label.toLowerCase(Locale.ROOT);
        for (GuiEventListener child : minecraft.screen.children()) {
            if (child instanceof AbstractWidget widget && widgetName(widget).toLowerCase(Locale.ROOT).startsWith(wanted)) {
                return widget;
            }
        }
        return null;
    }

    private static String widgetName(AbstractWidget widget) {
        String message = widget.getMessage().getString();
        if (message.isEmpty() && widget.getTooltip() != null) {
            return widget.getTooltip().getMessage().getString();
        }
        return message;
    }

    private String describeScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return "no screen open";
        }
        List<String> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                widgets.add("[" + widgetName(widget) + "]");
            }
        }
        return "screen \"" + screen.getTitle().getString() + "\" (" + screen.getClass().getSimpleName() + "): "
                + String.join(" ", widgets);
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String vec(Vec3 v) {
        return "(" + fmt(v.x) + ", " + fmt(v.y) + ", " + fmt(v.z) + ")";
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
