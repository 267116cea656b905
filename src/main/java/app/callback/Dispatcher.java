/*
 * Declares one operation that is handed a Callbacks instance to dispatch.
 */
package app.callback;

public interface Dispatcher {

    void dispatch(Callbacks callbacks);

}
