// Stand-in host's mod loader (not the game's code): finds, constructs and sets up the mods as NeoForge does.
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads every mod found on the classpath: a root holding META-INF/neoforge.mods.toml is a mod
 * file; its classes annotated {@code @Mod} (with an id the toml declares) are constructed with
 * their mod bus and container, its {@code @EventBusSubscriber} classes are registered on their bus,
 * then the registries are filled, the configs loaded and the setup events posted, each step for
 * all mods before the next, as the game does.
 */
final class Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** The host's own packages: never scanned for mod classes. */
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "com/mojang/", "net/neoforged/", "standin/");
    /** The registries RegisterEvent is posted for, in the game's order. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.SOUND_EVENT, Registries.FLUID, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM,
            Registries.PARTICLE_TYPE, Registries.CREATIVE_MODE_TAB);

    private final PrintStream out;
    private final Path configDir;
    private final List<ModContainer> mods = new ArrayList<>();
    private final Map<String, String> displayNames = new LinkedHashMap<>();
    private final List<PayloadRegistrar.Registration<?>> payloads = new ArrayList<>();
    private final List<TicketController> ticketControllers = new ArrayList<>();

    Loader(Path configDir, PrintStream out) {
        this.configDir = configDir;
        this.out = out;
    }

    /** Vanilla content first (the game's bootstrap), then each mod file: construct and subscribe. */
    void construct() {
        bootstrapVanilla();
        for (Path toml : Resources.all(MODS_TOML)) {
            Path root = toml.getParent().getParent();
            List<String> ids = declaredModIds(toml);
            List<Class<?>> classes = scanClasses(root);
            for (String id : ids) {
                constructMod(id, classes);
            }
        }
    }

    /** The game's registries hold vanilla content before any mod runs. */
    private static void bootstrapVanilla() {
        for (String name : List.of("net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.level.material.Fluids", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.item.Items", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.effect.MobEffects")) {
            try {
                Class.forName(name, true, Loader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Host is missing " + name, e);
            }
        }
    }

    private List<String> declaredModIds(Path toml) {
        Config config;
        try {
            config = TomlFormat.instance().createParser().parse(Files.readString(toml));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ParsingException e) {
            throw new IllegalStateException("Malformed " + toml + ": " + e.getMessage(), e);
        }
        List<Config> entries = config.get("mods");
        List<String> ids = new ArrayList<>();
        for (Config entry : entries) {
            String id = entry.get("modId");
            ids.add(id);
            Object name = entry.get("displayName");
            displayNames.put(id, name == null ? id : name.toString());
        }
        return ids;
    }

    /** The classes of a mod file (not initialised: only their annotations are read). */
    private static List<Class<?>> scanClasses(Path root) {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : (Iterable<Path>) walk::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (!name.endsWith(".class") || name.contains("$") || name.endsWith("module-info.class")
                        || HOST_PACKAGES.stream().anyMatch(name::startsWith)) {
                    continue;
                }
                String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                classes.add(Class.forName(className, false, Loader.class.getClassLoader()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    private void constructMod(String modId, List<Class<?>> classes) {
        List<Class<?>> entry = classes.stream()
                .filter(c -> c.getAnnotation(Mod.class) != null && c.getAnnotation(Mod.class).value().equals(modId))
                .filter(c -> Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT))
                .toList();
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().addMod(container);
        ModLoadingContext.get().setActiveContainer(container);
        try {
            for (Class<?> type : entry) {
                instantiate(type, modBus, container);
            }
            int modSubscribers = 0;
            int gameSubscribers = 0;
            for (Class<?> type : classes) {
                EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)
                        || !(sub.modid().isEmpty() || sub.modid().equals(modId))) {
                    continue;
                }
                if (sub.bus() == EventBusSubscriber.Bus.MOD) {
                    modBus.register(type);
                    modSubscribers++;
                } else {
                    NeoForge.EVENT_BUS.register(type);
                    gameSubscribers++;
                }
            }
            mods.add(container);
            out.println("[load] " + modId + " (" + displayNames.get(modId) + "): "
                    + (entry.isEmpty() ? "no @Mod class" : entry.get(0).getName()) + ", subscribers: "
                    + modSubscribers + " on the mod bus, " + gameSubscribers + " on the game bus");
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    /** The @Mod constructor, given the mod bus and container as FML gives them. */
    private static void instantiate(Class<?> type, IEventBus modBus, ModContainer container) {
        try {
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Failed to construct mod " + type.getName() + ": " + cause, cause);
        }
    }

    /** RegisterEvent for each registry in the game's order, on every mod bus. */
    void registerAll() {
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            postModBus(container -> new RegisterEvent(key));
        }
    }

    /** Each mod's configs: read from config/&lt;file&gt;, corrected, written when new or changed, then announced. */
    void loadConfigs() {
        for (ModContainer container : mods) {
            for (ModConfig modConfig : container.getConfigs()) {
                Path file = configDir.resolve(modConfig.getFileName());
                String what = loadConfig(modConfig.getSpec(), file);
                out.println("[load] config " + configDir.getFileName() + "/" + modConfig.getFileName() + ": " + what);
                ModLoadingContext.get().setActiveContainer(container);
                try {
                    container.getEventBus().post(new ModConfigEvent.Loading(modConfig));
                } finally {
                    ModLoadingContext.get().setActiveContainer(null);
                }
            }
        }
    }

    private static String loadConfig(ModConfigSpec spec, Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean exists = Files.exists(file);
        CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build();
        if (exists) {
            try {
                config.load();
            } catch (ParsingException e) {
                throw new IllegalStateException("Failed loading config file " + file + ": " + e.getMessage(), e);
            }
        }
        int changes = spec.correct(config);
        if (!exists || changes > 0) {
            config.save();
        }
        spec.acceptConfig(config);
        return !exists ? "written with defaults" : changes > 0 ? "read, " + changes + " entries corrected" : "read";
    }

    /** Common setup, then the registration events that follow it: payloads and ticket controllers. */
    void commonSetup() {
        postModBus(container -> new FMLCommonSetupEvent());
        for (ModContainer container : mods) {
            RegisterPayloadHandlersEvent event = new RegisterPayloadHandlersEvent();
            post(container, event);
            payloads.addAll(event.getRegistrations());
        }
        postModBus(container -> new RegisterTicketControllersEvent(ticketControllers::add));
    }

    /** The loaded mods, in load order. */
    List<ModContainer> mods() {
        return mods;
    }

    /** The payload types registered at common setup, in registration order. */
    List<PayloadRegistrar.Registration<?>> payloads() {
        return payloads;
    }

    /** Client setup, with each mod's enqueued work run on the main thread after the event. */
    void clientSetup() {
        for (ModContainer container : mods) {
            FMLClientSetupEvent event = new FMLClientSetupEvent();
            post(container, event);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                event.runEnqueuedWork();
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
    }

    /** Posts a fresh event from the factory on each mod's bus, with that mod active. */
    void postModBus(java.util.function.Function<ModContainer, ? extends Event> factory) {
        for (ModContainer container : mods) {
            post(container, factory.apply(container));
        }
    }

    private static void post(ModContainer container, Event event) {
        ModLoadingContext.get().setActiveContainer(container);
        try {
            container.getEventBus().post(event);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    /** One line per registry: how many entries each mod added, e.g. "5 blocks". */
    void printRegistered() {
        for (ModContainer container : mods) {
            String id = container.getModId();
            List<String> parts = new ArrayList<>();
            parts.add(count(BuiltInRegistries.BLOCK, id) + " blocks");
            parts.add(count(BuiltInRegistries.ITEM, id) + " items");
            parts.add(count(BuiltInRegistries.ENTITY_TYPE, id) + " entity types");
            parts.add(count(BuiltInRegistries.PARTICLE_TYPE, id) + " particle types");
            parts.add(count(BuiltInRegistries.SOUND_EVENT, id) + " sounds " + keys(BuiltInRegistries.SOUND_EVENT, id));
            parts.add(count(BuiltInRegistries.CREATIVE_MODE_TAB, id) + " creative tabs");
            out.println("[load] " + id + " registered: " + String.join(", ", parts));
        }
    }

    /** The ticket controllers the mods registered (the server saves and reinstates their tickets). */
    List<TicketController> ticketControllers() {
        return ticketControllers;
    }

    /** What common setup registered: payloads and ticket controllers. */
    void printSetup() {
        List<String> ids = payloads.stream().map(r -> r.type().id().toString()).toList();
        out.println("[load] payloads: " + ids.size() + " " + ids);
        out.println("[load] ticket controllers: " + ticketControllers.stream().map(c -> c.id().toString()).toList());
    }

    static <T> List<ResourceLocation> keys(Registry<T> registry, String namespace) {
        List<ResourceLocation> keys = new ArrayList<>();
        for (T value : registry) {
            ResourceLocation key = registry.getKey(value);
            if (key.getNamespace().equals(namespace)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static <T> int count(Registry<T> registry, String namespace) {
        return keys(registry, namespace).size();
    }
}
