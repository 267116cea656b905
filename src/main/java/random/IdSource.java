/*
 * Supplies integer ids through one IdSource chosen by Platform.implementations when the class
 * loads; DEFAULT forwards every nextId call to that instance, reading it at call time.
 */
package random;

import platform.Platform;

import java.io.Serializable;

public abstract class IdSource {

    public static final Default DEFAULT = new Default();

    public static final class Default extends IdSource implements Serializable {

        private Default() {
            super();
        }

        @Override
        public int nextId() {
            return getInstance().nextId();
        }
    }

    private static final IdSource instance = Platform.implementations.provideIdSource();

    public static final IdSource getInstance() {
        return instance;
    }

    public abstract int nextId();
}
