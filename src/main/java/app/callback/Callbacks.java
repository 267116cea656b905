/*
 * Groups a nested Listener that is handed a Result.
 */
package app.callback;

public interface Callbacks {

    interface Listener {

        void onResult(Result result);

    }

}
