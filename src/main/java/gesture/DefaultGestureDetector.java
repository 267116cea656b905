/*
 * Combines pinch scaling with the drag and fling handling of its superclass. Every touch event
 * goes first to a platform ScaleGestureDetector and then to the superclass. Each valid scale step
 * reaches the shared listener with its factor and focus point. isTracking reports whether a pinch
 * is running, so listeners can ignore drags during one.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling, through the platform ScaleGestureDetector, to the drag and fling of
 * MultiPointerGestureDetector.
 */
public class DefaultGestureDetector extends MultiPointerGestureDetector {

  private final ScaleGestureDetector scaleDetector;

  public DefaultGestureDetector(Context context) {
    super(context);
    ScaleGestureDetector.OnScaleGestureListener scaleListener =
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            final float scaleFactor = detector.getScaleFactor();
            // A zero span can give NaN or infinity; such a step is skipped.
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
              return false;
            }
            // The factor is relative to the previous step. For example, fingers moving from 200 to
            // 220 pixels apart give 1.1, and the focus is the midpoint between the pointers.
            listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Consumed, so the next factor is measured from this event's span.
            return true;
          }
        };
    scaleDetector = new ScaleGestureDetector(context, scaleListener);
  }

  /**
   * True while a pinch is in progress.
   */
  @Override
  public boolean isTracking() {
    return scaleDetector.isInProgress();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The scale detector sees every event first; dragging and flinging still run.
    scaleDetector.onTouchEvent(event);
    // The result is the superclass's, whatever the scale detector did with the event.
    return super.onTouchEvent(event);
  }
}
