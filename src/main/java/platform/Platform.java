/*
 * Holds the platform choices behind the single implementations field; provideIdSource hands back a
 * RandomProvider as the IdSource.
 */
package platform;

import random.IdSource;
import random.RandomProvider;

/**
 * Chooses the implementations for this platform; IdSource reads it once as it initialises.
 */
public final class Platform {

    public static final Platform implementations = new Platform();

    private Platform() {
    }

    /**
     * A new source on every call, backed by one Random per thread.
     */
    public IdSource provideIdSource() {
        return new RandomProvider();
    }
}
