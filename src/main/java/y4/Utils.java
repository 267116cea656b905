/*
 * Provides static helpers for reflected Java types and HTTP bodies. They erase a generic Type to
 * its Class, pick a type argument with wildcards resolved to their upper bound, scan annotation
 * arrays, and buffer a response body in memory. getRawType recurses through arrays and wildcards,
 * so a nested form such as List<? extends Foo>[] erases one layer at a time.
 */
package y4;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import okhttp3.ResponseBody;

/**
 * Type and body helpers for the converter and call adapter factories of this package.
 */
final class Utils {
  private Utils() {
    // Static helpers only.
    throw new AssertionError();
  }

  /**
   * Reads the whole body into memory and returns a new body of the same media type over those
   * bytes, so it can be read after the connection is gone. Reading closes the given body.
   */
  static ResponseBody buffer(ResponseBody body) throws IOException {
    // bytes() loads the entire body at once. contentType is read afterwards and handed to the new
    // body unchanged, null included.
    byte[] bytes = body.bytes();
    return ResponseBody.create(body.contentType(), bytes);
  }

  /**
   * Returns the type argument at index of type; a wildcard gives its first upper bound, so
   * {@code ? extends Foo} gives Foo and {@code ?} gives Object.
   */
  static Type getParameterUpperBound(int index, ParameterizedType type) {
    Type[] arguments = type.getActualTypeArguments();
    // Index 1 on Map<K, V> is accepted; index 2 or -1 throws, with the valid range in the message.
    if (index < 0 || index >= arguments.length) {
      throw new IllegalArgumentException(
          "Index " + index + " not in range [0," + arguments.length + ") for " + type);
    }
    Type argument = arguments[index];
    if (argument instanceof WildcardType) {
      // A wildcard always reports at least one upper bound (Object for a bare ?), so element 0
      // exists.
      return ((WildcardType) argument).getUpperBounds()[0];
    }
    return argument;
  }

  /**
   * Returns the class that type erases to: List for {@code List<String>}, List[] for
   * {@code List<String>[]}, Object for a type variable (so Object[] for {@code T[]}).
   */
  static Class<?> getRawType(Type type) {
    if (type == null) {
      throw new NullPointerException("type == null");
    }
    if (type instanceof Class<?>) {
      return (Class<?>) type;
    }
    if (type instanceof ParameterizedType) {
      Type raw = ((ParameterizedType) type).getRawType();
      if (!(raw instanceof Class<?>)) {
        throw new IllegalArgumentException("Raw type of " + type + " is not a class: " + raw);
      }
      return (Class<?>) raw;
    }
    if (type instanceof GenericArrayType) {
      Class<?> component = getRawType(((GenericArrayType) type).getGenericComponentType());
      // The zero-length array is created only for its class; for example, component List gives
      // List[].
      return Array.newInstance(component, 0).getClass();
    }
    if (type instanceof TypeVariable<?>) {
      // The bound is not looked at; Object is the widest erasure.
      return Object.class;
    }
    if (type instanceof WildcardType) {
      // The upper bound is used, so ? super Foo erases to Object and ? extends Foo to Foo.
      return getRawType(((WildcardType) type).getUpperBounds()[0]);
    }
    throw new IllegalArgumentException("Expected a Class, ParameterizedType, GenericArrayType,"
        + " TypeVariable or WildcardType, but <" + type + "> is of type "
        + type.getClass().getName());
  }

  /**
   * True when one of annotations is an instance of cls.
   */
  static boolean isAnnotationPresent(Annotation[] annotations, Class<? extends Annotation> cls) {
    // Linear scan by isInstance; an empty array gives false.
    for (Annotation annotation : annotations) {
      if (cls.isInstance(annotation)) {
        return true;
      }
    }
    return false;
  }
}
