// Stand-in host's resource access (not the game's code): files of the mods and the host, found on the classpath.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The classpath seen as the game sees its packs: assets/&lt;ns&gt;/... for the client, data/&lt;ns&gt;/...
 * for the server, and the roots (class directories or jars) that hold a given file.
 */
final class Resources {
    private static final ClassLoader LOADER = Resources.class.getClassLoader();

    private Resources() {
    }

    /** The client's resource manager: location ns:path is the file assets/ns/path. */
    static ResourceManager clientResources() {
        return new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation location) {
                // Resolves through the class loader alone, so when several classpath roots hold
                // the file, the first root found supplies it; the game instead picks among its
                // packs by their order.
                return find("assets/" + location.getNamespace() + "/" + location.getPath());
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
                files("assets", "*/" + path + "/**").forEach((relative, file) -> {
                    int slash = relative.indexOf('/');
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
                    if (filter.test(id)) {
                        found.put(id, new Resource(() -> Files.newInputStream(file)));
                    }
                });
                return found;
            }
        };
    }

    static Optional<Resource> find(String path) {
        URL url = LOADER.getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    /** Each classpath root holding the path (a file or a directory), as that path inside the root. */
    static List<Path> all(String path) {
        List<Path> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = LOADER.getResources(path);
            while (urls.hasMoreElements()) {
                found.add(toPath(urls.nextElement()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The files under each root's directory dir whose path inside it matches the glob (e.g. "*&#47;lang/en_us.json"). */
    static Map<String, Path> files(String dir, String glob) {
        Map<String, Path> found = new LinkedHashMap<>();
        for (Path base : all(dir)) {
            var matcher = base.getFileSystem().getPathMatcher("glob:" + glob);
            try (Stream<Path> walk = Files.walk(base)) {
                walk.filter(Files::isRegularFile)
                        .filter(p -> matcher.matches(base.relativize(p)))
                        .forEach(p -> found.putIfAbsent(base.relativize(p).toString().replace('\\', '/'), p));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    static JsonObject readJson(Path file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (!"jar".equals(uri.getScheme())) {
                return Path.of(uri);
            }
            String spec = uri.toString();
            int bang = spec.indexOf("!/");
            URI jar = URI.create(spec.substring(0, bang));
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(jar, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(jar);
            }
            return fs.getPath(spec.substring(bang + 1));
        } catch (URISyntaxException e) {
            throw new IOException("Bad classpath URL " + url, e);
        }
    }
}
