/*
 * Kotlin Function1 that returns the value one step above its input, or null past the range's
 * inclusive end or at positive infinity. For example, with step 0.25 and end 1.0, 0.75 gives 1.0
 * and 1.0 gives null.
 */
package app.map;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.ranges.ClosedRange;

// Next value of a stepped range, or null once past its end
final class StepSequence extends Lambda implements Function1 {
    final ClosedRange<Double> range;
    final double step;

    StepSequence(double step, ClosedRange<Double> range) {
        super(1);
        this.step = step;
        this.range = range;
    }

    public final Double next(double current) {
        if (current == Double.POSITIVE_INFINITY) {
            return null;
        }
        double next = current + step;
        if (next > range.getEndInclusive().doubleValue()) {
            return null;
        }
        return Double.valueOf(next);
    }

    @Override
    public Object invoke(Object obj) {
        // Unboxes any Number argument to double before stepping.
        return next(((Number) obj).doubleValue());
    }
}
