/*
 * Extends the base detector to follow one chosen pointer during multi-touch. Each event first
 * updates the active pointer id and its index. It then passes the event to the base class, which
 * reads coordinates through getActiveX and getActiveY.
 */
package gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import util.PointerUtils;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public abstract class MultiPointerGestureDetector extends BaseGestureDetector {

  private int activePointerId = MotionEvent.INVALID_POINTER_ID;
  private int activePointerIndex = 0;

  public MultiPointerGestureDetector(Context context) {
    super(context);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        activePointerId = event.getPointerId(0);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // When the tracked finger lifts, the other of the first two pointers takes over and lastX
        // and lastY move to it, so the next drag delta does not jump.
        final int pointerIndex = PointerUtils.getActionIndex(event.getAction());
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          activePointerId = event.getPointerId(newPointerIndex);
          lastX = event.getX(newPointerIndex);
          lastY = event.getY(newPointerIndex);
        }
        break;
    }
    // With no active id, the pointer with id 0 is looked up; findPointerIndex gives -1 for an
    // absent id, which makes getX(index) throw and fall back to getX().
    activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
    return super.onTouchEvent(event);
  }

  @Override
  float getActiveX(MotionEvent ev) {
    try {
      return ev.getX(activePointerIndex);
    } catch (Exception e) {
      return ev.getX();
    }
  }

  @Override
  float getActiveY(MotionEvent ev) {
    try {
      return ev.getY(activePointerIndex);
    } catch (Exception e) {
      return ev.getY();
    }
  }

}
