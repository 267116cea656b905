/*
 * Single-method callback that receives a Result.
 */
package app.callback;

public interface ResultCallback {

    void onResult(Result result);

}
