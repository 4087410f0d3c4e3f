package com.project.explosive.client;

import com.project.explosive.Config;
import com.project.explosive.ProjectExplosive;
import com.project.explosive.block.ModBlocks;
import com.project.explosive.block.RadioactiveAshBlock;
import com.project.explosive.client.model.BigBombModel;
import com.project.explosive.client.model.SmallBombModel;
import com.project.explosive.client.particle.UniversalParticle;
import com.project.explosive.entity.ModEntities;
import com.project.explosive.particle.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-side event registration and handlers.
 * <p>
 * This class handles all client-only event registration for the mod,
 * including entity renderers, particle types, model layers and block colors.
 * </p>
 * 
 * <h2>Registered Events:</h2>
 * <ul>
 *   <li><strong>Entity Renderers:</strong> All custom bomb/missile entities</li>
 *   <li><strong>Particles:</strong> Smoke, shockwaves, trails, and special effects</li>
 *   <li><strong>Models:</strong> Custom bomb models</li>
 *   <li><strong>Color Handlers:</strong> Dynamic block coloring (dead blocks, debris, ash)</li>
 *   <li><strong>Configuration:</strong> In-game config screen</li>
 * </ul>
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {
    
    /**
     * Handles client setup after mod initialization.
     * Registers entity renderers, config GUI, and applies client optimizations.
     *
     * @param event FML client setup event
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Deferred to the main thread after parallel setup; everything below runs inside this one
        // task.
        event.enqueueWork(() -> {
            // Apply client-specific potato mode optimizations
            if (Config.qualityMode == Config.QualityMode.POTATO) {
                // Applied before the renderers are registered, within the same enqueued task.
                ProjectExplosive.applyClientPotatoOptimizations();
            }
            
            // Register entity renderers
            EntityRenderers.register(ModEntities.SMALL_BOMB.get(), SmallBombRenderer::new);
            EntityRenderers.register(ModEntities.BIG_BOMB.get(), BigBombRenderer::new);
            EntityRenderers.register(ModEntities.NUCLEAR_BOMB.get(), NuclearBombRenderer::new);
            EntityRenderers.register(ModEntities.ICBM.get(), ICBMRenderer::new);
            EntityRenderers.register(ModEntities.ICBM_BOOSTER.get(), IcbmBoosterRenderer::new);
            EntityRenderers.register(ModEntities.SMOKETRAIL.get(), SmokeTrailRenderer::new);
            EntityRenderers.register(ModEntities.MULTI_BLOCK.get(), MultiBlockRenderer::new);
            EntityRenderers.register(ModEntities.FIRE_BOMB.get(), FireBombRenderer::new);
            EntityRenderers.register(ModEntities.FIRE_TRAIL.get(), FireTrailRenderer::new);
            
            // Register config screen
            ModLoadingContext.get().getActiveContainer().registerExtensionPoint(
                IConfigScreenFactory.class,
                (IConfigScreenFactory) (container, parent) -> new ProjectExplosiveConfigScreen(parent)
            );
        });
    }
    
    /**
     * Registers particle providers for all custom particle types.
     * Maps particle types to their sprite providers for rendering.
     *
     * @param event particle provider registration event
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Register all UniversalParticle sprite providers with their ModParticles types
        event.registerSpriteSet(ModParticles.SMOKE_PARTICLE.get(), UniversalParticle.SmokeProvider::new);
        // Each particle type needs a sprite set registered here to get its provider.
        event.registerSpriteSet(ModParticles.EXPLOSION_SMOKE_PARTICLE.get(), UniversalParticle.ExplosionSmokeProvider::new);
        event.registerSpriteSet(ModParticles.SMOKE2_PARTICLE.get(), UniversalParticle.Smoke2Provider::new);
        event.registerSpriteSet(ModParticles.SMOKE2_DECREASING_PARTICLE.get(), UniversalParticle.Smoke2DecreasingProvider::new);
        event.registerSpriteSet(ModParticles.SMOKE3_PARTICLE.get(), UniversalParticle.Smoke3Provider::new);
        event.registerSpriteSet(ModParticles.SECONDARY_SHOCKWAVE_PARTICLE.get(), UniversalParticle.SecondaryShockwaveProvider::new);
        event.registerSpriteSet(ModParticles.WATER_SPLASH_PARTICLE.get(), UniversalParticle.WaterSplashProvider::new);
        event.registerSpriteSet(ModParticles.MUSHROOM_CLOUD_STEM_PARTICLE.get(), UniversalParticle.MushroomCloudStemProvider::new);
        event.registerSpriteSet(ModParticles.MUSHROOM_CLOUD_CAP_PARTICLE.get(), UniversalParticle.MushroomCloudCapProvider::new);
        event.registerSpriteSet(ModParticles.SMOKE_BIG_PARTICLE.get(), UniversalParticle.SmokeBigProvider::new);
        event.registerSpriteSet(ModParticles.SMOKE_BIG_SHORT_PARTICLE.get(), UniversalParticle.SmokeBigShortProvider::new);
        event.registerSpriteSet(ModParticles.SMOKE3_BIG_PARTICLE.get(), UniversalParticle.Smoke3BigProvider::new);
        event.registerSpriteSet(ModParticles.SPARK_PARTICLE.get(), UniversalParticle.SparkProvider::new);
        event.registerSpriteSet(ModParticles.EMBER_PARTICLE.get(), UniversalParticle.EmberProvider::new);
        event.registerSpriteSet(ModParticles.DUST_PARTICLE.get(), UniversalParticle.DustProvider::new);
        event.registerSpriteSet(ModParticles.FIRE_SMOKE_PARTICLE.get(), UniversalParticle.FireSmokeProvider::new);
        event.registerSpriteSet(ModParticles.SMALL_FIRE_PARTICLE.get(), UniversalParticle.SmallFireProvider::new);
        event.registerSpriteSet(ModParticles.FIRE_FLAME_PARTICLE.get(), UniversalParticle.FireFlameProvider::new);
        event.registerSpriteSet(ModParticles.CRATER_SMOKE_PARTICLE.get(), UniversalParticle.CraterSmokeProvider::new);
        event.registerSpriteSet(ModParticles.TRAIL_SMOKE_PARTICLE.get(), UniversalParticle.TrailSmokeProvider::new);
        event.registerSpriteSet(ModParticles.WHITE_SHORT_PARTICLE.get(), UniversalParticle.WhiteShortProvider::new);
    }
    
    
    
    /**
     * Registers entity model layer definitions.
     * Defines the 3D model structures used for rendering entities.
     *
     * @param event layer definition registration event
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Required before any renderer calls context.bakeLayer() with these locations, e.g. in
        // BigBombRenderer's constructor.
        event.registerLayerDefinition(SmallBombModel.LAYER_LOCATION, SmallBombModel::createBodyLayer);
        event.registerLayerDefinition(BigBombModel.LAYER_LOCATION, BigBombModel::createBodyLayer);
    }

    /**
     * Runs on the mod event bus during client startup, like the other handlers here.
     */
    @SubscribeEvent
    public static void registerColorHandlers(RegisterColorHandlersEvent.Block event) {
        // Uses grass colour when a level and position exist; otherwise returns -1, which is all
        // bits set, i.e. opaque white (no tint).
        event.register(
                (state, view, pos, tintIndex) -> view != null && pos != null
                        ? BiomeColors.getAverageGrassColor(view, pos)
                        : -1,
            ModBlocks.DEAD_DIRT.get(), ModBlocks.DEAD_OAK_LOG.get(), ModBlocks.DEAD_OAK_PLANKS.get());
        event.register(
                (state, view, pos, tintIndex) -> view != null && pos != null
                        ? BiomeColors.getAverageFoliageColor(view, pos)
                        : -1,
                ModBlocks.DEBRIS.get());

        // Radioactive ash tint: a bright green that shifts with the layer count,
        // with a slow brightness pulse.
        event.register((state, view, pos, tintIndex) -> {
            // t grows with the layer count and equals 1.0 at the full 8 layers.
            int layers = state.getValue(RadioactiveAshBlock.LAYERS);
            float t = layers / (float) RadioactiveAshBlock.MAX_LAYERS;
            // Hash-offset the slow wave so adjacent patches don't breathe in lockstep.
            float pulse = 1.0f;
            if (pos != null) {
                // Without a client level, only the position hash is used, so the pulse stays at a
                // fixed value for that block.
                long time = Minecraft.getInstance().level != null
                        ? Minecraft.getInstance().level.getGameTime() + pos.hashCode()
                        : pos.hashCode();
                // The two waves keep pulse between 0.72 and 1.00, so the tint only darkens. At t =
                // 1 and pulse 1.0 the colour is (80, 255, 160).
                pulse = 0.86f + 0.10f * Mth.sin(time * 0.13f)
                        + 0.04f * Mth.sin(time * 0.42f);
            }
            // The cast truncates the value, e.g. 4 layers (t = 0.5) gives a base red of 52.5, and
            // with pulse 0.72 that becomes (int) 37.8 = 37.
            int r = clamp255((int)((25 + t * 55) * pulse));
            int g = clamp255((int)((245 + t * 10) * pulse));
            int b = clamp255((int)((70 + t * 90) * pulse));
            // Alpha is forced to 0xFF; the channels are packed as ARGB.
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }, ModBlocks.RADIOACTIVE_ASH.get());
    }

    /**
     * Bounds a channel to 0..255 so it cannot spill into the neighbouring byte when shifted.
     */
    private static int clamp255(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
