/*
 * Drives the zoomable image. render switches the view to matrix scaling and recomputes the fit.
 * Touches pass through a gesture detector that calls back onScale, onDrag and onFling; each of
 * these changes userMatrix and then calls applyMatrix. The drawn matrix is always baseMatrix
 * followed by userMatrix, and keepInBounds corrects userMatrix before every draw. Flings run on an
 * OverScroller that flingStep advances once per animation frame, and a new touch stops them. The
 * touch listener is attached only in render, so gestures work only after render has run once.
 */
package render;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import gesture.GestureDetector;
import gesture.GestureDetectorFactory;
import gesture.GestureListener;

/**
 * Pinch-zoom, drag and fling for the image of an ImageView. The image is drawn through the view's
 * image matrix (ScaleType.MATRIX): a base matrix fits it centred in the view, as fitCenter would,
 * and the user's zoom and pan are applied on top. The image never shrinks below the fitted size,
 * never zooms past MAX_SCALE, and is kept from leaving gaps at the view's edges.
 */
public class ImageRenderer implements GestureListener, View.OnTouchListener {

    /**
     * These bound the scale of userMatrix relative to the fitted size: 1 is the fitted image and 4
     * is four times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 4.0f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;

    /** Fits the drawable into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan, in view content coordinates. */
    private final Matrix userMatrix = new Matrix();
    /**
     * drawMatrix, matrixValues and displayRect are reused instead of allocated on each frame. Each
     * getter overwrites them, so their contents hold only until the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF displayRect = new RectF();

    /**
     * These hold the last scroller position applied, so each frame moves the image only by the
     * change since the previous frame.
     */
    private int flingX;
    private int flingY;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // The loop stops rescheduling once the scroller ends or a new touch has stopped it.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();
            // The scroller moves an offset into the image, so the image moves the other way.
            userMatrix.postTranslate(flingX - x, flingY - y);
            flingX = x;
            flingY = y;
            applyMatrix();
            // It posts itself for the next frame until the fling ends.
            imageView.postOnAnimation(this);
        }
    };

    public ImageRenderer(ImageView imageView) {
        this.imageView = imageView;
        this.scroller = new OverScroller(imageView.getContext());
        this.gestureDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        // The view may not be laid out yet when render first runs; the fit is redone once its
        // size is known or changes.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in width or height redoes the fit; a move at the same size does
                // not.
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    render();
                }
            }
        });
    }

    /**
     * Fits the current drawable to the view and applies the zoom and pan on top, kept within
     * bounds. Call it after the drawable changes; the zoom and pan are kept, so a refreshed image
     * of the same camera stays where the user left it.
     */
    public void render() {
        imageView.setOnTouchListener(this);
        // MATRIX makes the view draw through the matrix that applyMatrix sets.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        updateBaseMatrix();
        // The scale is clamped before applyMatrix, so keepInBounds works on the clamped size.
        clampScale();
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed and is handled as usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling, and keeps the parent from taking the gesture.
            scroller.forceFinished(true);
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        // Every touch on the image is consumed, so the view's own touch handling does not run.
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        final float current = getUserScale();
        // For example, at zoom 3.5 a pinch factor of 1.5 would give 5.25. That is capped at 4, so
        // the factor applied is 4 / 3.5, about 1.14.
        float target = current * scaleFactor;
        if (target > MAX_SCALE) {
            target = MAX_SCALE;
        } else if (target < MIN_SCALE) {
            target = MIN_SCALE;
        }
        final float factor = target / current;
        // The focus is shifted by the padding because userMatrix works in content coordinates,
        // which start inside the padding.
        userMatrix.postScale(factor, factor,
                focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
        applyMatrix();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While pinching, the focus point already moves the image.
        if (gestureDetector.isTracking()) {
            return;
        }
        userMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        final RectF rect = getDisplayRect();
        // There is no fling without a drawable of known size.
        if (rect == null) {
            return;
        }
        final int viewWidth = getContentWidth();
        final int viewHeight = getContentHeight();
        // The scroll position is the offset of the view's left/top edge into the image; the
        // velocities arrive negated, which matches that offset's direction.
        final int startOffsetX = Math.round(-rect.left);
        final int startOffsetY = Math.round(-rect.top);
        // This is how far the image can scroll on each axis; for example, an image 1500 wide in a
        // view 1000 wide gives 0 to 500.
        final int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
        final int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
        // An image that fits the view on both axes has nothing to scroll.
        if (maxX == 0 && maxY == 0) {
            return;
        }
        flingX = startOffsetX;
        flingY = startOffsetY;
        // The scroller keeps the offset within 0 to max, so the fling stops at the edges.
        scroller.fling(startOffsetX, startOffsetY, Math.round(velocityX), Math.round(velocityY),
                0, maxX, 0, maxY);
        // This starts the frame loop, and flingStep then reposts itself.
        imageView.postOnAnimation(flingStep);
    }

    private void updateBaseMatrix() {
        // The matrix is reset first, so while no size is known the base is identity and the image
        // is drawn unscaled at the origin.
        baseMatrix.reset();
        final Drawable drawable = imageView.getDrawable();
        final int viewWidth = getContentWidth();
        final int viewHeight = getContentHeight();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        final RectF source = new RectF(0, 0, drawableWidth, drawableHeight);
        final RectF target = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER scales uniformly to fit and then centres. For example, a 320x240 image in a
        // 1000x500 view scales by 500 / 240, about 2.08, to about 667x500, and is offset about 167
        // horizontally.
        baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Brings a zoom left outside MIN_SCALE..MAX_SCALE back inside, around the view's centre.
     */
    private void clampScale() {
        final float current = getUserScale();
        float target = current;
        if (current < MIN_SCALE) {
            target = MIN_SCALE;
        } else if (current > MAX_SCALE) {
            target = MAX_SCALE;
        }
        if (target != current) {
            final float factor = target / current;
            // Scaling about the centre keeps the middle of the view in place.
            userMatrix.postScale(factor, factor, getContentWidth() / 2f, getContentHeight() / 2f);
        }
    }

    private void applyMatrix() {
        // Bounds are fixed before every draw, so no gesture step leaves a gap on screen.
        keepInBounds();
        imageView.setImageMatrix(getDrawMatrix());
        imageView.invalidate();
    }

    /**
     * Centres the image on an axis where it is smaller than the view; on an axis where it is
     * larger, moves it so that no gap shows at either edge.
     */
    private void keepInBounds() {
        final RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        final int viewWidth = getContentWidth();
        final int viewHeight = getContentHeight();
        // Before layout there is no size to keep the image within.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        float dx = 0;
        // For example, a 600-wide image at left 100 in a 1000-wide view moves by 200 - 100 = 100,
        // to left 200. A 1500-wide image at left 50 moves by -50, so its left edge meets the
        // view's.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }

        float dy = 0;
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }

        if (dx != 0 || dy != 0) {
            userMatrix.postTranslate(dx, dy);
        }
    }

    private Matrix getDrawMatrix() {
        // Base first, then the user's matrix, so zoom and pan act on the fitted image in content
        // coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        return drawMatrix;
    }

    /**
     * Where the drawable lands in the view's content area, or null without a drawable of known
     * size.
     */
    private RectF getDisplayRect() {
        final Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private float getUserScale() {
        userMatrix.getValues(matrixValues);
        final float scale = matrixValues[Matrix.MSCALE_X];
        // The matrix only ever scales uniformly, so a zero would mean it was never set up.
        return scale > 0 ? scale : 1.0f;
    }

    /**
     * This is the size inside the padding. It is 0 or less before layout, which updateBaseMatrix
     * and keepInBounds treat as no size yet.
     */
    private int getContentWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getContentHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
