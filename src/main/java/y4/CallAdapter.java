package y4;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;
import retrofit2.Retrofit;
import retrofit2.Response;

/**
 * Adapts a {@link Call} with response type {@code R} into the type of {@code T}.
 */
public interface CallAdapter<R, T> {
  /** Returns the response type that this adapter hands to the call. */
  Type responseType();

  /**
   * Returns an instance of {@code T} which delegates to {@code call}.
   */
  T adapt(Call<R> call);

  /**
   * Creates {@link CallAdapter} instances based on a return type.
   */
  abstract class Factory {
    /**
     * Returns a call adapter for {@code returnType}, or null if it cannot be handled by this
     * factory.
     */
    public abstract @Nullable CallAdapter<?, ?> get(Type returnType, Annotation[] annotations,
        Retrofit retrofit);

    /**
     * Extract the upper bound of the generic parameter at {@code index} from {@code type}.
     */
    protected static Type getParameterUpperBound(int index, ParameterizedType type) {
      // Index 0 is the first type argument, for example Foo in Response<Foo>.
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
