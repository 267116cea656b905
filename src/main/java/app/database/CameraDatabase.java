/*
 * Keeps a prebuilt camera SQLite database, bundled as a raw resource, in the app's databases
 * directory and serves one shared helper for it. ensureDatabase probes the file with exists and,
 * when the file cannot be opened, copies the resource into place through copyFromRaw. The copy has
 * to happen before the helper first opens the file, because the helper would otherwise create an
 * empty database and its onCreate adds nothing. getInstance caches the helper behind a weak
 * reference, and onUpgrade only records that the stored version was older.
 */
package app.database;

import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import kotlin.jvm.internal.Intrinsics;

import com.mivalix.trafmon.singapore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import kotlin.io.CloseableKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;

/**
 * Helper for the camera database that ships as a raw resource.
 */
public final class CameraDatabase extends ManagedSQLiteOpenHelper {
  public static final class CameraDatabaseCompanion {
    private CameraDatabaseCompanion() {}

    /**
     * Returns true only when the file opens read-write; a missing or unreadable file makes
     * openDatabase throw SQLiteException, which maps to false.
     */
    public boolean exists(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      File file = context.getDatabasePath(CameraDatabase.DATABASE_NAME);
      SQLiteDatabase database;
      try {
        // Opens read-write; the handle is closed straight away because this only probes.
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
      } catch (SQLiteException e) {
        return false;
      }
      if (database != null) {
        database.close();
        return true;
      }
      return false;
    }

    /**
     * Overwrites the database file with the bundled resource, creating the databases directory
     * first when the file is absent.
     */
    public void copyFromRaw(Context context) throws IOException {
      Intrinsics.checkNotNullParameter(context, "context");
      File thePath = context.getDatabasePath(CameraDatabase.DATABASE_NAME);

      if (!thePath.exists()) {
        String pathStr = context.getApplicationInfo().dataDir + "/databases";
        File file = new File(pathStr);
        file.mkdirs();
      }

      InputStream stream = context.getResources().openRawResource(R.raw.camera);
      Intrinsics.checkNotNullExpressionValue(stream, "context.resources.openRawResource(R.raw.camera)");
      try {
        Intrinsics.checkNotNullExpressionValue(thePath, "thePath");
        // Copy the bundled database into place
        try (FileOutputStream output = new FileOutputStream(thePath)) {
          ByteStreamsKt.copyTo(stream, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
        }
      } catch (Throwable e) {
        // Close the input while keeping the original failure
        try {
          throw e;
        } finally {
          // closeFinally closes the stream and attaches any close failure to e as a suppressed
          // exception, so the copy error stays the one rethrown.
          CloseableKt.closeFinally(stream, e);
        }
      }
      // Reached only after a successful copy; with a null cause, a failure while closing
      // propagates.
      CloseableKt.closeFinally(stream, null);
    }

    /**
     * Copies only when the probe fails, so an existing file that opens is kept as it is.
     */
    public void ensureDatabase(Context context) throws IOException {
      Intrinsics.checkNotNullParameter(context, "context");
      boolean found = exists(context);
      if (!found) {
        copyFromRaw(context);
      }
    }

    /**
     * Synchronized so concurrent callers share one helper; unlike the other two helpers, it keeps
     * the passed context rather than the application context.
     */
    public synchronized CameraDatabase getInstance(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Held strongly until it is returned, so the weak reference cannot be cleared in between.
      CameraDatabase held = CameraDatabase.instanceRef == null ? null : CameraDatabase.instanceRef.get();
      if (CameraDatabase.instanceRef == null ||
              held == null) {
        held = new CameraDatabase(context);
        instanceRef = new WeakReference<>(held);
      }
      Intrinsics.checkNotNull(CameraDatabase.instanceRef);
      Intrinsics.checkNotNull(held);
      return held;
    }
  }
  public static final CameraDatabaseCompanion companion = new CameraDatabaseCompanion();

  public static final int DATABASE_VERSION = 4;

  /**
   * Set by onUpgrade; for a stored version 3 opened with DATABASE_VERSION 4, it becomes true.
   */
  private boolean upgraded;

  private static final String DATABASE_NAME = "camera.sqlite";

  private static final String tag = CameraDatabase.class.getSimpleName();
  private static WeakReference<CameraDatabase> instanceRef;

  public CameraDatabase(Context context) {
    super(context,
        context.getApplicationInfo().dataDir + "/databases"
            + File.separator + DATABASE_NAME,
        null, DATABASE_VERSION);
    Intrinsics.checkNotNullParameter(context, "context");
  }

  /**
   * Adds no tables, so a file created here instead of being copied stays empty.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    this.upgraded = newVersion > oldVersion;
  }

  public final boolean getUpgraded() {
    return this.upgraded;
  }

  public final void setUpgraded(boolean upgraded) {
    this.upgraded = upgraded;
  }

  public static final WeakReference getInstanceRef() {
    return CameraDatabase.instanceRef;
  }

  public static final void setInstanceRef(WeakReference instanceRef) {
    CameraDatabase.instanceRef = instanceRef;
  }
}
