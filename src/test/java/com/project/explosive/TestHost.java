package com.project.explosive;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import standin.Host;

/** The host booted in a test directory, with what it prints captured per action. */
final class TestHost {
    final Host host;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    TestHost(Path runDir) {
        host = Host.start(runDir, new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /** Everything printed so far (the boot report first). */
    String output() {
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Runs one console action and returns what it printed, without the echoed input line. */
    String run(String line) {
        int from = buffer.size();
        host.run(line);
        String printed = new String(Arrays.copyOfRange(buffer.toByteArray(), from, buffer.size()), StandardCharsets.UTF_8);
        return printed.substring(printed.indexOf('\n') + 1);
    }

    <T extends Entity> List<T> entities(Class<T> type) {
        return host.level().getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Ticks until the condition holds, failing the test if it does not within maxTicks. */
    void tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            host.tick(1);
        }
        assertTrue(done.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }
}
