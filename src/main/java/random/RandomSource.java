/*
 * Turns a subclass's Random into ids: nextId returns the next int from whatever getRandom supplies
 * on that call.
 */
package random;

import java.util.Random;

/**
 * An IdSource that draws each id from the Random that a subclass supplies.
 */
public abstract class RandomSource extends IdSource {

    public abstract Random getRandom();

    /**
     * Any int, negative ones included.
     */
    @Override
    public int nextId() {
        return getRandom().nextInt();
    }
}
