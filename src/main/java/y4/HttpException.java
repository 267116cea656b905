package y4;

import java.util.Objects;
import retrofit2.Response;

/**
 * Exception for an unsuccessful {@linkplain Response#isSuccessful() response}. The message includes the
 * status code and status message.
 */
public class HttpException extends RuntimeException {
    private static String getErrorMessage(Response<?> response) {
        // Checked before super runs, because building the message needs the response.
        Objects.requireNonNull(response, "response == null");
        return "HTTP " + response.code() + " " + response.message();
    }

    private final int code;
    private final String message;
    /**
     * Transient, so the response is dropped if the exception is serialized.
     */
    private final transient Response<?> response;

    public HttpException(Response<?> response) {
        super(getErrorMessage(response));
        this.code = response.code();
        this.message = response.message();
        this.response = response;
    }

}
