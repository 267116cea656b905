/*
 * Contract for feeding in touch events and querying gesture state.
 */
package gesture;

import android.view.MotionEvent;

public interface GestureDetector {

  boolean onTouchEvent(MotionEvent ev);

  boolean isTracking();

  boolean isInProgress();

  void setListener(GestureListener listener);
}
