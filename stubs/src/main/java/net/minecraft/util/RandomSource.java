// Stand-in for Minecraft's net.minecraft.util.RandomSource (the host is not served by any registry): only what the mod uses.
package net.minecraft.util;

import java.util.Random;

/** The game's random number source; create() gives a generator backed by a 48-bit java.util.Random. */
public interface RandomSource {
    /** A generator with a fresh, unpredictable seed. */
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }
        };
    }

    /** Uniform in [0, bound); bound must be positive. */
    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    /** Uniform in [0, 1). */
    float nextFloat();

    /** Uniform in [0, 1). */
    double nextDouble();
}
