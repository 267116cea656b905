package y4;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Covers bodies needing no real conversion: raw request and response bodies, Void, and kotlin.Unit.
 */
final class BuiltInConverters extends Converter.Factory {
  // Cleared once the kotlin.Unit class turns out to be missing
  private boolean checkForKotlinUnit = true;

  @Override
  public @Nullable Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // Any subtype of RequestBody passes through unchanged.
    if (RequestBody.class.isAssignableFrom(Utils.getRawType(type))) {
      return RequestBodyConverter.INSTANCE;
    }
    return null;
  }

  @Override
  public @Nullable Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    if (type == ResponseBody.class) {
      // With @Streaming present the body is handed on unread; otherwise it is buffered and the source
      // closed.
      return Utils.isAnnotationPresent(annotations, retrofit2.http.Streaming.class)
          ? StreamingResponseBodyConverter.INSTANCE
          : BufferingResponseBodyConverter.INSTANCE;
    }
    if (type == Void.class) {
      return VoidResponseBodyConverter.INSTANCE;
    }
    // After one failed class lookup, later calls skip the check entirely.
    if (checkForKotlinUnit) {
      try {
        // Comparing against kotlin.Unit.class loads that class, which can throw NoClassDefFoundError.
        if (type == kotlin.Unit.class) {
          return UnitResponseBodyConverter.INSTANCE;
        }
      } catch (NoClassDefFoundError ignored) {
        checkForKotlinUnit = false;
      }
    }
    return null;
  }

  static final class RequestBodyConverter implements Converter<RequestBody, RequestBody> {
    static final RequestBodyConverter INSTANCE = new RequestBodyConverter();

    @Override
    public RequestBody convert(RequestBody value) {
      return value;
    }
  }

  static final class StreamingResponseBodyConverter implements Converter<ResponseBody, ResponseBody> {
    static final StreamingResponseBodyConverter INSTANCE = new StreamingResponseBodyConverter();

    @Override
    public ResponseBody convert(ResponseBody value) {
      return value;
    }
  }

  static final class BufferingResponseBodyConverter implements Converter<ResponseBody, ResponseBody> {
    static final BufferingResponseBodyConverter INSTANCE = new BufferingResponseBodyConverter();

    @Override
    public ResponseBody convert(ResponseBody value) throws IOException {
      // The source is closed even when reading it fails.
      try {
        return Utils.buffer(value);
      } finally {
        value.close();
      }
    }
  }

  static final class UnitResponseBodyConverter implements Converter<ResponseBody, kotlin.Unit> {
    static final UnitResponseBodyConverter INSTANCE = new UnitResponseBodyConverter();

    @Override
    public kotlin.Unit convert(ResponseBody value) {
      // Body is closed unread and the shared kotlin.Unit.INSTANCE value is returned.
      value.close();
      return kotlin.Unit.INSTANCE;
    }
  }

  static final class VoidResponseBodyConverter implements Converter<ResponseBody, Void> {
    static final VoidResponseBodyConverter INSTANCE = new VoidResponseBodyConverter();

    @Override
    public Void convert(ResponseBody value) {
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
