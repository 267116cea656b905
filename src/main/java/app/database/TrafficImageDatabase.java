package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import b4.Intrinsics;

import java.lang.ref.WeakReference;

import r3.p_2;

import x4.i_2;

/**
 * Image records live in image_table, which is dropped and rebuilt on any version change.
 */
public final class TrafficImageDatabase extends x4.c_2 {
  private static final String databaseName = "traffic_image.db";
  private static final int databaseVersion = 3;
  private static WeakReference<TrafficImageDatabase> instanceRef;
  public static final TrafficImageDatabaseCompanion companion = new TrafficImageDatabaseCompanion();
  private final static String tag = TrafficImageDatabase.class.getSimpleName();

  public TrafficImageDatabase(Context context) {
    // Plain file name here, whereas the other two databases pass an absolute path.
    super(context, databaseName, null, databaseVersion);
    Intrinsics.f(context, "ctx");
  }

  /**
   * Null database is ignored, so onUpgrade can call this unconditionally.
   */
  @Override
  public void onCreate(SQLiteDatabase database) {
    if (database != null) {
      SQLiteDatabase creator = database;
      String idColumn = "image_id";
      var pair1 = p_2.a(idColumn, i_2.b());
      var pair2 = p_2.a("camera_id", i_2.e());
      // Latitude and longitude share a type that differs from the text-like columns.
      var pair3 = p_2.a("latitude", i_2.d());
      var pair4 = p_2.a("longitude", i_2.d());
      var pair5 = p_2.a("image_url", i_2.e());
      var pair9 = p_2.a("create_date", i_2.e());
      var pair7 = p_2.a("image_stream", i_2.e());
      x4.b_2.c(creator, "image_table", true, pair1, pair2,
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
      x4.b_2.f(creator, "image_table", true);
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
      Intrinsics.f(context, "context");
      WeakReference it;
      if (instanceRef == null) {
        final var applicationContext = context.getApplicationContext();
        Intrinsics.e(applicationContext, "context.applicationContext");
        final var reference = new TrafficImageDatabase(applicationContext);
        it = new WeakReference<>(reference);
        setInstanceRef(it);
      } else {
        Intrinsics.c(instanceRef);
        if (instanceRef.get() == null) {
          final var applicationContext = context.getApplicationContext();
          Intrinsics.e(applicationContext, "context.applicationContext");
          var value = new TrafficImageDatabase(applicationContext);
          WeakReference it1 = new WeakReference<>(value);
          setInstanceRef(it1);
        }
      }
      final var traficTemp = instanceRef;
      Intrinsics.c(traficTemp);
      final var trafficImageDatabase = (TrafficImageDatabase)traficTemp.get();
      Intrinsics.c(trafficImageDatabase);
      return trafficImageDatabase;
    }
  }
}
