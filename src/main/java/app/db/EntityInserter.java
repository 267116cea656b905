package app.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInserter<T> extends androidx.room.SharedSQLiteStatement {

    public EntityInserter(RoomDatabase db) {
        super(db);
    }

    /**
     * Bind the fields of entity {@code value} to the given statement.
     */
    protected abstract void bind(SupportSQLiteStatement statement, T value);

    /**
     * Binds the entity to an acquired statement, executes it and hands the statement back.
     * @param entity The entity whose fields are used to bind.
     */
    public final void insert(T entity) {
        // The finally block passes the statement to release even when bind or executeInsert throws, so a failing
        // bind still hands it back.
        final SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }

}
