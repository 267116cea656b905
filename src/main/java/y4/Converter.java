package y4;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Converts a value from one representation to another. Instances are created by a
 * {@link Factory}.
 */
public interface Converter<F, T> {
    /**
     * Converts {@code value}.
     *
     * @throws IOException if there is a problem reading or writing the value.
     */
    @Nullable
    T convert(F value) throws IOException;

    /** Creates {@link Converter} instances based on a type and target usage. */
    abstract class Factory {
        /**
         * Returns a {@link Converter} from the provided {@code type} to a request body, or
         * {@code null} if it cannot be handled by this factory.
         */

        public @Nullable Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            // Defaults return null so a factory overrides only the conversions it supports.
            return null;
        }

        /**
         * Returns a {@link Converter} from a response body to the provided {@code type}, or
         * {@code null} if it cannot be handled by this factory.
         */

        public @Nullable Converter<ResponseBody, ?> responseBodyConverter(Type type,
            Annotation[] annotations, Retrofit retrofit) {
            // Null means this factory declines the response type.
            return null;
        }

        /**
         * Returns a {@link Converter} from the provided {@code type} to a string, or
         * {@code null} if it cannot be handled by this factory.
         */

        public @Nullable Converter<?, String> stringConverter(Type type, Annotation[] annotations,
            Retrofit retrofit) {
            // Null means this factory declines the string conversion.
            return null;
        }

        /**
         * Extract the upper bound of the generic parameter at {@code index} from {@code type}.
         */
        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            // For Map<String, ? extends Foo>, index 1 gives Foo.
            return Utils.getParameterUpperBound(index, type);
        }

        /**
         * Extract the raw class type from {@code type}.
         */
        protected static Class<?> getRawType(Type type) {
            // For a parameterized type such as List<String> the raw class is List.
            return Utils.getRawType(type);
        }
    }
}
