// Stand-in host's start (not the game's code): boots the mod, the world and the client, then runs console actions.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * The start: {@code Host.main} loads the mods (see {@link Loader}), makes the client (see
 * {@link Client}), the integrated server with its flat overworld and the operator player Dev at
 * 0 64 0, then reads one action a line from standard input and prints what happened. Tests use
 * {@link #start} and {@link #run} to drive exactly what the console drives.
 */
public final class Host {
    /** The player's permission level: an operator, as the owner of a world with cheats. */
    public static final int OPERATOR = 4;
    private static final int MAX_FILL = 32768;
    private static final Map<Holder<MobEffect>, String> EFFECT_NAMES;

    static {
        // The event bus logs through log4j-api; with no log4j implementation present, its simple
        // logger is chosen up front instead of after a warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        EFFECT_NAMES = effectNames();
    }

    private final PrintStream out;
    private final Loader loader;
    private final Client client;
    private final Path runDir;
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> commands;
    private ServerPlayer player;
    private boolean stopped;
    private boolean deathAnnounced;

    private Host(Path runDir, PrintStream out) {
        this.out = out;
        this.runDir = runDir;
        loader = new Loader(runDir.resolve("config"), out);
        loader.construct();
        loader.registerAll();
        loader.printRegistered();
        loader.loadConfigs();
        client = new Client(loader, out);
        loader.commonSetup();
        loader.printSetup();
        loader.clientSetup();
        client.reloadResources(loader);
        printCreativeTabs();

        startServer();
        out.println("[server] flat overworld (bedrock -64, stone to 59, dirt 60..62, grass_block 63); "
                + "Dev (operator) at " + vec(player.position()));
        out.println("[client] client commands: " + client.commands().getRoot().getChildren().stream()
                .map(n -> n.getName()).sorted().toList());
    }

    /**
     * The integrated server on the world folder (read back from its saved data when it exists): the
     * overworld (the nether is made when first visited, see changeDimension), the data-driven
     * biomes, the commands, the tickets saved with each level (handed to their controllers),
     * LevelEvent.Load, then the player joins and the client with it.
     */
    private void startServer() {
        server = new MinecraftServer(runDir.resolve("world"), flatLayers());
        registerDataDrivenBiomes();
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        out.println("[server] commands: " + commands.getRoot().getChildren().stream().map(n -> n.getName()).sorted().toList());
        server.setTicketControllers(loader.ticketControllers());
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        player = spawnPlayer();
        client.joinWorld(player.serverLevel(), player);
    }

    /**
     * Boots everything; the config folder and the world go under runDir. Once per JVM: like the
     * game's, the registries, the event buses and the Minecraft instance are static.
     */
    public static Host start(Path runDir, PrintStream out) {
        return new Host(runDir.toAbsolutePath(), out);
    }

    public static void main(String[] args) throws IOException {
        Host host = start(Path.of(""), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.run(line);
        }
        host.stop();
    }

    public ServerLevel level() {
        return player.serverLevel();
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs one console action (echoed first); returns false once the host has stopped. */
    public boolean run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#") || stopped) {
            return !stopped;
        }
        out.println("> " + line);
        String[] args = line.split("\\s+");
        try {
            switch (args[0]) {
                case "tick" -> tick(args.length > 1 ? (int) number(args[1]) : 1);
                case "tp" -> teleport(args);
                case "fill" -> fill(args);
                case "count" -> count(args);
                case "summon" -> summon(args, false);
                case "spawn" -> summon(args, true);
                case "entities" -> listEntities();
                case "player" -> describePlayer();
                case "use" -> use(args);
                case "mode" -> mode(args);
                case "save" -> save();
                case "frame" -> frame();
                case "screen" -> out.println(client.openScreen(args.length > 1 ? args[1] : ""));
                case "click" -> out.println(client.click(line.substring(line.indexOf(' ') + 1).strip()));
                case "slide" -> slide(line);
                case "close" -> out.println(client.closeScreen());
                case "restart" -> restart();
                case "relog" -> relog();
                case "dimension" -> changeDimension(args);
                case "chunks" -> describeChunks();
                case "quit" -> stop();
                default -> {
                    if (line.startsWith("/")) {
                        command(line.substring(1), OPERATOR);
                    } else {
                        out.println("Unknown action: " + args[0]
                                + " (actions: /<command>, tick [n], use, mode, tp, fill, count, summon, spawn, entities, player, frame, screen, click, slide, close, chunks, relog, dimension, save, restart, quit)");
                    }
                }
            }
        } catch (UsageException e) {
            out.println(e.getMessage());
        }
        printMessages();
        return !stopped;
    }

    // ---- commands ----

    /**
     * Runs the command as the player with the given permission level: through the server's
     * dispatcher, or the client's when only the client knows the command. Errors are printed as
     * the game words them; returns the command's result (0 when it failed).
     */
    public int command(String input, int permission) {
        ParseResults<CommandSourceStack> parse = commands.parse(input, playerSource(permission));
        if (parse.getReader().getCursor() == 0 && parse.getReader().canRead()) {
            CommandSourceStack clientSource = new CommandSourceStack(clientSink(), player.position(), null,
                    permission, Minecraft.getInstance().player);
            ParseResults<CommandSourceStack> clientParse = client.commands().parse(input, clientSource);
            if (clientParse.getReader().getCursor() > 0 || !clientParse.getReader().canRead()) {
                return execute(client.commands(), clientParse, clientSource);
            }
        }
        return execute(commands, parse, parse.getContext().getSource());
    }

    private int execute(CommandDispatcher<CommandSourceStack> dispatcher, ParseResults<CommandSourceStack> parse,
                        CommandSourceStack source) {
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                source.sendFailure(Component.literal((at > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, at - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            e.printStackTrace();
        }
        return 0;
    }

    /** The player as a command source: feedback goes to the player's chat. */
    private CommandSourceStack playerSource(int permission) {
        ServerPlayer target = player;
        CommandSource sink = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                target.sendSystemMessage(message, false);
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }
        };
        return new CommandSourceStack(sink, player.position(), player.serverLevel(), permission, player);
    }

    /** Client commands answer in the client's chat. */
    private static CommandSource clientSink() {
        return new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                Minecraft.getInstance().gui.getChat().addMessage(message);
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }
        };
    }

    /** What the player was told since the last call: server messages, then new client chat lines. */
    private void printMessages() {
        for (Component message : player.takeSystemMessages()) {
            out.println(message.getString());
        }
        for (Component message : player.takeOverlayMessages()) {
            out.println("[action bar] " + message.getString());
        }
        for (Component message : client.takeNewChat()) {
            out.println(message.getString());
        }
    }

    // ---- time ----

    /** n game ticks: the server's tick, then the client's. Prints the entity changes and deaths. */
    public void tick(int n) {
        Map<String, Integer> before = entityCounts();
        for (int i = 0; i < n && !stopped; i++) {
            server.tickServer();
            client.tick(player);
            if (player.isDeadOrDying() && !deathAnnounced) {
                deathAnnounced = true;
                printMessages();
                out.println(player.getScoreboardName() + " died");
            }
            // The game keeps the death screen up until the player clicks Respawn. Here that click
            // happens by itself once deathTime reaches 20.
            if (player.isDeadOrDying() && player.deathTime >= 20) {
                respawn();
            }
        }
        Map<String, Integer> after = entityCounts();
        List<String> changes = new ArrayList<>();
        for (String type : union(before, after)) {
            int d = after.getOrDefault(type, 0) - before.getOrDefault(type, 0);
            if (d != 0) {
                changes.add((d > 0 ? "+" : "") + d + " " + type);
            }
        }
        out.println("game time " + level().getGameTime() + (changes.isEmpty() ? "" : "; entities " + String.join(", ", changes)));
    }

    private Map<String, Integer> entityCounts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Entity entity : level().getAllEntities()) {
            counts.merge(typeId(entity.getType()), 1, Integer::sum);
        }
        return counts;
    }

    private static List<String> union(Map<String, Integer> a, Map<String, Integer> b) {
        TreeMap<String, Integer> all = new TreeMap<>(a);
        all.putAll(b);
        return new ArrayList<>(all.keySet());
    }

    /** The dead player clicks "Respawn": a new player at the world spawn (on the ground), as the game makes one. */
    private void respawn() {
        ServerPlayer dead = player;
        out.println(dead.getScoreboardName() + " respawned at the world spawn");
        deathAnnounced = false;
        dead.remove(Entity.RemovalReason.KILLED);
        dead.level().getAllEntities();
        ServerLevel spawn = server.overworld();
        player = new ServerPlayer(server, spawn, dead.getScoreboardName());
        player.setUUID(dead.getUUID());
        // The game respawns a player at their bed or respawn anchor when one is set, and in
        // survival it spreads them around the world spawn by the spawnRadius game rule. This stub
        // always uses the top of the column at 0, 0 in the overworld.
        player.moveTo(0.5, spawn.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F);
        spawn.addFreshEntity(player);
        if (dead.level() == spawn) {
            client.respawn(player);
        } else {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(Minecraft.getInstance().level));
            client.joinWorld(spawn, player);
        }
    }

    // ---- world actions ----

    private void teleport(String[] args) {
        expect(args, 4, "tp <x> <y> <z> [yaw pitch]");
        Vec3 p = player.position();
        double x = coordinate(args[1], p.x);
        double y = coordinate(args[2], p.y);
        double z = coordinate(args[3], p.z);
        float yaw = args.length > 5 ? (float) number(args[4]) : player.getYRot();
        float pitch = args.length > 5 ? (float) number(args[5]) : player.getXRot();
        player.moveTo(x, y, z, yaw, pitch);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        out.println("Teleported Dev to " + vec(player.position()) + " yaw " + fmt(yaw) + " pitch " + fmt(pitch));
    }

    private void fill(String[] args) {
        expect(args, 8, "fill <x1 y1 z1 x2 y2 z2> <block>");
        BlockPos[] box = box(args, 1);
        BlockState state = block(args[7]).defaultBlockState();
        long volume = volume(box);
        if (volume > MAX_FILL) {
            throw new UsageException("Too many blocks in the specified area (maximum " + MAX_FILL + ", specified " + volume + ")");
        }
        int changed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(box[0], box[1])) {
            if (level().setBlock(pos.immutable(), state, 2)) {
                changed++;
            }
        }
        out.println(changed == 0 ? "No blocks were filled" : "Successfully filled " + changed + " block(s)");
    }

    private void count(String[] args) {
        expect(args, 7, "count <x1 y1 z1 x2 y2 z2>");
        BlockPos[] box = box(args, 1);
        Map<String, Integer> counts = new TreeMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(box[0], box[1])) {
            BlockState state = level().getBlockState(pos);
            counts.merge(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 1, Integer::sum);
        }
        counts.forEach((id, n) -> out.println(id + " " + n));
    }

    /** summon: the entity is simply added; spawn: a natural spawn, asking MobSpawnEvent.PositionCheck first. */
    private void summon(String[] args, boolean natural) {
        expect(args, 5, (natural ? "spawn" : "summon") + " <entity> <x> <y> <z>");
        ResourceLocation id = id(args[1]);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        if (type == null) {
            throw new UsageException("Unknown entity: " + id);
        }
        Vec3 p = player.position();
        Vec3 at = new Vec3(coordinate(args[2], p.x), coordinate(args[3], p.y), coordinate(args[4], p.z));
        Entity entity = type.canSummon() ? type.create(level()) : null;
        if (entity == null) {
            throw new UsageException("Unable to summon entity");
        }
        entity.moveTo(at.x, at.y, at.z, level().random.nextFloat() * 360.0F, 0.0F);
        if (natural) {
            if (!(entity instanceof Mob mob)) {
                throw new UsageException(id + " is not a mob: it has no natural spawns");
            }
            MobSpawnEvent.PositionCheck check = NeoForge.EVENT_BUS.post(
                    new MobSpawnEvent.PositionCheck(mob, level(), MobSpawnType.NATURAL));
            // In NeoForge's natural spawning, a PositionCheck result of DEFAULT still applies the
            // mob's own spawn rules and obstruction check, and the spawn is then finalized. Here
            // only FAIL refuses, and any other result adds the mob as it is, with no
            // finalizeSpawn. In the game, /summon also finalizes mobs, which this stub skips for
            // both actions.
            if (check.getResult() == MobSpawnEvent.PositionCheck.Result.FAIL) {
                out.println("Spawn of " + id + " at " + vec(at) + " refused (PositionCheck: FAIL)");
                return;
            }
        }
        if (!level().addFreshEntity(entity)) {
            out.println((natural ? "Spawn of " : "Summon of ") + id + " at " + vec(at) + " refused (EntityJoinLevelEvent cancelled)");
            return;
        }
        out.println((natural ? "Spawned " : "Summoned new ") + id + " #" + entity.getId() + " at " + vec(at));
    }

    private void listEntities() {
        List<Entity> entities = level().getAllEntities();
        if (entities.isEmpty()) {
            out.println("no entities");
        }
        for (Entity e : entities) {
            StringBuilder sb = new StringBuilder("#" + e.getId() + " " + typeId(e.getType()) + " " + vec(e.position())
                    + " motion " + vec(e.getDeltaMovement()));
            if (e instanceof LivingEntity living) {
                sb.append(" health ").append(fmt(living.getHealth())).append('/').append(fmt(living.getMaxHealth()));
            }
            if (e.onGround()) {
                sb.append(" on ground");
            }
            if (e.isOnFire()) {
                sb.append(" burning");
            }
            out.println(sb);
        }
    }

    private void describePlayer() {
        StringBuilder sb = new StringBuilder(player.getScoreboardName() + " at " + vec(player.position())
                + " yaw " + fmt(player.getYRot()) + " pitch " + fmt(player.getXRot())
                + ", health " + fmt(player.getHealth()) + "/" + fmt(player.getMaxHealth())
                + ", food " + player.getFoodData().getFoodLevel() + " saturation " + fmt(player.getFoodData().getSaturationLevel()));
        if (player.isOnFire()) {
            sb.append(", burning ").append(player.getRemainingFireTicks()).append(" ticks");
        }
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            effects.add(EFFECT_NAMES.getOrDefault(effect.getEffect(), "?") + " " + (effect.getAmplifier() + 1)
                    + " (" + effect.getDuration() + " ticks)");
        }
        sb.append(", effects: ").append(effects.isEmpty() ? "none" : String.join(", ", effects));
        out.println(sb);
    }

    // ---- items ----

    /**
     * use: puts the item in the main hand (the stack there is kept when it is that item, else a
     * full stack of it comes) and right-clicks as the game does: RightClickBlock and useOn when the
     * look ray meets a block within reach, else (or when useOn passes) use. An item that starts
     * being used is held for the ticks (20 unless given), then released. Prints the result, the
     * entities the click added, the hand and the item's tooltip lines.
     */
    private void use(String[] args) {
        expect(args, 2, "use <item> [ticks] [sneak]");
        Item item = item(args[1]);
        int ticks = 20;
        boolean sneak = false;
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("sneak")) {
                sneak = true;
            } else {
                ticks = (int) number(args[i]);
            }
        }
        if (!player.getMainHandItem().is(item)) {
            ItemStack fresh = item.getDefaultInstance();
            fresh.setCount(item.getDefaultMaxStackSize());
            player.setItemInHand(InteractionHand.MAIN_HAND, fresh);
        }
        ItemStack stack = player.getMainHandItem();
        List<Entity> before = level().getAllEntities();
        player.setShiftKeyDown(sneak);
        try {
            out.println(rightClick(stack));
            for (Entity e : level().getAllEntities()) {
                if (!before.contains(e)) {
                    out.println("+ #" + e.getId() + " " + typeId(e.getType()) + " at " + vec(e.position())
                            + " motion " + vec(e.getDeltaMovement()));
                }
            }
            if (player.isUsingItem()) {
                tick(ticks);
                if (player.isUsingItem()) {
                    player.releaseUsingItem();
                    out.println("Released " + item + " after " + ticks + " ticks");
                }
            }
        } finally {
            player.setShiftKeyDown(false);
        }
        ItemStack held = player.getMainHandItem();
        out.println("Main hand: " + describeStack(held));
        List<Component> tooltip = new ArrayList<>();
        held.getItem().appendHoverText(held, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        if (!tooltip.isEmpty()) {
            out.println("Tooltip: " + String.join(" | ", tooltip.stream().map(Component::getString).toList()));
        }
    }

    /** One right click with the stack in the main hand; returns what happened, for printing. */
    private String rightClick(ItemStack stack) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        double reach = player.getAbilities().instabuild ? 5.0 : 4.5;
        HitResult hit = player.pick(reach, 1.0F, false);
        String clicked = "no block within " + fmt(reach);
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.getBlockPos();
            clicked = BuiltInRegistries.BLOCK.getKey(level().getBlockState(pos).getBlock()) + " at "
                    + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " (" + blockHit.getDirection().name().toLowerCase(Locale.ROOT) + " face)";
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, blockHit)).isCanceled()) {
                return "Right-clicked " + clicked + ": RightClickBlock cancelled";
            }
            // After RightClickBlock, the game lets the clicked block react to the click before it
            // calls the item's useOn. This stub goes straight from the event to useOn, so a block
            // never handles the click itself.
            InteractionResult onBlock = stack.useOn(new UseOnContext(player, hand, blockHit));
            if (onBlock != InteractionResult.PASS) {
                return "Right-clicked " + clicked + ": useOn " + onBlock;
            }
            clicked += ", useOn PASS";
        }
        // Before the item's use, the game posts PlayerInteractEvent.RightClickItem, which can
        // cancel it. This stub posts no such event.
        InteractionResultHolder<ItemStack> result = stack.use(level(), player, hand);
        ItemStack after = result.getObject();
        if (after != stack || after.isEmpty()) {
            player.setItemInHand(hand, after.isEmpty() ? ItemStack.EMPTY : after);
        }
        return "Right-clicked (" + clicked + "): use " + result.getResult();
    }

    /** mode creative|survival: the player's game mode, as /gamemode sets it. */
    private void mode(String[] args) {
        expect(args, 2, "mode creative|survival");
        boolean creative = switch (args[1]) {
            case "creative" -> true;
            case "survival" -> false;
            default -> throw new UsageException("Usage: mode creative|survival");
        };
        // In the game, /gamemode switches the player's game type, and creative also lets the
        // player fly (mayfly). This stub flips only instabuild and invulnerable.
        player.getAbilities().instabuild = creative;
        player.getAbilities().invulnerable = creative;
        out.println("Set own game mode to " + (creative ? "Creative" : "Survival") + " Mode");
    }

    private static String describeStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        String text = stack.getCount() + " " + stack.getItem();
        return stack.isDamageableItem() ? text + ", damage " + stack.getDamageValue() + "/" + stack.getMaxDamage() : text;
    }

    private static Item item(String text) {
        ResourceLocation id = id(text);
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null && !text.contains(":")) {
            // An item of another namespace with that name, when only one has it.
            List<Item> named = new ArrayList<>();
            for (Item candidate : BuiltInRegistries.ITEM) {
                if (BuiltInRegistries.ITEM.getKey(candidate).getPath().equals(text)) {
                    named.add(candidate);
                }
            }
            item = named.size() == 1 ? named.get(0) : null;
        }
        if (item == null || item == Items.AIR) {
            throw new UsageException("Unknown item: " + text);
        }
        return item;
    }

    /** Renders one client frame and prints its log. */
    private void frame() {
        client.frame(1.0F).forEach(out::println);
    }

    /** slide <label words> <0..1>: the slider's track position, 0 at the left end. */
    private void slide(String line) {
        String[] args = line.split("\\s+");
        expect(args, 3, "slide <label> <0..1>");
        String label = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')).strip();
        out.println(client.slide(label, number(args[args.length - 1])));
    }

    private void save() {
        server.saveAllChunks();
        out.println("Saved the game");
    }

    /** Stops the server as the game does (stopping, save, levels unloaded, stopped) and closes the client. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        stopServer();
        client.close();
        out.println("Stopped the server");
    }

    /** The server stops: stopping, the player logs out, save, levels unloaded, stopped. */
    private void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.saveAllChunks();
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /**
     * "Save and quit to title", then opening the world again, in the same game: the server stops
     * as on quit, the client leaves its level, and a new server reads the world folder back (saved
     * data and tickets; blocks are generated again: chunks are not written to disk here).
     */
    private void restart() {
        stopServer();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.level));
        }
        startServer();
        out.println("Restarted the server from " + server.getWorldPath().getFileName() + "; Dev at " + vec(player.position()));
    }

    /** How many chunks the player's level has loaded, and how many each ticket controller forces there. */
    private void describeChunks() {
        ServerLevel level = level();
        out.println(level.dimension().location() + ": " + level.getChunkSource().getLoadedChunksCount() + " chunks loaded");
        for (TicketController controller : server.getTicketControllers()) {
            LongSet forced = controller.getForcedChunks(level);
            List<String> some = forced.longStream().sorted().limit(3)
                    .mapToObj(c -> ChunkPos.getX(c) + "," + ChunkPos.getZ(c)).toList();
            out.println("  " + controller.id() + " forces " + forced.size() + " chunks"
                    + (forced.isEmpty() ? "" : " (" + String.join("; ", some) + (forced.size() > 3 ? "; ...)" : ")")));
        }
    }

    /** The player leaves the game and joins again: PlayerLoggedOutEvent, then back in the same place. */
    private void relog() {
        // When a player joins again in the game, PlayerLoggedInEvent is posted. This stub posts
        // only the logout event and prints both lines, keeping the same player object in the same
        // level.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        out.println(player.getScoreboardName() + " left the game");
        out.println(player.getScoreboardName() + " joined the game");
    }

    /**
     * The player goes through a portal to the dimension (overworld or the_nether): out of the old
     * level, into the new one at the same x, z on its ground; PlayerChangedDimensionEvent.
     */
    private void changeDimension(String[] args) {
        expect(args, 2, "dimension <overworld|the_nether>");
        ServerLevel from = level();
        ServerLevel to = null;
        if (server.getLevel(Level.NETHER) == null && id(args[1]).equals(Level.NETHER.location())) {
            // Made on first use: each level's tick of RadiationManager.applyRadiationToEntities drops
            // the doses of mobs not in that level, so mob doses only build up while one level runs.
            ServerLevel nether = server.addLevel(Level.NETHER, netherLayers());
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(nether));
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().equals(id(args[1]))) {
                to = level;
            }
        }
        if (to == null) {
            throw new UsageException("Unknown dimension: " + args[1]);
        }
        if (to == from) {
            throw new UsageException("Dev is already in " + args[1]);
        }
        player.setRemoved(Entity.RemovalReason.CHANGED_DIMENSION);
        from.getAllEntities();
        player.unsetRemoved();
        player.setLevel(to);
        // Through a nether portal the game divides x and z by 8 going to the nether, multiplies
        // them by 8 coming back, and puts the player at a found or newly built portal. Here x and
        // z are kept unchanged, and y is the top of that column in the target level.
        int y = to.getHeight(Heightmap.Types.MOTION_BLOCKING, player.blockPosition().getX(), player.blockPosition().getZ());
        player.moveTo(player.getX(), y, player.getZ(), player.getYRot(), player.getXRot());
        to.addFreshEntity(player);
        to.getChunkSource().tick();
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(Minecraft.getInstance().level));
        client.joinWorld(to, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), to.dimension()));
        out.println("Dev went to " + to.dimension().location() + " at " + vec(player.position()));
    }

    // ---- boot helpers ----

    /** The nether's column (flat too): bedrock at -64, netherrack to 63. */
    private static BlockState[] netherLayers() {
        BlockState[] layers = new BlockState[128];
        for (int i = 0; i < layers.length; i++) {
            layers[i] = (i == 0 ? Blocks.BEDROCK : Blocks.NETHERRACK).defaultBlockState();
        }
        return layers;
    }

    /** The flat overworld's column: bedrock at -64, stone to 59, dirt 60..62, grass_block at 63. */
    private static BlockState[] flatLayers() {
        BlockState[] layers = new BlockState[128];
        for (int i = 0; i < layers.length; i++) {
            int y = -64 + i;
            Block block = y == -64 ? Blocks.BEDROCK : y <= 59 ? Blocks.STONE : y <= 62 ? Blocks.DIRT : Blocks.GRASS_BLOCK;
            layers[i] = block.defaultBlockState();
        }
        return layers;
    }

    /** Biomes found under data/&lt;ns&gt;/worldgen/biome/ in the mods' data, as the server's data pack load adds them. */
    private void registerDataDrivenBiomes() {
        Registry<Biome> biomes = server.registryAccess().registryOrThrow(Registries.BIOME);
        List<String> added = new ArrayList<>();
        Resources.files("data", "*/worldgen/biome/*.json").forEach((relative, file) -> {
            String[] parts = relative.split("/");
            String name = parts[parts.length - 1];
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], name.substring(0, name.length() - 5));
            try {
                JsonObject json = Resources.readJson(file);
                JsonObject effects = json.has("effects") ? json.getAsJsonObject("effects") : new JsonObject();
                // In the game, a biome JSON also requires downfall, features, carvers and spawn
                // settings. There, a missing grass or foliage color is taken from the climate
                // colormaps. This stub reads only has_precipitation, temperature and the two
                // colors, and uses a fixed color when one is absent.
                Registry.register(biomes, id, new Biome(json.get("has_precipitation").getAsBoolean(),
                        json.get("temperature").getAsFloat(),
                        effects.has("grass_color") ? effects.get("grass_color").getAsInt() : 0x91BD59,
                        effects.has("foliage_color") ? effects.get("foliage_color").getAsInt() : 0x77AB2F));
                added.add(id.toString());
            } catch (Exception e) {
                throw new IllegalStateException("Malformed biome " + relative + ": " + e, e);
            }
        });
        out.println("[server] data-driven biomes: " + added);
    }

    private ServerPlayer spawnPlayer() {
        ServerLevel level = server.overworld();
        ServerPlayer dev = new ServerPlayer(server, level, "Dev");
        dev.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        level.addFreshEntity(dev);
        level.getChunkSource().tick();
        return dev;
    }

    private void printCreativeTabs() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
            List<String> items = new ArrayList<>();
            for (ItemStack stack : tab.getDisplayItems()) {
                items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
            }
            out.println("[client] creative tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + " \""
                    + tab.getDisplayName().getString() + "\": " + items.size() + " items " + items);
        }
    }

    private static Map<Holder<MobEffect>, String> effectNames() {
        Map<Holder<MobEffect>, String> names = new IdentityHashMap<>();
        for (Field field : MobEffects.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Holder.class) {
                try {
                    @SuppressWarnings("unchecked")
                    Holder<MobEffect> holder = (Holder<MobEffect>) field.get(null);
                    names.put(holder, field.getName().toLowerCase(Locale.ROOT));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return names;
    }

    // ---- parsing and printing ----

    /** A console action used the wrong way; its message is printed. */
    private static final class UsageException extends RuntimeException {
        UsageException(String message) {
            super(message);
        }
    }

    private static void expect(String[] args, int count, String usage) {
        if (args.length < count) {
            throw new UsageException("Usage: " + usage);
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new UsageException("Not a number: " + text);
        }
    }

    /** An absolute coordinate, or ~ / ~offset relative to base. */
    private static double coordinate(String text, double base) {
        if (text.startsWith("~")) {
            return base + (text.length() > 1 ? number(text.substring(1)) : 0.0);
        }
        return number(text);
    }

    private BlockPos[] box(String[] args, int from) {
        Vec3 p = player.position();
        BlockPos a = BlockPos.containing(coordinate(args[from], p.x), coordinate(args[from + 1], p.y), coordinate(args[from + 2], p.z));
        BlockPos b = BlockPos.containing(coordinate(args[from + 3], p.x), coordinate(args[from + 4], p.y), coordinate(args[from + 5], p.z));
        return new BlockPos[] {
                new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()))};
    }

    private static long volume(BlockPos[] box) {
        return (long) (box[1].getX() - box[0].getX() + 1) * (box[1].getY() - box[0].getY() + 1) * (box[1].getZ() - box[0].getZ() + 1);
    }

    private static ResourceLocation id(String text) {
        try {
            return text.contains(":") ? ResourceLocation.parse(text) : ResourceLocation.withDefaultNamespace(text);
        } catch (RuntimeException e) {
            throw new UsageException("Invalid id: " + text);
        }
    }

    private static Block block(String text) {
        ResourceLocation id = id(text);
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null) {
            throw new UsageException("Unknown block: " + id);
        }
        return block;
    }

    private static String typeId(EntityType<?> type) {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type));
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String vec(Vec3 v) {
        return "(" + fmt(v.x) + ", " + fmt(v.y) + ", " + fmt(v.z) + ")";
    }
}
