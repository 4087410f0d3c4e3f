// Stand-in for Minecraft's net.minecraft.locale.Language (the host is not served by any registry): only what the host uses.
package net.minecraft.locale;

import java.util.Map;

/**
 * The language translatable text is shown in. Until the client loads its language files
 * (assets/&lt;namespace&gt;/lang/en_us.json) every key reads as itself.
 */
public class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = Map.copyOf(storage);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }
}
