// Stand-in for the game (Minecraft 1.21.1): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

/**
 * Only two of the game's many random methods exist here.
 */
public interface RandomSource {
    double nextDouble();
    int nextInt(int bound);

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
        };
    }
}
