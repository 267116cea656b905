/*
 * Builds a read-only about screen from the R.xml.about preference resource, stored in the
 * "trafmonPrefs" file. onCreatePreferences fills the rows in one pass: the version, the name,
 * description and URL of the feed chosen by the stored feed index, and the last-updated text.
 * updatePreference and updateFeedPreferences only set summaries and whether a row can be tapped.
 * The legal-notices row is the one row given a click listener, and a tap on it opens a dialog.
 */
package app.map

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.image.UiUtils.instance as UiUtils
import com.mivalix.trafmon.singapore.R

class AboutFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {

    /*
     * Updates the feeds preferences windows.
     * @param name
     * @param desc
     */
    private fun updateFeedPreferences(name: String, desc: String) {
        // The feed row is made unselectable so it only displays the feed name.
        val feed = findPreference<Preference>("prefFeed")
        feed?.isSelectable = false
        feed?.summary = name
        val feedDescription = findPreference<Preference>("prefFeedDescription")
        feedDescription?.summary = desc
    }

    /*
     * Updates the preference for getting it into the window.
     * @param key
     * @param summary
     */
    private fun updatePreference(key: String, summary: String = "") {
        val pref = findPreference<Preference>(key)
        // A missing preference gives a null key and falls to else, where the safe calls do
        // nothing. Only the legal-notices row stays selectable, with this fragment as its
        // listener.
        when (pref?.key) {
            "prefLegalNotices" -> {
                pref.isSelectable = true
                pref.onPreferenceClickListener = this
            }
            else -> pref?.isSelectable = false
        }
        // The default empty summary blanks the row, as for prefLegalNotices, which is called
        // without one.
        pref?.summary = summary
    }

    /*
     * Pref Click Listener
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        // Returns true for every key, so the click counts as handled even when no branch matched.
        when (preference?.key) {
            "prefLegalNotices" -> {
                // The dialog has a title and message but no buttons set.
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setTitle("Legal Notices")
                val message = "The Software is provided \"as is\" without warranty of any kind, either express or implied, including without limitation any implied warranties of condition, uninterrupted use, merchantability, fitness for a particular purpose, or non-infringement"

                builder.setMessage(message)
                builder.show()
            }
        }
        return true
    }

    /*
     * creates the preference with xml
     * @param savedInstanceState
     * @param rootKey
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The file name must be set before inflating so the rows bind to the same file that
        // UiUtils and getSharedPreferences read below.
        preferenceManager.sharedPreferencesName = "trafmonPrefs"
        addPreferencesFromResource(R.xml.about)
        var prefs: SharedPreferences? = null

        // Show the version name
        updatePreference("prefVersion", "2.5.101")

        // get the current feed preference selected
        val defaultFeed = 0
        // With nothing stored, the default of 0 selects the first feed. The result is cast to Int.
        val feedIdx = UiUtils.getPreference(
            requireActivity(), "trafmonPrefs", "prefFeedIdx", defaultFeed
        ) as Int
        val feedNames = resources.getStringArray(R.array.feed_names)
        val feedDescs = resources.getStringArray(R.array.feed_descs)
        val feedURLs = resources.getStringArray(R.array.feed_urls)
        // One index reads three arrays, so the names, descriptions and URLs must stay parallel,
        // entry for entry.
        val feedUrl = feedURLs[feedIdx]
        updatePreference("prefFeedUrl", feedUrl)
        updatePreference("prefLegalNotices")
        val feedName = feedNames[feedIdx]
        val feedDesc = feedDescs[feedIdx]
        updateFeedPreferences(feedName, feedDesc)
        // If the key is missing or the activity is gone, the summary falls back to an empty
        // string.
        prefs = activity?.getSharedPreferences("trafmonPrefs", Context.MODE_PRIVATE)
        updatePreference(
            "prefLastUpdated", prefs?.getString("prefLastUpdated", "") ?: ""
        )
    }
}
