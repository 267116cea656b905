/*
 * Reads TrafficCamera records from the camera table of the database reached through
 * CameraDatabase. The constructor makes sure the database exists, asks SQLite through
 * UpgradeAction whether it needs upgrading to DATABASE_VERSION, then, if the instance's upgraded
 * flag is set, calls copyFromRaw and clears the flag. Each query hands a Kotlin Function1 to
 * CameraDatabase.use, which passes in a SQLiteDatabase. QueryByIdAction and the local
 * ListAllAction build an anko select over the five camera columns. ReadFirstAction and
 * CollectAllAction then map cursor rows through readCameraRow into a holder or list that the
 * calling method returns once use finishes.
 */
package app.camera;

import org.jetbrains.anko.db.DatabaseKt;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.TuplesKt;
import kotlin.Unit;

import app.database.CameraDatabase;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.model.webdata.TrafficCamera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraRepository {
    public static final Companion Companion = new Companion();
    private static final String TAG = CameraRepository.class.getSimpleName();

    private final Context context;

    public CameraRepository(final Context ctx) {
        this.context = ctx;
        // The steps run in order: ensureDatabase before getInstance, and the upgrade check before
        // the flag is read. An IOException at any step leaves the repository built over whatever
        // database state exists.
        try {
            final CameraDatabase.CameraDatabaseCompanion companion = CameraDatabase.companion;
            companion.ensureDatabase(ctx);
            final CameraDatabase database = companion.getInstance(ctx);
            // The boolean from needUpgrade is discarded; only the upgraded flag read next decides
            // whether to copy.
            database.use(UpgradeAction.INSTANCE);
            if (database.getUpgraded()) {
                companion.copyFromRaw(ctx);
                // Clearing the flag after the copy keeps the next check on this instance from
                // copying again.
                database.setUpgraded(false);
            }
        } catch (IOException e) {
            // Errors while preparing the database are ignored.
        }
    }

    public CameraRepository() {
        this(App.companion.getInstance());
    }

    /**
     * Column indexes are looked up by name for every row, so the select's column order does not
     * matter, but all five columns must be in the query.
     */
    private TrafficCamera readCameraRow(Cursor cursor) {
        final int idIdx = cursor.getColumnIndex("camera_id");
        final int latIdx = cursor.getColumnIndex("latitude");
        final int lngIdx = cursor.getColumnIndex("longitude");
        final int labelIdx = cursor.getColumnIndex("label");
        final int countyIdx = cursor.getColumnIndex("county");
        final String id = cursor.getString(idIdx);
        final double lat = cursor.getDouble(latIdx);
        final double lng = cursor.getDouble(lngIdx);
        final String label = cursor.getString(labelIdx);
        final String county = cursor.getString(countyIdx);
        return new TrafficCamera(id,
                                 lat,
                                 lng,
                                 label,
                                 county);
    }

    /**
     * Returns null when no row matches, because the ObjectRef starts empty and ReadFirstAction
     * fills it only when the cursor has a row. If the id matches several rows, only the first is
     * used.
     */
    public final TrafficCamera findCameraById(String cameraId) {
        final ObjectRef<TrafficCamera> result = new ObjectRef<>();
        // The result is read right after use returns, so the action must have run by then.
        CameraDatabase.companion.getInstance(this.context).use(new QueryByIdAction(cameraId, result, this));
        return result.element;
    }

    /**
     * Returns every row of the camera table in the order the cursor yields them, or an empty list
     * for an empty table.
     */
    public final List<TrafficCamera> getAllCameras() {
        CameraDatabase db = CameraDatabase.companion.getInstance(context);
        ArrayList<TrafficCamera> result = new ArrayList<>();
        // This local Function1 captures result, so CollectAllAction appends to the same list this
        // method returns.
        class ListAllAction extends Lambda implements Function1 {
            ListAllAction() {
                super(1);
            }

            public final void listAll(SQLiteDatabase db) {
                DatabaseKt.select(db, "camera", "camera_id", "latitude", "longitude", "label", "county")
                        .exec(new CollectAllAction(CameraRepository.this, result));
            }

            @Override
            public Object invoke(Object o) {
                listAll((SQLiteDatabase) o);
                return Unit.INSTANCE;
            }
        }
        db.use(new ListAllAction());
        return result;
    }

    /**
     * Static entry the action classes use to map the cursor's current row.
     */
    public static final TrafficCamera readCamera(CameraRepository repository, Cursor cursor) {
        return repository.readCameraRow(cursor);
    }

    /**
     * Given the SQLiteDatabase, selects rows whose camera_id equals the captured id and passes the
     * cursor to ReadFirstAction.
     */
    static final class QueryByIdAction extends Lambda implements Function1 {
        QueryByIdAction(String cameraId, ObjectRef<TrafficCamera> result, CameraRepository repository) {
            super(1);
            this.cameraId = cameraId;
            this.result = result;
            this.repository = repository;
        }

        public final void query(SQLiteDatabase db) {
            // The {cameraId} placeholder is filled from the named pair built by TuplesKt.to.
            DatabaseKt.select(db, "camera", "camera_id", "latitude", "longitude", "label", "county")
                    .whereArgs("(camera_id = {cameraId})", TuplesKt.to("cameraId", this.cameraId))
                    .exec(new ReadFirstAction(this.result, this.repository));
        }

        public static final class ReadFirstAction extends Lambda implements Function1 {
            ReadFirstAction(ObjectRef<TrafficCamera> result, CameraRepository repository) {
                super(1);
                this.result = result;
                this.repository = repository;
            }

            public final void readFirst(Cursor cursor) {
                // From the cursor's start position, moveToNext lands on the first row; an empty
                // cursor leaves the result unset.
                if (cursor.moveToNext()) {
                    TrafficCamera camera = CameraRepository.readCamera(this.repository, cursor);
                    this.result.element = camera;
                }
            }

            @Override
            public Object invoke(Object o) {
                readFirst((Cursor) o);
                return Unit.INSTANCE;
            }

            private final ObjectRef<TrafficCamera> result;
            private final CameraRepository repository;
        }

        /**
         * Function1 entry point: casts the argument to the expected type and returns Unit, as
         * Kotlin callers require.
         */
        @Override
        public Object invoke(Object o) {
            query((SQLiteDatabase) o);
            return Unit.INSTANCE;
        }

        private final String cameraId;
        private final ObjectRef<TrafficCamera> result;
        private final CameraRepository repository;
    }

    /**
     * Appends every row the cursor yields to the shared list; an empty cursor leaves the list
     * unchanged.
     */
    static final class CollectAllAction extends Lambda implements Function1 {
        CollectAllAction(CameraRepository repository, ArrayList<TrafficCamera> list) {
            super(1);
            this.repository = repository;
            this.list = list;
        }

        public final void collectAll(Cursor cursor) {
            while (cursor.moveToNext()) {
                TrafficCamera camera = CameraRepository.readCamera(this.repository, cursor);
                this.list.add(camera);
            }
        }

        @Override
        public Object invoke(Object o) {
            collectAll((Cursor) o);
            return Unit.INSTANCE;
        }

        private final ArrayList<TrafficCamera> list;
        private final CameraRepository repository;
    }

    /**
     * Holds no state, so one shared INSTANCE serves every constructor call.
     */
    static final class UpgradeAction extends Lambda implements Function1 {
        public static final UpgradeAction INSTANCE = new UpgradeAction();

        UpgradeAction() {
            super(1);
        }

        public final void upgrade(SQLiteDatabase db) {
            db.needUpgrade(CameraDatabase.DATABASE_VERSION);
        }

        @Override
        public Object invoke(Object o) {
            upgrade((SQLiteDatabase) o);
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {}

    }

}
