/*
 * Holds per-activity state that must outlive a configuration change: an untyped key/value map, and
 * a one-shot flag that tells the first creation apart from re-creations. Both exist only inside
 * this ViewModel instance, so nothing is written anywhere else.
 */
package ui

import androidx.lifecycle.ViewModel

/**
 * Keeps values by key across configuration changes of the activity that obtains it through
 * ViewModelProvider. The values live as long as the ViewModel, so they are lost when the activity
 * finishes or the process dies.
 */
class ImageStateRetainer : ViewModel() {

    private val values = HashMap<String, Any?>()
    /**
     * Cleared by the first isNewRequest call and never set back.
     */
    private var newRequest = true

    /**
     * True on the first call only, that is on the first creation of the activity; every later call,
     * including those after a configuration change, returns false.
     */
    fun isNewRequest(): Boolean {
        val isNew = newRequest
        newRequest = false
        return isNew
    }

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    /**
     * The value stored under [key], or null when there is none. The caller's type must match the
     * stored value's type, or the caller gets a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = values[key] as T?
}
