// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.RandomSource;

/**
 * The client's particles: the provider registered for each particle type and the sprite sets
 * filled from the particle definitions (ns:particles/name.json) stitched into the particle atlas.
 */
public class ParticleEngine {
    private final TextureAtlas textureAtlas;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new LinkedHashMap<>();
    private ClientLevel level;

    public ParticleEngine(TextureAtlas textureAtlas) {
        this.textureAtlas = textureAtlas;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    /** Registers a provider that draws its sprites from the type's sprite set. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    /** Asks the type's provider for a particle; null when there is no provider or it made none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z,
                                                               double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        return provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /**
     * Reads the definition of every type with a sprite set, stitches every texture under
     * textures/particle/ (all namespaces) into the particle atlas, as the game's particle atlas
     * takes the whole folder, and fills the sets. A type whose definition is missing or malformed
     * throws; a definition naming a texture that is absent gets the missing sprite.
     */
    public void reload(ResourceManager resources) throws IOException {
        Map<ParticleType<?>, List<ResourceLocation>> textures = new LinkedHashMap<>();
        Set<ResourceLocation> all = new LinkedHashSet<>();
        for (ResourceLocation file : resources.listResources("textures/particle", id -> id.getPath().endsWith(".png")).keySet()) {
            String path = file.getPath();
            all.add(ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring("textures/particle/".length(), path.length() - ".png".length())));
        }
        for (ParticleType<?> type : spriteSets.keySet()) {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (id == null) {
                throw new IllegalStateException("Particle type with a sprite set is not registered: " + type);
            }
            List<ResourceLocation> names = readDefinition(resources, id);
            textures.put(type, names);
            all.addAll(names);
        }
        textureAtlas.stitch(resources, "particle", all);
        for (Map.Entry<ParticleType<?>, List<ResourceLocation>> entry : textures.entrySet()) {
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            for (ResourceLocation name : entry.getValue()) {
                sprites.add(textureAtlas.getSprite(name));
            }
            spriteSets.get(entry.getKey()).rebuild(sprites);
        }
    }

    private static List<ResourceLocation> readDefinition(ResourceProvider resources, ResourceLocation id) throws IOException {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
        Resource resource = resources.getResource(file)
                .orElseThrow(() -> new FileNotFoundException("Missing texture list for particle " + id + ": " + file));
        try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            List<ResourceLocation> names = new ArrayList<>();
            for (JsonElement texture : json.getAsJsonArray("textures")) {
                names.add(ResourceLocation.parse(texture.getAsString()));
            }
            if (names.isEmpty()) {
                throw new IOException("Empty texture list for particle " + id);
            }
            return names;
        } catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
            throw new IOException("Invalid particle definition " + file + ": " + e, e);
        }
    }

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A type's sprites, replaced on every reload. */
    static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }

        void rebuild(List<TextureAtlasSprite> newSprites) {
            this.sprites = List.copyOf(newSprites);
        }
    }
}
