package y4;

import retrofit2.Response;

/**
 * Receives the outcome of a {@link Call}. One and only one method will be invoked for a given
 * call.
 */
public interface Callback<T> {
  /**
   * Invoked for a received response.
   *
   * <p>Note: A response may still indicate a failure. Call {@link Response#isSuccessful} to determine if the
   * response was successful.
   */
  void onResponse(Call<T> call, Response<T> response);

  /**
   * Invoked when the call failed with an exception.
   */
  void onFailure(Call<T> call, Throwable t);
}
