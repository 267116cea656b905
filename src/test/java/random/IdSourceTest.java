/*
 * Checks that IdSource's shared instance is a RandomProvider and is the same object on every call,
 * and that twenty draws from IdSource.DEFAULT yield at least two distinct ids.
 */
package random;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdSourceTest {
    @Test
    public void defaultDrawsThroughPlatformRandomProvider() {
        assertTrue(IdSource.getInstance() instanceof RandomProvider);
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (int i = 0; i < 20; i++) {
            ids.add(IdSource.DEFAULT.nextId());
        }
        // Twenty draws from java.util.Random are not all equal.
        assertTrue(ids.size() > 1);
        assertSame(IdSource.getInstance(), IdSource.getInstance());
    }
}
