package y4;

import okhttp3.Request;
import retrofit2.Response;

/**
 * A call whose outcome is delivered to a {@link Callback}.
 *
 * @param <T> response body type.
 */
public interface Call<T> extends Cloneable {
  /** Cancels this call. */
  void cancel();

  /**
   * Registers {@code callback} to be invoked with the {@link Response} or {@link Throwable}
   * when the call completes.
   */
  void enqueue(Callback<T> callback);

  boolean isExecuted();

  /** Creates a copy of this call. */
  Call<T> clone();

  /** The request of this call. */
  Request request();
}
