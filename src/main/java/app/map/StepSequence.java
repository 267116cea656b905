package app.map;

import a4.l_2;

import b4.e_2;

// Next value of a stepped range, or null once past its end
final class StepSequence extends e_2 implements l_2 {
    final e4.c_2<Double> range;
    final double step;

    StepSequence(double step, e4.c_2<Double> range) {
        super(1);
        this.step = step;
        this.range = range;
    }

    /**
     * Returns current + step while it does not exceed end, so end itself is included. For example,
     * start -6, end 11, step 6 gives -6, 0, 6.
     */
    public final Double next(double current) {
        if (current == Double.POSITIVE_INFINITY) {
            return null;
        }
        double next = current + step;
        if (next > ((Number) range.c()).doubleValue()) {
            return null;
        }
        return Double.valueOf(next);
    }

    @Override
    public Object h(Object obj) {
        return next(((Number) obj).doubleValue());
    }
}
