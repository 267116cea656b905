/*
 * Turns a stream of touch events into drag and fling callbacks on a GestureListener. A drag starts
 * only once movement reaches the system touch slop. After that, each move reports its delta and
 * feeds the velocity tracker, and on release a fast enough velocity becomes a fling. Subclasses
 * supply the coordinates through getActiveX and getActiveY.
 */
package gesture;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.sqrt;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import logging.Logger;

public abstract class BaseGestureDetector implements GestureDetector {

  private static final String TAG = "CupcakeGestureDetector";

  final float touchSlop;
  final float minFlingVelocity;
  float lastX;
  float lastY;
  /**
   * Must be set through setListener before any move or up events arrive, since it is called
   * without a null check.
   */
  protected GestureListener listener;
  private VelocityTracker velocityTracker;
  private boolean inProgress;

  public BaseGestureDetector(Context context) {
    final ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        velocityTracker = VelocityTracker.obtain();
        if (velocityTracker != null) {
          velocityTracker.addMovement(event);
        } else {
          Logger.getInstance().log(TAG, "Velocity tracker is null");
        }
        lastX = getActiveX(event);
        lastY = getActiveY(event);
        // Until the slop is passed, lastX and lastY stay at the down point, so the distance is
        // measured from there; for example, dx 6 and dy 8 give 10, which starts a drag when the
        // slop is 10 or less.
        inProgress = false;
        break;
      case MotionEvent.ACTION_MOVE:
        final float x = getActiveX(event);
        final float y = getActiveY(event);
        final float dx = x - lastX;
        final float dy = y - lastY;
        if (!inProgress) {
          inProgress = sqrt((dx * dx) + (dy * dy)) >= touchSlop;
        }
        if (inProgress) {
          listener.onDrag(dx, dy);
          lastX = x;
          lastY = y;
          if (velocityTracker != null) {
            velocityTracker.addMovement(event);
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (inProgress) {
          if (velocityTracker != null) {
            lastX = getActiveX(event);
            lastY = getActiveY(event);

            // Compute velocity within the last 1000ms
            velocityTracker.addMovement(event);
            // Units of 1000 give the velocity in pixels per second, the same unit as
            // minFlingVelocity.
            velocityTracker.computeCurrentVelocity(1000);

            final float vX = velocityTracker.getXVelocity();
            final float vY = velocityTracker.getYVelocity();

            // If the velocity is at least minFlingVelocity, call listener
            if (max(abs(vX), abs(vY)) >= minFlingVelocity) {
              // Velocities are passed with their sign reversed, so a rightward swipe reports a
              // negative velocityX.
              listener.onFling(lastX, lastY, -vX, -vY);
            }
          }
        }

        // Recycle Velocity Tracker
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
    }
    // Returning true claims every event, so the view keeps receiving the rest of the gesture.
    return true;
  }

  @Override
  public boolean isInProgress() {
    return inProgress;
  }

  @Override
  public void setListener(GestureListener listener) {
    this.listener = listener;
  }

  float getActiveX(MotionEvent ev) {
    throw new NullPointerException();
  }

  float getActiveY(MotionEvent ev) {
    throw new NullPointerException();
  }

}
