/*
 * Builds the default detector and attaches the listener before returning it, so callers receive it
 * ready to use.
 */
package gesture;

import android.content.Context;

public final class GestureDetectorFactory {

  public static GestureDetector create(Context context, GestureListener listener) {
    GestureDetector gestureDetector = new DefaultGestureDetector(context);
    gestureDetector.setListener(listener);
    return gestureDetector;
  }
}
