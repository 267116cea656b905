/*
 * Immutable pair of an int code and a message string.
 */
package app.callback;

public class Result {

    private final int code;

    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
