/*
 * Computes each next value of the lazy sequence built by steppedRange. generateSequence calls
 * invoke with the previous value, and next adds the step. It returns null once the sum passes the
 * range end or the value is positive infinity, which ends the sequence. Example: range 0..120 with
 * step 60 yields 0, 60 and 120.
 */
package app.map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.ClosedRange;

// Yields the next value of a stepped range, or null once past its end
final class NextStep extends Lambda implements Function1 {
    final ClosedRange<Double> range;
    final double step;

    NextStep(double step, ClosedRange<Double> range) {
        super(1);
        this.step = step;
        this.range = range;
    }

    public final Double next(double element) {
        if (!(element == Double.POSITIVE_INFINITY)) {
            double next = element + this.step;
            if (next > this.range.getEndInclusive()) {
                return null;
            }
            return Double.valueOf(next);
        }
        return null;
    }

    @Override
    public Object invoke(Object obj) {
        return next(((Number) obj).doubleValue());
    }
}
