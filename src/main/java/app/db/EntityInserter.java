package app.db;

import androidx.room.h_2;

import c1.f_2;

public abstract class EntityInserter<T> extends z0.d_2 {

    public EntityInserter(h_2 db) {
        super(db);
    }

    /**
     * Bind the fields of entity {@code value} to the given statement.
     */
    protected abstract void bind(f_2 statement, T value);

    /**
     * Binds the entity to an acquired statement, executes it and hands the statement back.
     * @param entity The entity whose fields are used to bind.
     */
    public final void insert(T entity) {
        // The finally block passes the statement to f even when bind or q0 throws, so a failing
        // bind still hands it back.
        final f_2 statement = a();
        try {
            bind(statement, entity);
            statement.q0();
        } finally {
            f(statement);
        }
    }

}
