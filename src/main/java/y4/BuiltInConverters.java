package y4;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import l4.g0_2;
import l4.i0_2;

/**
 * Covers bodies needing no real conversion: raw request and response bodies, Void, and r3.t_2.
 */
final class BuiltInConverters extends Converter.Factory {
  // Cleared once the r3.t_2 class turns out to be missing
  private boolean responseClassAvailable = true;

  @Override
  public @Nullable Converter<?, g0_2> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, u_2 retrofit) {
    // Any subtype of g0_2 passes through unchanged.
    if (g0_2.class.isAssignableFrom(y_2.h(type))) {
      return RequestBodyConverter.INSTANCE;
    }
    return null;
  }

  @Override
  public @Nullable Converter<i0_2, ?> responseBodyConverter(Type type,
      Annotation[] annotations, u_2 retrofit) {
    if (type == i0_2.class) {
      // With a5.w_2 present the body is handed on unread; otherwise it is buffered and the source
      // closed.
      return y_2.l(annotations, a5.w_2.class)
          ? StreamingResponseBodyConverter.INSTANCE
          : BufferingResponseBodyConverter.INSTANCE;
    }
    if (type == Void.class) {
      return VoidResponseBodyConverter.INSTANCE;
    }
    // After one failed class lookup, later calls skip the check entirely.
    if (responseClassAvailable) {
      try {
        // Comparing against r3.t_2.class loads that class, which can throw NoClassDefFoundError.
        if (type == r3.t_2.class) {
          return UnitResponseBodyConverter.INSTANCE;
        }
      } catch (NoClassDefFoundError ignored) {
        responseClassAvailable = false;
      }
    }
    return null;
  }

  static final class RequestBodyConverter implements Converter<g0_2, g0_2> {
    static final RequestBodyConverter INSTANCE = new RequestBodyConverter();

    @Override
    public g0_2 convert(g0_2 value) {
      return value;
    }
  }

  static final class StreamingResponseBodyConverter implements Converter<i0_2, i0_2> {
    static final StreamingResponseBodyConverter INSTANCE = new StreamingResponseBodyConverter();

    @Override
    public i0_2 convert(i0_2 value) {
      return value;
    }
  }

  static final class BufferingResponseBodyConverter implements Converter<i0_2, i0_2> {
    static final BufferingResponseBodyConverter INSTANCE = new BufferingResponseBodyConverter();

    @Override
    public i0_2 convert(i0_2 value) throws IOException {
      // The source is closed even when reading it fails.
      try {
        return y_2.a(value);
      } finally {
        value.close();
      }
    }
  }

  static final class UnitResponseBodyConverter implements Converter<i0_2, r3.t_2> {
    static final UnitResponseBodyConverter INSTANCE = new UnitResponseBodyConverter();

    @Override
    public r3.t_2 convert(i0_2 value) {
      // Body is closed unread and the shared r3.t_2.a value is returned.
      value.close();
      return r3.t_2.a;
    }
  }

  static final class VoidResponseBodyConverter implements Converter<i0_2, Void> {
    static final VoidResponseBodyConverter INSTANCE = new VoidResponseBodyConverter();

    @Override
    public Void convert(i0_2 value) {
      // Closed unread; Void callers always receive null.
      value.close();
      return null;
    }
  }

  static final class ToStringConverter implements Converter<Object, String> {
    static final ToStringConverter INSTANCE = new ToStringConverter();

    @Override
    public String convert(Object value) {
      return value.toString();
    }
  }
}
