/*
 * Owns a cached traffic-image table in traffic_image.db and hands out one shared helper built on
 * the application context. getInstance keeps the helper behind a weak reference and rebuilds it
 * once the old one has been collected. The table is created if missing and is dropped and
 * recreated on any version change, so cached images do not survive an upgrade.
 */
package app.database;

import org.jetbrains.anko.db.DatabaseKt;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

import kotlin.TuplesKt;

import org.jetbrains.anko.db.SqlTypesKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;

public final class TrafficImageDatabase extends ManagedSQLiteOpenHelper {
  /**
   * A bare file name, so the helper resolves it against the default database directory rather than
   * the explicit dataDir path that the other two helpers build.
   */
  private static final String databaseName = "traffic_image.db";
  /**
   * Raising this drops and recreates image_table on the next open.
   */
  private static final int databaseVersion = 3;
  private static WeakReference<TrafficImageDatabase> instanceRef;
  public static final TrafficImageDatabaseCompanion companion = new TrafficImageDatabaseCompanion();
  private final static String tag = TrafficImageDatabase.class.getSimpleName();

  public TrafficImageDatabase(Context context) {
    super(context, databaseName, null, databaseVersion);
    Intrinsics.checkNotNullParameter(context, "ctx");
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    if (database != null) {
      // image_id has no key or uniqueness constraint, so inserting the same image twice creates
      // duplicate rows.
      var imageIdColumn = TuplesKt.to("image_id", SqlTypesKt.getINTEGER());
      var cameraIdColumn = TuplesKt.to("camera_id", SqlTypesKt.getTEXT());
      // Unlike in the incidents table, coordinates here are REAL.
      var latitudeColumn = TuplesKt.to("latitude", SqlTypesKt.getREAL());
      var longitudeColumn = TuplesKt.to("longitude", SqlTypesKt.getREAL());
      var imageUrlColumn = TuplesKt.to("image_url", SqlTypesKt.getTEXT());
      var createDateColumn = TuplesKt.to("create_date", SqlTypesKt.getTEXT());
      var imageStreamColumn = TuplesKt.to("image_stream", SqlTypesKt.getTEXT());
      // The true flag adds IF NOT EXISTS; a null database skips creation entirely.
      DatabaseKt.createTable(database, "image_table", true, imageIdColumn, cameraIdColumn,
          latitudeColumn, longitudeColumn, imageUrlColumn, createDateColumn, imageStreamColumn);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    if (database != null) {
      DatabaseKt.dropTable(database, "image_table", true);
    }
    this.onCreate(database);
  }


  public static final WeakReference getInstanceRef() {
    return instanceRef;
  }

  public static final void setInstanceRef(WeakReference instanceRef) {
    TrafficImageDatabase.instanceRef = instanceRef;
  }

  public static final class TrafficImageDatabaseCompanion {
    private TrafficImageDatabaseCompanion() {}

    /**
     * Synchronized, and both creation paths use the application context, so the shared helper does
     * not hold an activity.
     */
    public synchronized TrafficImageDatabase getInstance(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Held strongly until it is returned, so the weak reference cannot be cleared in between.
      TrafficImageDatabase held = null;
      if (instanceRef == null) {
        final var applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        held = new TrafficImageDatabase(applicationContext);
        WeakReference ref = new WeakReference<>(held);
        setInstanceRef(ref);
      } else {
        Intrinsics.checkNotNull(instanceRef);
        // Null here means the earlier helper has been collected.
        held = instanceRef.get();
        if (held == null) {
          final var applicationContext = context.getApplicationContext();
          Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
          held = new TrafficImageDatabase(applicationContext);
          WeakReference ref = new WeakReference<>(held);
          setInstanceRef(ref);
        }
      }
      Intrinsics.checkNotNull(instanceRef);
      Intrinsics.checkNotNull(held);
      return held;
    }
  }
}
