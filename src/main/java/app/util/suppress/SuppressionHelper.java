/*
 * Attaches one throwable to another as a suppressed exception by calling Throwable.addSuppressed
 * through reflection, and does nothing when that method is not found. The lookup runs once, in the
 * static initializer of SuppressedMethods, on first use. A separate method supplies a
 * FallbackThreadLocalRandom as the default Random.
 */
package app.util.suppress;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;
import kotlin.collections.ArraysKt;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class SuppressionHelper {
    /**
     * Null arguments fail the checks inside the try. That failure, and any error from the
     * reflective call, leaves through rethrow as the same throwable, not wrapped.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method addSuppressedMethod = SuppressedMethods.ADD_SUPPRESSED;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // rethrow never returns; writing throw here only lets the method end without a return
            // path.
            throw rethrow(thrown);
        }

    }

    public Random defaultPlatformRandom() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs and checked
        // exceptions escape without being declared.
        throw (T) thrown;
    }

    // Reflective handles to Throwable.addSuppressed(Throwable) and Throwable.getSuppressed(), null when absent
    private static final class SuppressedMethods {
        public static final Method ADD_SUPPRESSED;
        public static final Method GET_SUPPRESSED;
        public static final SuppressionHelper.SuppressedMethods INSTANCE = new SuppressionHelper.SuppressedMethods();

        private SuppressedMethods() {
        }

        static {
            // getMethods lists public methods, inherited ones included, so the search covers
            // everything Throwable exposes publicly.
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");

            Method addSuppressed = null;
            for (Method method : throwableMethods) {
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // Only an overload whose one and only parameter is Throwable matches;
                    // singleOrNull gives null for zero or several parameters.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = method;
                        break;
                    }
                }
            }
            ADD_SUPPRESSED = addSuppressed;

            Method getSuppressed = null;
            // Matched by name alone, taking the first method called getSuppressed.
            for (Method method : throwableMethods) {
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            GET_SUPPRESSED = getSuppressed;
        }
    }
}
