package app.camera;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.IncidentsDatabase;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import a4.l_2;
import b4.b_2;
import b4.d_2;
import b4.e_2;
import b4.f_2;
import r3.k_2;
import r3.p_2;
import r3.t_2;

/**
 * Manages saving and retrieving incidents in database.
 */
public final class IncidentRepository {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = IncidentRepository.class.getSimpleName();

    private final Context context;

    public IncidentRepository(Context ctx) {
        this.context = ctx;
    }

    public IncidentRepository() {
        this(null, 1, null);
    }

    /**
     * Bit 1 of defaultsMask swaps the given context for the App instance. The no-argument
     * constructor passes 1, so its context always comes from App.Companion.getInstance().
     */
    public /* synthetic */ IncidentRepository(Context context, int defaultsMask, b_2 marker) {
        this((defaultsMask & 1) != 0 ? App.Companion.getInstance() : context);
    }

    /**
     * Builds an Incident from the cursor's current row, so the cursor must already sit on a row.
     * Every column read here must be in the projection of the query that made the cursor. A
     * missing column makes getColumnIndex return -1 and the read fails.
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

        d_2.e(textId, "textId");
        d_2.e(title, "title");
        d_2.e(category, "category");
        d_2.e(published, "published");
        d_2.e(description, "description");
        d_2.e(lat, "lat");
        d_2.e(lng, "lng");
        d_2.e(address, "address");
        d_2.e(data1, "data1");

        return new Incident(
                id,
                textId, title, category, published, description, lat, lng, address, data1
        );
    }

    /**
     * The _id column is not written, so the stored row's id is not taken from the Incident.
     */
    public final void insert(final Incident incident) {
        IncidentsDatabase database = IncidentsDatabase.Companion.getInstance(context);
        database.f(new InsertIncidentAction(incident));
    }

    /**
     * Inserts one incident at a time through insert, each with its own database call. An empty
     * list writes nothing.
     */
    public final void insertAll(ArrayList<Incident> incidents) {
        Iterator<Incident> incidentsIter = incidents.iterator();

        while (incidentsIter.hasNext()) {
            Incident incident = incidentsIter.next();
            this.insert(incident);
        }
    }

    public final void deleteAll() {
        IncidentsDatabase database = IncidentsDatabase.Companion.getInstance(context);
        database.f(DeleteAllAction.INSTANCE);
    }

    /**
     * Returns the first row whose text_id matches. result.g is assigned only when a row is found,
     * so with no match this returns whatever f_2 starts with.
     */
    public final Incident findByTextId(String textId) {
        f_2<Incident> result = new f_2<>();
        IncidentsDatabase database = IncidentsDatabase.Companion.getInstance(this.context);
        database.f(new FindByTextIdAction(textId, result, this));

        return (Incident) result.g;
    }

    /**
     * Returns a new list filled during the database call. It is empty when the table has no rows,
     * and its order is whatever the query yields, since no ordering is requested.
     */
    public final List<Incident> getAll() {
        IncidentsDatabase database = IncidentsDatabase.Companion.getInstance(this.context);
        final ArrayList<Incident> incidents = new ArrayList<>();

        final class SelectAllAction extends e_2 implements l_2 {
            SelectAllAction() {
                super(1);
            }

            public final void execute(SQLiteDatabase $this$use) {
                d_2.f($this$use, "$this$use");
                // Same projection as FindByTextIdAction. Both must keep every column that
                // toIncident reads.
                x4.b_2.i($this$use, "incidents",
                        "_id", "text_id", "title", "category", "published", "description",
                        "lat", "lng", "address", "data1"
                ).c(new ReadAllIncidents(incidents, IncidentRepository.this));
            }

            public Object h(Object database) {
                this.execute((SQLiteDatabase) database);
                return t_2.a;
            }
        }
        database.f(new SelectAllAction());

        return incidents;
    }

    /**
     * The result is the number of rows in the cursor that the count query returns, as read by
     * ReadCount.
     */
    public final int count() {
        IncidentsDatabase database = IncidentsDatabase.Companion.getInstance(this.context);

        return ((Number) database.f(CountAction.INSTANCE)).intValue();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(b_2 $constructor_marker) {
            this();
        }
    }

    static final class InsertIncidentAction extends e_2 implements l_2 {
        final Incident Incident;

