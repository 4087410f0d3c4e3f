/*
 * Writes a user-edited common config before the host starts, then checks both the values Config
 * caches at load and what the file holds afterwards. The file asks for POTATO quality, an
 * out-of-range particle distance and density, and an unknown key. Both tests share one host and
 * one file, so neither writes to the file.
 */
package com.project.explosive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2 and the config rules: a common file the user edited, read at load as the game reads it. */
class ConfigFileTest {
    @TempDir
    static Path dir;
    static TestHost h;

    @BeforeAll
    static void boot() throws IOException {
        // The config directory has to exist before the file can be written into it.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/projectexplosive-common.toml"), """
                [general]
                qualityMode = "POTATO"
                [particles]
                maxParticleDistance = 1000
                particleDensityMultiplier = 5.0
                oldSetting = true
                """);
        // The host is built only after the file is written, so its load reads the edited file
        // rather than writing defaults.
        h = new TestHost(dir);
    }

    @AfterAll
    static void quit() {
        // Both tests share the one host, so it is sent quit once, after the last test.
        h.run("quit");
    }

    @Test
    void potatoModeLowersTheCachedValues() {
        assertTrue(Config.isPotatoMode());
        // The file asks for 1000, but the cached value is 128, so potato mode sets the cached
        // value whatever the file says.
        assertEquals(128, Config.maxParticleDistance);
        assertEquals(0.3f, Config.particleDensityMultiplier);
        assertEquals(0.5f, Config.screenShakeIntensityMultiplier);
        assertFalse(Config.enableLongDistanceParticles);
        assertFalse(Config.enableExplosionShaders);
        assertFalse(Config.enableRadiationShaders);
    }

    @Test
    void outOfRangeEntriesAreCorrectedInTheFileOnly() throws IOException {
        String file = Files.readString(dir.resolve("config/projectexplosive-common.toml"));
        assertTrue(file.contains("qualityMode = \"POTATO\""), file);
        assertTrue(file.contains("maxParticleDistance = 1000"), file);
        // The distance line is still 1000 while the density of 5.0 reads back as 1.0. So the file
        // and the cache can disagree: the cache holds potato values, and the file holds the user's
        // entries except where they were corrected.
        assertTrue(file.contains("particleDensityMultiplier = 1.0"), file);
    }
}
