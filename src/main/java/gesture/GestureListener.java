/*
 * Callbacks for the scale, drag and fling gestures a detector reports.
 */
package gesture;

public interface GestureListener {

  void onScale(float scaleFactor, float focusX, float focusY);

  void onDrag(float dx, float dy);

  void onFling(float startX, float startY, float velocityX, float velocityY);
}