        public final long invoke(SQLiteDatabase $this$use) {
            d_2.f($this$use, "$this$use");

            // All ten data columns are written here. Their names must match the ones toIncident
            // reads back.
            return x4.b_2.g(
                    $this$use,
                    "incidents",
                    p_2.a("text_id", this.Incident.getTextId()),
                    p_2.a("title", this.Incident.getTitle()),
                    p_2.a("category", this.Incident.getCategory()),
                    p_2.a("published", this.Incident.getPublished()),
                    p_2.a("description", this.Incident.getDescription()),
                    p_2.a("lat", this.Incident.getLat()),
                    p_2.a("lng", this.Incident.getLng()),
                    p_2.a("address", this.Incident.getAddress()),
                    p_2.a("data1", this.Incident.getData1())
            );
        }

        InsertIncidentAction(Incident incident) {
            super(1);
            this.Incident = incident;
        }

        public Object h(Object database) {
            return this.invoke((SQLiteDatabase) database);
        }
    }

    static final class DeleteAllAction extends e_2 implements l_2 {
        public static final DeleteAllAction INSTANCE = new DeleteAllAction();

        public final void execute(SQLiteDatabase $this$use) {
            d_2.f($this$use, "$this$use");
            x4.b_2.e($this$use, "incidents", null, new k_2[0], 2, null);
        }

        public Object h(Object database) {
            this.execute((SQLiteDatabase) database);
            return t_2.a;
        }

        DeleteAllAction() {
            super(1);
        }
    }

    static final class FindByTextIdAction extends e_2 implements l_2 {
        final String textId;

        final f_2<Incident> result;

        final IncidentRepository repository;

        public void execute(SQLiteDatabase $this$use) {
            d_2.f($this$use, "$this$use");
            // The placeholder name inside the braces must stay equal to the key paired with the
            // value below.
            x4.b_2.i(
                    $this$use,
                    "incidents",
                    "_id", "text_id", "title", "category", "published", "description",
                    "lat", "lng", "address", "data1"
            ).e("(text_id = {textId})", p_2.a("textId", this.textId))
                    .c((l_2) (new FindByTextIdAction.ReadFirstIncident(this.result, this.repository)));

        }

        public Object h(Object database) {
            this.execute((SQLiteDatabase) database);
            return t_2.a;
        }

        FindByTextIdAction(String textId, f_2<Incident> result, IncidentRepository repository) {
            super(1);
            this.textId = textId;
            this.result = result;
            this.repository = repository;
        }

        static final class ReadFirstIncident extends e_2 implements l_2 {
            final f_2<Incident> result;

            final IncidentRepository repository;

            public void readFirst(Cursor $this$exec) {
                d_2.f($this$exec, "$this$exec");
                // Only the first matching row is read. Further rows with the same text_id are
                // ignored.
                if ($this$exec.moveToNext()) {
                    this.result.g = this.repository.toIncident($this$exec);
                }

            }

            public Object h(Object cursor) {
                this.readFirst((Cursor) cursor);
                return t_2.a;
            }

            ReadFirstIncident(f_2<Incident> result, IncidentRepository repository) {
                super(1);
                this.result = result;
                this.repository = repository;
            }
        }
    }

    static final class ReadAllIncidents extends e_2 implements l_2 {
        final ArrayList<Incident> incidents;

        final IncidentRepository repository;

        public void readAll(Cursor $this$exec) {
            d_2.f($this$exec, "$this$exec");
            // The cursor starts before its first row, so this loop reads every row, the first
            // included. An empty cursor adds nothing.
            while($this$exec.moveToNext()) {
                Incident move = this.repository.toIncident($this$exec);
                this.incidents.add(move);
            }

        }

        public Object h(Object cursor) {
            this.readAll((Cursor) cursor);
            return t_2.a;
        }

        ReadAllIncidents(ArrayList<Incident> incidents, IncidentRepository repository) {
            super(1);
            this.incidents = incidents;
            this.repository = repository;
        }
    }

    static final class CountAction extends e_2 implements l_2 {
        public static final IncidentRepository.CountAction INSTANCE = new IncidentRepository.CountAction();

        public final int invoke(SQLiteDatabase $this$use) {
            d_2.f($this$use, "$this$use");

            return ((Number) x4.b_2.h($this$use, "incidents")
                    .c((l_2) (IncidentRepository.CountAction.ReadCount.INSTANCE))).intValue();
        }

        public Object h(Object database) {
            return this.invoke((SQLiteDatabase) database);
        }

        CountAction() {
            super(1);
        }

        static final class ReadCount extends e_2 implements l_2 {
            public static final ReadCount INSTANCE = new ReadCount();

            public final int invoke(Cursor $this$exec) {
                d_2.f($this$exec, "$this$exec");

                // On an empty cursor moveToLast fails, and getCount still returns 0.
                $this$exec.moveToLast();
                return $this$exec.getCount();
            }

            public Object h(Object cursor) {
                return this.invoke((Cursor) cursor);
            }

            ReadCount() {
                super(1);
            }
        }
    }
}
