/*
 * Gives each thread its own Random, created on that thread's first getRandom call, so threads
 * never share one.
 */
package random;

import java.util.Random;

public final class RandomProvider extends RandomSource {
    private final ThreadLocal<Random> implStorage = new ThreadLocal<Random>() {
        @Override
        protected Random initialValue() {
            return new Random();
        }
    };
    @Override
    public Random getRandom() {
        return implStorage.get();
    }
}
