package app.database;

import org.jetbrains.anko.db.DatabaseKt;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

import kotlin.TuplesKt;

import org.jetbrains.anko.db.SqlTypesKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;

/**
 * Image records live in image_table, which is dropped and rebuilt on any version change.
 */
public final class TrafficImageDatabase extends ManagedSQLiteOpenHelper {
  private static final String databaseName = "traffic_image.db";
  private static final int databaseVersion = 3;
  private static WeakReference<TrafficImageDatabase> instanceRef;
  public static final TrafficImageDatabaseCompanion companion = new TrafficImageDatabaseCompanion();
  private final static String tag = TrafficImageDatabase.class.getSimpleName();

  public TrafficImageDatabase(Context context) {
    // Plain file name here, whereas the other two databases pass an absolute path.
    super(context, databaseName, null, databaseVersion);
    Intrinsics.checkNotNullParameter(context, "ctx");
  }

  /**
   * Null database is ignored, so onUpgrade can call this unconditionally.
   */
  @Override
  public void onCreate(SQLiteDatabase database) {
    if (database != null) {
      SQLiteDatabase creator = database;
      String idColumn = "image_id";
      var pair1 = TuplesKt.to(idColumn, SqlTypesKt.getINTEGER());
      var pair2 = TuplesKt.to("camera_id", SqlTypesKt.getTEXT());
      // Latitude and longitude share a type that differs from the text-like columns.
      var pair3 = TuplesKt.to("latitude", SqlTypesKt.getREAL());
      var pair4 = TuplesKt.to("longitude", SqlTypesKt.getREAL());
      var pair5 = TuplesKt.to("image_url", SqlTypesKt.getTEXT());
      var pair9 = TuplesKt.to("create_date", SqlTypesKt.getTEXT());
      var pair7 = TuplesKt.to("image_stream", SqlTypesKt.getTEXT());
      DatabaseKt.createTable(creator, "image_table", true, pair1, pair2,
          pair3, pair4, pair5, pair9, pair7);
    }
  }

  /**
   * Drops image_table and recreates it, so every upgrade discards all stored rows.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    if (database != null) {
      SQLiteDatabase creator = database;
      DatabaseKt.dropTable(creator, "image_table", true);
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
     * Uses the application context so the cached instance does not keep an activity alive; rebuilt
     * when the weak reference is unset or cleared.
     */
    public synchronized TrafficImageDatabase getInstance(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      WeakReference it;
      // Held strongly until it is returned, so the weak reference cannot be cleared in between.
      TrafficImageDatabase held = null;
      if (instanceRef == null) {
        final var applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        final var reference = new TrafficImageDatabase(applicationContext);
        held = reference;
        it = new WeakReference<>(reference);
        setInstanceRef(it);
      } else {
        Intrinsics.checkNotNull(instanceRef);
        held = (TrafficImageDatabase) instanceRef.get();
        if (held == null) {
          final var applicationContext = context.getApplicationContext();
          Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
          var value = new TrafficImageDatabase(applicationContext);
          held = value;
          WeakReference it1 = new WeakReference<>(value);
          setInstanceRef(it1);
        }
      }
      final var traficTemp = instanceRef;
      Intrinsics.checkNotNull(traficTemp);
      final var trafficImageDatabase = held;
      Intrinsics.checkNotNull(trafficImageDatabase);
      return trafficImageDatabase;
    }
  }
}
