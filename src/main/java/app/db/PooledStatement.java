/*
 * Captures arguments bound by index into per-type arrays, each tagged with a type code, then
 * replays them in index order onto another program through bindTo. It can therefore serve as a
 * query whose bindings are applied later. Instances come from acquire, which reuses a released
 * statement of large enough capacity or builds a new one. They go back through release into a
 * shared pool guarded by the pool's own monitor.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query that records its bound arguments and replays them onto another program; instances are pooled by capacity.
 */
public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Maps each capacity to one idle statement. Putting a second statement of the same capacity
     * replaces the first, so at most one per capacity is kept.
     */
    static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();

    /**
     * Runs only under the pool lock, from release. Once the pool exceeds 15 entries it drops the
     * largest capacities down to 10; at 16 entries delta is 6 and the six highest keys go.
     */
    private static void trimPool() {
        if (pool.size() > 15) {
            int delta = pool.size() - 10;
            final Iterator<Integer> keyIter = pool.descendingKeySet().iterator();
            while (delta-- > 0) {
                keyIter.next();
                keyIter.remove();
            }
        }
    }

    final int capacity;
    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;
    private volatile String sql;
    int argCount;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // Slots are sized capacity+1 because argument indices start at 1; slot 0 is never read by
        // bindTo.
        types = new int[capacity+1];
        longs = new long[capacity+1];
        doubles = new double[capacity+1];
        strings = new String[capacity+1];
        blobs = new byte[capacity+1][];
    }

    public static PooledStatement acquire(final String sql, final int argCount) {
        synchronized (pool) {
            // Picks the smallest capacity at least argCount. With idle capacities 3 and 8 and
            // argCount 5, the 8 is taken and removed, so no other caller can get it.
            final Map.Entry<Integer, PooledStatement> entry = pool.ceilingEntry(argCount);
            if (entry != null) {
                pool.remove(entry.getKey());
                final PooledStatement statement = entry.getValue();
                statement.init(sql, argCount);
                return statement;
            }
        }
        // Built outside the lock with capacity exactly argCount when no pooled statement is large
        // enough.
        final PooledStatement statement = new PooledStatement(argCount);
        statement.init(sql, argCount);
        return statement;
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void close() {}

    @Override
    public void clearBindings() {
        // Marks every slot, used or not, as null and drops string and blob references. The long
        // and double arrays keep their values but are not read while a slot's type is null.
        java.util.Arrays.fill(types, 1);
        java.util.Arrays.fill(strings, null);
        java.util.Arrays.fill(blobs, null);
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram target) {
        // Type codes: 1 null, 2 long, 3 double, 4 string, 5 blob.
        for (int i = 1; i <= argCount; i++) {
            // A slot never bound since construction has type 0, which matches no case, so nothing
            // is bound at that index.
            switch (types[i]) {
                case 4:
                    target.bindString(i, strings[i]);
                    break;
                case 5:
                    target.bindBlob(i, blobs[i]);
                    break;
                case 3:
                    target.bindDouble(i, doubles[i]);
                    break;
                case 2:
                    target.bindLong(i, longs[i]);
                    break;
                case 1:
                    target.bindNull(i);
                    break;
            }
        }
    }

    /**
     * Types and values from a previous use are kept, so bind every index from 1 to numArgs before
     * calling bindTo.
     */
    void init(final String sql, final int numArgs) {
        this.sql = sql;
        this.argCount = numArgs;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = 4;
        strings[index] = value;
    }

    public void release() {
        synchronized (pool) {
            // The caller must not use this statement after release, since a later acquire may hand
            // it out and overwrite its arrays.
            pool.put(capacity, this);
            trimPool();
        }
    }
}
