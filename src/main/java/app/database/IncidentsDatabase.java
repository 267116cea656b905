/*
 * Owns a local incidents table in incidents.sqlite under the app's databases directory and hands
 * out one shared helper built on the application context. getInstance keeps the helper behind a
 * weak reference and builds a new one when none was stored or the old one has been collected.
 * onCreate creates the table if it does not exist. onUpgrade drops the table and calls onCreate
 * again, so a version bump discards every stored row.
 */
package app.database;

import org.jetbrains.anko.db.DatabaseKt;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.TuplesKt;

import org.jetbrains.anko.db.SqlTypesKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;

public final class IncidentsDatabase extends ManagedSQLiteOpenHelper {
    /**
     * Only weakly reachable, so the helper can be collected once no caller holds it; getInstance
     * then replaces it.
     */
    private static WeakReference<IncidentsDatabase> instanceRef;
    public static final IncidentsDatabaseCompanion companion = new IncidentsDatabaseCompanion();
    private final static String tag = IncidentsDatabase.class.getSimpleName();
    /**
     * Raising this makes onUpgrade drop and rebuild the incidents table on the next open.
     */
    private static final int databaseVersion = 1;

    public static final class IncidentsDatabaseCompanion {
        private IncidentsDatabaseCompanion() {}

        /**
         * Both branches build the helper from the application context, so the cached helper holds
         * no activity context. Synchronized so two threads racing on an empty or cleared reference
         * still get the same helper.
         */
        public synchronized IncidentsDatabase getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Held strongly until it is returned, so the weak reference cannot be cleared in between.
            IncidentsDatabase held = null;
            if (IncidentsDatabase.getInstanceRef() == null) {
                final var applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                held = new IncidentsDatabase(applicationContext);
                WeakReference ref = new WeakReference<IncidentsDatabase>(held);
                IncidentsDatabase.setInstanceRef(ref);
            } else {
                Intrinsics.checkNotNull(IncidentsDatabase.getInstanceRef());
                held = (IncidentsDatabase) IncidentsDatabase.getInstanceRef().get();
                if (held == null) {
                    final var applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                    held = new IncidentsDatabase(applicationContext);
                    WeakReference ref = new WeakReference<IncidentsDatabase>(held);
                    IncidentsDatabase.setInstanceRef(ref);
                }
            }
            Intrinsics.checkNotNull(IncidentsDatabase.getInstanceRef());
            Intrinsics.checkNotNull(held);
            return held;
        }
    }
    private static final String databaseName = "incidents.sqlite";

    public IncidentsDatabase(Context context) {
        super(context, context.getApplicationInfo().dataDir + "/databases" + File.separator + IncidentsDatabase.databaseName,
                null, IncidentsDatabase.databaseVersion);
        Intrinsics.checkNotNullParameter(context, "ctx");
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database != null) {
            // _id is the only key; text_id carries no uniqueness constraint, so several rows can
            // share one text_id.
            var idColumn = TuplesKt.to("_id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT()));
            var textIdColumn = TuplesKt.to("text_id", SqlTypesKt.getTEXT());
            var titleColumn = TuplesKt.to("title", SqlTypesKt.getTEXT());
            var categoryColumn = TuplesKt.to("category", SqlTypesKt.getTEXT());
            var publishedColumn = TuplesKt.to("published", SqlTypesKt.getTEXT());
            var descriptionColumn = TuplesKt.to("description", SqlTypesKt.getTEXT());
            // Coordinates are stored as TEXT rather than REAL, so comparisons on them are textual
            // unless cast.
            var latColumn = TuplesKt.to("lat", SqlTypesKt.getTEXT());
            var lngColumn = TuplesKt.to("lng", SqlTypesKt.getTEXT());
            final var addressColumn = TuplesKt.to("address", SqlTypesKt.getTEXT());
            var data1Column = TuplesKt.to("data1", SqlTypesKt.getTEXT());

            // The true flag adds IF NOT EXISTS, so calling onCreate on an existing table does
            // nothing.
            DatabaseKt.createTable(database, "incidents", true, idColumn,
                    textIdColumn, titleColumn, categoryColumn, publishedColumn, descriptionColumn, latColumn, lngColumn, addressColumn, data1Column);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database != null) {
        // Drops the table whatever the old and new versions are, so every upgrade clears all
        // incidents.
        DatabaseKt.dropTable(database, "incidents", true);
    }
        this.onCreate(database);
    }

    public static final WeakReference getInstanceRef() {
        return instanceRef;
    }

    public static final void setInstanceRef(WeakReference instanceRef) {
        IncidentsDatabase.instanceRef = instanceRef;
    }

}
