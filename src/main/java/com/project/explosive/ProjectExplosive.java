/*
 * Mod entry point, constructed by the loader with the mod event bus and the mod container. The
 * constructor wires everything in one pass. Deferred registers for the tab, blocks, entities,
 * items, particles and sounds go on the mod bus, both config specs become common files, and
 * network payloads and the bomb chunk-ticket controller are hooked as mod-bus listeners. The
 * instance itself joins the game bus so its command handler runs, and common setup checks the
 * cached quality mode.
 */
package com.project.explosive;

import com.mojang.logging.LogUtils;
import com.project.explosive.block.ModBlocks;
import com.project.explosive.command.CustomBombCommand;
import com.project.explosive.command.FirePropagationCommand;
import com.project.explosive.command.RadiationCommand;
import com.project.explosive.command.TestMultiBlockCommand;
import com.project.explosive.entity.ModEntities;
import com.project.explosive.environmental.EnvironmentalConfig;
import com.project.explosive.item.ModItems;
import com.project.explosive.network.ModNetwork;
import com.project.explosive.particle.ModParticles;
import com.project.explosive.sound.ModSounds;
import com.project.explosive.util.BombChunkTickets;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(ProjectExplosive.MODID)
public class ProjectExplosive {
    public static final String MODID = "projectexplosive";
    public static final String MOD_ID = "projectexplosive";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the tab entry until register(modEventBus) in the constructor attaches it to the
     * registry event.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Icon and contents are given as suppliers, so the items are looked up only when the tab is
     * built, after item registration. The tab lists its entries in the order of the accept calls
     * below.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PROJECT_EXPLOSIVE_TAB =
            CREATIVE_MODE_TABS.register("project_explosive_tab", () ->
                    CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.projectexplosive"))
                            .withTabsBefore(CreativeModeTabs.COMBAT)
                            .icon(() -> ModItems.SMALL_BOMB_ITEM.get().getDefaultInstance())
                            .displayItems((parameters, output) -> {
                                output.accept(ModItems.SMALL_BOMB_ITEM.get());
                                output.accept(ModItems.BIG_BOMB_ITEM.get());
                                output.accept(ModItems.NUCLEAR_BOMB_ITEM.get());
                                output.accept(ModItems.ICBM_ITEM.get());
                                output.accept(ModItems.AIRSTRIKE_CALLER_ITEM.get());
                                output.accept(ModItems.FIRE_BOMB_ITEM.get());
                                output.accept(ModItems.FLAMETHROWER_ITEM.get());
                                output.accept(ModItems.EXTINGUISHER_ITEM.get());
                                output.accept(ModItems.RADIATION_DETECTOR_ITEM.get());
                                output.accept(ModItems.DEAD_DIRT_ITEM.get());
                                output.accept(ModItems.DEAD_OAK_LOG_ITEM.get());
                                output.accept(ModItems.DEAD_OAK_PLANKS_ITEM.get());
                                output.accept(ModItems.RADIOACTIVE_ASH_ITEM.get());
                                output.accept(ModItems.DEBRIS_ITEM.get());
                            })
                            .build());

    public ProjectExplosive(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);

        CREATIVE_MODE_TABS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        // Registers this instance's @SubscribeEvent methods on the game bus rather than the mod
        // bus, which is how onRegisterCommands gets called.
        NeoForge.EVENT_BUS.register(this);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        // Both specs are common configs kept in separate files; loading the first one fills
        // Config's cached fields through Config.onLoad.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "projectexplosive-common.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, EnvironmentalConfig.SPEC, "projectexplosive-environmental.toml");

        modEventBus.addListener(ModNetwork::registerPayloads);

        // Register the bomb chunk-ticket controller.
        modEventBus.addListener(BombChunkTickets::registerControllers);
    }

    /**
     * Reads Config's cached mode, which stays null if no config event has run yet, and in that
     * case the Potato branch is skipped.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        if (Config.qualityMode == Config.QualityMode.POTATO) {
            LOGGER.debug("Potato quality mode: server-side tweaks active");
            applyPotatoOptimizations();
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        TestMultiBlockCommand.register(event.getDispatcher());
        RadiationCommand.register(event.getDispatcher());
        FirePropagationCommand.register(event.getDispatcher());
        CustomBombCommand.register(event.getDispatcher());
    }

    // Potato mode optimization hooks; both bodies are empty.
    public static void applyPotatoOptimizations() {}

    public static void applyClientPotatoOptimizations() {}
}
