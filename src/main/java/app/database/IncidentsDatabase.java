package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import b4.Intrinsics;

import java.io.File;
import java.lang.ref.WeakReference;

import r3.p_2;

import x4.i_2;

/**
 * Incident records in a single table, rebuilt from scratch when the version changes.
 */
public final class IncidentsDatabase extends x4.c_2 {
    private static WeakReference<IncidentsDatabase> instanceRef;
    public static final IncidentsDatabaseCompanion companion = new IncidentsDatabaseCompanion();
    private final static String tag = IncidentsDatabase.class.getSimpleName();
    /**
     * Raising this drops every stored incident through onUpgrade.
     */
    private static final int databaseVersion = 1;

    public static final class IncidentsDatabaseCompanion {
        private IncidentsDatabaseCompanion() {}

        /**
         * Application context keeps the cached instance from holding an activity; a new instance
         * replaces one the weak reference has lost.
         */
        public synchronized IncidentsDatabase getInstance(Context context) {
            Intrinsics.f(context, "context");
            if (IncidentsDatabase.getInstanceRef() == null) {
                final var applicationContext = context.getApplicationContext();
                Intrinsics.e(applicationContext, "context.applicationContext");
                final var reference = new IncidentsDatabase(applicationContext);
                WeakReference it = new WeakReference<IncidentsDatabase>(reference);
                IncidentsDatabase.setInstanceRef(it);
            } else {
                Intrinsics.c(IncidentsDatabase.getInstanceRef());
                if (IncidentsDatabase.getInstanceRef().get() == null) {
                    final var applicationContext = context.getApplicationContext();
                    Intrinsics.e(applicationContext, "context.applicationContext");
                    var value = new IncidentsDatabase(applicationContext);
                    WeakReference it = new WeakReference<IncidentsDatabase>(value);
                    IncidentsDatabase.setInstanceRef(it);
                }
            }
            final var incidentsTemp = IncidentsDatabase.getInstanceRef();
            Intrinsics.c(incidentsTemp);
            final var incidentsDatabase = (IncidentsDatabase)incidentsTemp.get();
            Intrinsics.c(incidentsDatabase);
            return incidentsDatabase;
        }
    }
    private static final String databaseName = "incidents.sqlite";

    public IncidentsDatabase(Context context) {
        // Absolute path under dataDir/databases, the same directory the camera database uses.
        super(context, context.getApplicationInfo().dataDir + "/databases" + File.separator + IncidentsDatabase.databaseName,
                (SQLiteDatabase.CursorFactory)null, IncidentsDatabase.databaseVersion);
        Intrinsics.f(context, "ctx");
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database != null) {
            SQLiteDatabase creator = database;
            String idColumn = "_id";
            // Only _id chains extra column modifiers onto its type; every other column uses one
            // plain type.
            var pair1 = p_2.a(idColumn, i_2.b().a(i_2.c()).a(i_2.a()));
            var pair2 = p_2.a("text_id", i_2.e());
            var pair3 = p_2.a("title", i_2.e());
            var pair4 = p_2.a("category", i_2.e());
            var pair5 = p_2.a("published", i_2.e());
            var pair9 = p_2.a("description", i_2.e());
            // Coordinates use the same type as the text columns here, unlike image_table's
            // latitude and longitude.
            var pair7 = p_2.a("lat", i_2.e());
            var pair8 = p_2.a("lng", i_2.e());
            final var pair10 = p_2.a("address", i_2.e());
            var pair0 = p_2.a("data1", i_2.e());

            x4.b_2.c(creator, "incidents", true, pair1,
                    pair2, pair3, pair4, pair5, pair9, pair7, pair8, pair10, pair0);
        }
    }

    /**
     * Drops the incidents table and recreates it, so upgrading loses all rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database != null) {
        SQLiteDatabase drop = database;
        x4.b_2.f(drop, "incidents", true);
    }
        // Runs even when database is null; onCreate ignores a null database.
        this.onCreate(database);
    }

    public static final WeakReference getInstanceRef() {
        return instanceRef;
    }

    public static final void setInstanceRef(WeakReference instanceRef) {
        IncidentsDatabase.instanceRef = instanceRef;
    }

}
