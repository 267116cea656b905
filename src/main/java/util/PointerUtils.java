/*
 * Extracts the pointer index from a MotionEvent action value by masking its index bits and
 * shifting them down to bit 0.
 */
package util;

import android.view.MotionEvent;

public final class PointerUtils {

    private PointerUtils() {
    }

    /**
     * The pointer index packed into a pointer-down or pointer-up action, e.g. 1 for the second
     * finger lifting; 0 for actions that carry none.
     */
    public static int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
