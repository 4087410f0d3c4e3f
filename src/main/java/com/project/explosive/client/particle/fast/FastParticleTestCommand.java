/*
 * Registers a client-side /fastparticles command tree whose branches either feed test particles
 * into the shared FastParticleEngine singleton through FastParticles, or read and change that
 * engine's state, then report the result in chat. Each spawn helper first reads the current client
 * level and player. If either is missing, the helper returns 0 and spawns nothing; otherwise it
 * returns 1. The particle count, timing fields and instanced flag all live on that one engine
 * instance, so "stats" shows whatever the engine last measured.
 */
package com.project.explosive.client.particle.fast;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.project.explosive.particle.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * <b>Commande de stress-test des particules rapides.</b> {@code /fastparticles [n]} fait sortir
 * {@code n} particules autour du joueur et affiche le nombre total de particules vivantes.<br>
 * Sous-commandes : {@code clear}, {@code stats}, {@code instanced on|off}, {@code wave [n]},
 * {@code occlusion [dist]}.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class FastParticleTestCommand {

    private FastParticleTestCommand() {}

    // Sprite unique partagé par toutes les particules de test.
    private static final SpriteSet SPRITES = FastParticles.spriteSet(
            ResourceLocation.fromNamespaceAndPath("projectexplosive", "particle"));

    /**
     * Runs when client commands are registered. The bare command spawns 20,000 particles, "wave"
     * defaults to 250,000 and "occlusion" to 800 blocks, and the integer arguments reject values
     * outside their declared ranges before any helper runs.
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("fastparticles")
                .executes(ctx -> spawn(20_000))
                .then(Commands.literal("clear").executes(ctx -> {
                    FastParticleEngine.INSTANCE.clear();
                    Minecraft.getInstance().gui.getChat()
                            .addMessage(Component.literal("[FastParticles] cleared"));
                    return 1;
                }))
                .then(Commands.literal("stats").executes(ctx -> {
                    FastParticleEngine e = FastParticleEngine.INSTANCE;
                    // The nanosecond timings are divided by 1e6 to print milliseconds, for example
                    // 2,500,000 ns prints as 2.50 ms.
                    Minecraft.getInstance().gui.getChat().addMessage(Component.literal(String.format(
                            "[FastParticles] %d live | tick %.2f ms | build+draw %.2f ms",
                            e.getParticleCount(), e.lastTickNanos / 1.0e6, e.lastBuildNanos / 1.0e6)));
                    return 1;
                }))
                .then(Commands.literal("instanced")
                        .then(Commands.literal("on").executes(ctx -> {
                            // Only flips a field on the engine; nothing else is changed here, and
                            // the chat text for the off state calls the other branch the CPU path.
                            FastParticleEngine.INSTANCE.instancedEnabled = true;
                            Minecraft.getInstance().gui.getChat()
                                    .addMessage(Component.literal("[FastParticles] instanced ON"));
                            return 1;
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            FastParticleEngine.INSTANCE.instancedEnabled = false;
                            Minecraft.getInstance().gui.getChat()
                                    .addMessage(Component.literal("[FastParticles] instanced OFF (CPU path)"));
                            return 1;
                        })))
                // Vague 3D : particules de 40 s réparties sur un grand champ autour du joueur.
                .then(Commands.literal("wave")
                        .executes(ctx -> spawnWave(250_000))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 16_000_000))
                                .executes(ctx -> spawnWave(IntegerArgumentType.getInteger(ctx, "count")))))
                // Test d'occlusion : champignon vanilla posé loin devant le joueur + nuée de particules
                // rapides à côté, pour comparer leur comportement derrière le relief.
                .then(Commands.literal("occlusion")
                        .executes(ctx -> spawnOcclusionTest(800))
                        .then(Commands.argument("dist", IntegerArgumentType.integer(50, 8_000))
                                .executes(ctx -> spawnOcclusionTest(IntegerArgumentType.getInteger(ctx, "dist")))))
                .then(Commands.argument("count", IntegerArgumentType.integer(1, 16_000_000))
                        .executes(ctx -> spawn(IntegerArgumentType.getInteger(ctx, "count")))));
    }

    private static int spawn(int count) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        // Without a loaded level or a player there is no position to spawn around, so the command
        // reports failure and the engine is left untouched.
        if (level == null || player == null) return 0;

        // The spawn centre is one block above the player's feet; particles start within plus or
        // minus 3 blocks horizontally and up to 2 blocks above that centre.
        double px = player.getX(), py = player.getY() + 1.0, pz = player.getZ();
        for (int i = 0; i < count; i++) {
            // Gerbe dirigée vers le haut.
            double ang = level.random.nextDouble() * Math.PI * 2.0;
            // ang picks a random horizontal direction and h a horizontal speed from 0.05 to 0.5,
            // while the vertical speed runs from 0.3 to 0.9, so particles leave in a rising cone.
            double h = 0.05 + level.random.nextDouble() * 0.45;
            FastParticles.spawn(new FastTestParticle(level,
                    px + (level.random.nextDouble() - 0.5) * 6.0,
                    py + level.random.nextDouble() * 2.0,
                    pz + (level.random.nextDouble() - 0.5) * 6.0,
                    Math.cos(ang) * h, 0.3 + level.random.nextDouble() * 0.6, Math.sin(ang) * h,
                    SPRITES));
        }
        // liveCount is read after the loop, so it counts the particles just added plus any still
        // alive from earlier.
        mc.gui.getChat().addMessage(Component.literal(
                "[FastParticles] +" + count + " → " + FastParticles.liveCount() + " live"));
        return 1;
    }

    private static int spawnOcclusionTest(int dist) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) return 0;

        // getLookAngle is a unit vector, so scaling its components by dist places the target dist
        // blocks away along the gaze.
        Vec3 look = player.getLookAngle();

        // Champignon vanilla dense (force=true), centré 40 blocs au-dessus du point visé
        // à dist blocs dans la direction du regard.
        double cx = player.getX() + look.x * dist;
        // A downward pitch is clamped to zero so the cloud never sinks below eye height plus 40;
        // for example look.y = 0.1 and dist = 800 put the centre 120 blocks above the eyes.
        double cy = player.getEyeY() + Math.max(look.y, 0.0) * dist + 40.0;
        double cz = player.getZ() + look.z * dist;
        for (int i = 0; i < 4000; i++) {
            double theta = level.random.nextDouble() * Math.PI * 2.0;
            // Taking acos of a uniform value in [-1, 1] for phi, and the cube root for r, spreads
            // points evenly through the ball's volume instead of crowding them at the centre and
            // the poles.
            double phi = Math.acos(2.0 * level.random.nextDouble() - 1.0);
            double r = Math.cbrt(level.random.nextDouble()) * 50.0; // boule pleine r<50
            double x = cx + r * Math.sin(phi) * Math.cos(theta);
            // Scaling by 0.6 limits the vertical spread to plus or minus 30 blocks, while the
            // horizontal spread stays at 50.
            double y = cy + r * Math.cos(phi) * 0.6; // légèrement aplati (champignon)
            double z = cz + r * Math.sin(phi) * Math.sin(theta);
            // These particles go through the vanilla particle system, not the fast engine. One in
            // three uses the stem type and the rest use the cap type, each drifting up at 0.05.
            mc.level.addParticle(i % 3 == 0 ? ModParticles.MUSHROOM_CLOUD_STEM_PARTICLE.get()
                    : ModParticles.MUSHROOM_CLOUD_CAP_PARTICLE.get(), true, x, y, z, 0.0, 0.05, 0.0);
        }

        // DROITE : nuée de particules rapides décalée de 120 blocs perpendiculairement au regard.
        double ox = -look.z, oz = look.x; // perpendiculaire horizontale
        // (-look.z, look.x) is the horizontal look direction turned 90 degrees. It shrinks as the
        // player looks up or down, so the 120-block side offset shrinks with it. The swarm fills
        // an 80-block square, 50 blocks tall, centred on the cloud's height.
        for (int i = 0; i < 20_000; i++) {
            FastParticles.spawn(new FastWaveParticle(level,
                    cx + ox * 120.0 + (level.random.nextDouble() - 0.5) * 80.0,
                    cy - 25.0 + level.random.nextDouble() * 50.0,
                    cz + oz * 120.0 + (level.random.nextDouble() - 0.5) * 80.0,
                    SPRITES));
        }
        mc.gui.getChat().addMessage(Component.literal(
                "[FastParticles] occlusion test @" + dist + " blocs: GAUCHE=champignon, DROITE=motes. "
                        + "Cache-toi derrière une colline DH."));
        return 1;
    }

    private static int spawnWave(int count) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) return 0;

        // The wave field covers 192 by 192 blocks centred on the player, from 8 blocks below the
        // feet to 56 above.
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        for (int i = 0; i < count; i++) {
            FastParticles.spawn(new FastWaveParticle(level,
                    px + (level.random.nextDouble() - 0.5) * 192.0,
                    py - 8.0 + level.random.nextDouble() * 64.0,
                    pz + (level.random.nextDouble() - 0.5) * 192.0,
                    SPRITES));
        }
        mc.gui.getChat().addMessage(Component.literal(
                "[FastParticles] +" + count + " wave (40 s) → " + FastParticles.liveCount() + " live"));
        return 1;
    }
}
