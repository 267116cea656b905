/*
 * Stores Incident records in an SQLite table named incidents and reads them back. Each public
 * method fetches the IncidentsDatabase instance for the held context and passes a one-argument
 * function object to its use method, which runs it against a SQLiteDatabase. Queries hand a
 * second, cursor-reading function to Anko's select(...).exec, and that reader writes into state
 * the caller created: an ArrayList for getAll, an ObjectRef for findByTextId. Every row becomes an
 * Incident through toIncident, and insertAll simply repeats insert, so each incident costs its own
 * use call.
 */
package app.camera;

import org.jetbrains.anko.db.DatabaseKt;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.IncidentsDatabase;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

/**
 * Manages saving and retrieving incidents in database.
 */
public final class IncidentRepository {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = IncidentRepository.class.getSimpleName();

    /**
     * Passed to IncidentsDatabase.companion.getInstance by every database method; the one-argument
     * constructor stores it exactly as given.
     */
    private final Context context;

    public IncidentRepository(Context ctx) {
        this.context = ctx;
    }

    public IncidentRepository() {
        this(null, 1, null);
    }

    /**
     * Bit 1 of defaultsMask swaps the given context for the App instance. The no-argument
     * constructor passes 1, so its context always comes from App.companion.getInstance().
     */
    public /* synthetic */ IncidentRepository(Context context, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? App.companion.getInstance() : context);
    }

    /**
     * Expects the cursor to already sit on a row. Columns are found by name, so the select's
     * column order does not matter, but each of the ten names must be in the projection or
     * getColumnIndex yields -1.
     */
    private final Incident toIncident(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String textId = cursor.getString(cursor.getColumnIndex("text_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String category = cursor.getString(cursor.getColumnIndex("category"));
        String published = cursor.getString(cursor.getColumnIndex("published"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String lat = cursor.getString(cursor.getColumnIndex("lat"));
        String lng = cursor.getString(cursor.getColumnIndex("lng"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String data1 = cursor.getString(cursor.getColumnIndex("data1"));

        // A NULL in any of these nine text columns makes the matching check throw, so one bad row
        // aborts the whole read; _id is read with getInt and is not checked.
        Intrinsics.checkNotNullExpressionValue(textId, "textId");
        Intrinsics.checkNotNullExpressionValue(title, "title");
        Intrinsics.checkNotNullExpressionValue(category, "category");
        Intrinsics.checkNotNullExpressionValue(published, "published");
        Intrinsics.checkNotNullExpressionValue(description, "description");
        Intrinsics.checkNotNullExpressionValue(lat, "lat");
        Intrinsics.checkNotNullExpressionValue(lng, "lng");
        Intrinsics.checkNotNullExpressionValue(address, "address");
        Intrinsics.checkNotNullExpressionValue(data1, "data1");

        return new Incident(
                id,
                textId, title, category, published, description, lat, lng, address, data1
        );
    }

    /**
     * Writes text_id and the other eight text fields; the Incident's own id is never written.
     */
    public final void insert(final Incident incident) {
        IncidentsDatabase database = IncidentsDatabase.companion.getInstance(context);
        database.use(new InsertIncidentAction(incident));
    }

    /**
     * An empty list makes no database call; each element goes through its own insert and use call,
     * so a failure partway leaves the earlier rows already inserted.
     */
    public final void insertAll(ArrayList<Incident> incidents) {
        Iterator<Incident> incidentsIter = incidents.iterator();

        while (incidentsIter.hasNext()) {
            Incident incident = incidentsIter.next();
            this.insert(incident);
        }
    }

    /**
     * The empty where clause with no arguments places no condition on the delete, so it applies to
     * every row in incidents.
     */
    public final void deleteAll() {
        IncidentsDatabase database = IncidentsDatabase.companion.getInstance(context);
        database.use(DeleteAllAction.INSTANCE);
    }

    /**
     * Returns the first row whose text_id matches. result.element is assigned only when a row is found,
     * so with no match this returns whatever ObjectRef starts with.
     */
    public final Incident findByTextId(String textId) {
        // The reader stores the found row here because FindByTextIdAction returns Unit rather than
        // the Incident.
        ObjectRef<Incident> result = new ObjectRef<>();
        IncidentsDatabase database = IncidentsDatabase.companion.getInstance(this.context);
        database.use(new FindByTextIdAction(textId, result, this));

        return result.element;
    }

    /**
     * Returns the filled list, empty when the table has no rows; the rows are read by
     * ReadAllIncidents inside the use call before this method returns.
     */
    public final List<Incident> getAll() {
        IncidentsDatabase database = IncidentsDatabase.companion.getInstance(this.context);
        final ArrayList<Incident> incidents = new ArrayList<>();

        // Local class that captures both the incidents list and the enclosing repository, so the
        // reader it creates can fill the list and call toIncident.
        final class SelectAllAction extends Lambda implements Function1 {
            SelectAllAction() {
                super(1);
            }

            public final void execute(SQLiteDatabase db) {
                Intrinsics.checkNotNullParameter(db, "db");
                DatabaseKt.select(db, "incidents",
                        "_id", "text_id", "title", "category", "published", "description",
                        "lat", "lng", "address", "data1"
                ).exec(new ReadAllIncidents(incidents, IncidentRepository.this));
            }

            /**
             * Entry point that use calls through Function1: it casts the argument to
             * SQLiteDatabase and returns Unit because execute yields nothing.
             */
            public Object invoke(Object database) {
                this.execute((SQLiteDatabase) database);
                return Unit.INSTANCE;
            }
        }
        database.use(new SelectAllAction());

        return incidents;
    }

    public final int count() {
        IncidentsDatabase database = IncidentsDatabase.companion.getInstance(this.context);

        // use hands back the action's result as an Object, here the boxed int from CountAction, so
        // it is cast to Number before unboxing.
        return ((Number) database.use(CountAction.INSTANCE)).intValue();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Holds the incident to write; its typed invoke returns the id of the new row, which insert
     * then discards.
     */
    static final class InsertIncidentAction extends Lambda implements Function1 {
        final Incident incident;

        public final long invoke(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");

            // SQLiteDatabase insertion reports -1 when the row cannot be written; nothing in this
            // file checks that value.
            return DatabaseKt.insert(
                    db,
                    "incidents",
                    TuplesKt.to("text_id", this.incident.getTextId()),
                    TuplesKt.to("title", this.incident.getTitle()),
                    TuplesKt.to("category", this.incident.getCategory()),
                    TuplesKt.to("published", this.incident.getPublished()),
                    TuplesKt.to("description", this.incident.getDescription()),
                    TuplesKt.to("lat", this.incident.getLat()),
                    TuplesKt.to("lng", this.incident.getLng()),
                    TuplesKt.to("address", this.incident.getAddress()),
                    TuplesKt.to("data1", this.incident.getData1())
            );
        }

        InsertIncidentAction(Incident incident) {
            super(1);
            this.incident = incident;
        }

        public Object invoke(Object database) {
            return this.invoke((SQLiteDatabase) database);
        }
    }

    static final class DeleteAllAction extends Lambda implements Function1 {
        /**
         * Keeps no per-call state, so a single shared instance serves every deleteAll call.
         */
        public static final DeleteAllAction INSTANCE = new DeleteAllAction();

        public final void execute(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
            DatabaseKt.delete(db, "incidents", "", new Pair[0]);
        }

        public Object invoke(Object database) {
            this.execute((SQLiteDatabase) database);
            return Unit.INSTANCE;
        }

        DeleteAllAction() {
            super(1);
        }
    }

    /**
     * Carries the search key plus the ObjectRef and repository that the cursor reader needs once
     * the query runs.
     */
    static final class FindByTextIdAction extends Lambda implements Function1 {
        final String textId;

        final ObjectRef<Incident> result;

        final IncidentRepository repository;

        public void execute(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
            // The {textId} placeholder in the where clause is filled from the pair named textId,
            // not pasted in by string concatenation here.
            DatabaseKt.select(
                    db,
                    "incidents",
                    "_id", "text_id", "title", "category", "published", "description",
                    "lat", "lng", "address", "data1"
            ).whereArgs("(text_id = {textId})", TuplesKt.to("textId", this.textId))
                    .exec(new FindByTextIdAction.ReadFirstIncident(this.result, this.repository));

        }

        public Object invoke(Object database) {
            this.execute((SQLiteDatabase) database);
            return Unit.INSTANCE;
        }

        FindByTextIdAction(String textId, ObjectRef<Incident> result, IncidentRepository repository) {
            super(1);
            this.textId = textId;
            this.result = result;
            this.repository = repository;
        }

        static final class ReadFirstIncident extends Lambda implements Function1 {
            final ObjectRef<Incident> result;

            final IncidentRepository repository;

            public void readFirst(Cursor cursor) {
                Intrinsics.checkNotNullParameter(cursor, "cursor");
                // A fresh cursor starts before the first row, so one moveToNext lands on the first
                // match; any further matching rows are ignored, and with no match result.element
                // is left untouched.
                if (cursor.moveToNext()) {
                    this.result.element = this.repository.toIncident(cursor);
                }

            }

            public Object invoke(Object cursor) {
                this.readFirst((Cursor) cursor);
                return Unit.INSTANCE;
            }

            ReadFirstIncident(ObjectRef<Incident> result, IncidentRepository repository) {
                super(1);
                this.result = result;
                this.repository = repository;
            }
        }
    }

    /**
     * Appends every row of the cursor to the caller's list, converting each one with the
     * repository's toIncident.
     */
    static final class ReadAllIncidents extends Lambda implements Function1 {
        final ArrayList<Incident> incidents;

        final IncidentRepository repository;

        public void readAll(Cursor cursor) {
            Intrinsics.checkNotNullParameter(cursor, "cursor");
            // The loop stops after the last row; an empty cursor adds nothing and leaves the list
            // as it was.
            while(cursor.moveToNext()) {
                Incident incident = this.repository.toIncident(cursor);
                this.incidents.add(incident);
            }

        }

        public Object invoke(Object cursor) {
            this.readAll((Cursor) cursor);
            return Unit.INSTANCE;
        }

        ReadAllIncidents(ArrayList<Incident> incidents, IncidentRepository repository) {
            super(1);
            this.incidents = incidents;
            this.repository = repository;
        }
    }

    static final class CountAction extends Lambda implements Function1 {
        public static final IncidentRepository.CountAction INSTANCE = new IncidentRepository.CountAction();

        public final int invoke(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");

            // No where clause is given, so the cursor holds every row in incidents and its count
            // is the size of the table.
            return ((Number) DatabaseKt.select(db, "incidents")
                    .exec(IncidentRepository.CountAction.ReadCount.INSTANCE)).intValue();
        }

        public Object invoke(Object database) {
            return this.invoke((SQLiteDatabase) database);
        }

        CountAction() {
            super(1);
        }

        static final class ReadCount extends Lambda implements Function1 {
            public static final ReadCount INSTANCE = new ReadCount();

            /**
             * getCount does not depend on where the cursor sits and returns 0 for an empty table,
             * e.g. three stored incidents give 3.
             */
            public final int invoke(Cursor cursor) {
                Intrinsics.checkNotNullParameter(cursor, "cursor");

                cursor.moveToLast();
                return cursor.getCount();
            }

            public Object invoke(Object cursor) {
                return this.invoke((Cursor) cursor);
            }

            ReadCount() {
                super(1);
            }
        }
    }
}
