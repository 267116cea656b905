/*
 * Shows the settings screen from R.xml.preferences in the "trafmonPrefs" file. The advertising row
 * shows the consent status from ConsentInformation; a tap loads the ConsentManager form, whose
 * result returns through onConsentStatusChanged. The night-mode list applies its mode on creation,
 * and a change also stores the index, applies the mode and recreates the activity. The change
 * listener is registered in onResume and removed in onPause, so changes are handled only while the
 * screen is resumed.
 */
package app.map

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.mivalix.trafmon.singapore.App.companion as App
import com.mivalix.trafmon.singapore.R
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import android.content.SharedPreferences
import app.image.UiUtils.instance as UiUtils
import ui.ConsentManager

class SettingsFragment : PreferenceFragmentCompat(), ConsentManager.ConsentCallback,
    SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    companion object {
        private val TAG = SettingsFragment::class.java.simpleName
    }

    /*
     * updates ads personal or non personal preferences windows.
     */
    private fun updateAdsPreference(prefKey: String) {
        val pref = findPreference<Preference>(prefKey)
        // Only the advertising key gets a consent summary, but any key passed in gets the click
        // listener.
        if (prefKey == "prefAdvertisement") {
            val consentInformation = ConsentInformation.getInstance(activity?.applicationContext)
            val consentStatus = consentInformation.consentStatus
            // Every status other than NON_PERSONALIZED, including unknown, shows as personalized.
            val statusStrId =
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) R.string.non_personalized
                else R.string.personalized
            val statusString = getString(statusStrId)
            pref?.summary = statusString

            // The row can be tapped only when the request location is in the EEA or unknown.
            pref?.isSelectable = consentInformation.isRequestLocationInEeaOrUnknown
        }
        pref?.onPreferenceClickListener = this
    }

    private fun updateListPreference(prefKey: String) {
        val pref = findPreference<ListPreference>(prefKey)
        // Set the index to 0 if there is no value
        if (pref?.value == null) pref?.setValueIndex(0)

        val value: CharSequence

        if (prefKey == "prefNightMode") {
            // findIndexOfValue returns -1 when the stored value matches no entry, and the early
            // return keeps the summary as inflated.
            val idx = pref?.findIndexOfValue(pref.value)
            if (idx == -1) return
            // The stored value is parsed as an Int and passed straight to setDefaultNightMode, so
            // list values must be numeric mode constants.
            val mode = pref?.value?.toInt()
            AppCompatDelegate.setDefaultNightMode(mode!!)
            value = pref!!.entries[idx!!]
        } else {
            // Other list keys show their raw value as the summary.
            if (pref == null) return
            value = pref.value.toString()
        }

        pref.summary = value
    }

    /*
     * Changes the app theme.
     * @param preferences
     * @param key
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        val pref = findPreference<Preference>(key.toString())
        when (key) {
            "prefNightMode" -> {
                pref as ListPreference
                val idx = pref.findIndexOfValue(pref.value)
                val nightModeEntries = pref.entries
                pref.summary = nightModeEntries[idx]
                // Here the mode comes from the index, not the value: 0 gives NO, 1 gives YES, and
                // any other index gives NO.
                val mode = when (idx) {
                    0 -> AppCompatDelegate.MODE_NIGHT_NO
                    1 -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_NO
                }

                // The index is also saved under prefNightModeIdx in the same file.
                UiUtils.putPreference(
                    App.getInstance(), "trafmonPrefs", "prefNightModeIdx", idx
                )

                AppCompatDelegate.setDefaultNightMode(mode)

                // Recreating the activity applies the new mode to the current screen.
                activity?.recreate()

            }
        }
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        when (preference?.key) {
            "prefAdvertisement" -> {
                val consentManager = ConsentManager.getInstance(App.getInstance())
                // The callback is set before the form loads so status changes reach this fragment.
                consentManager.setCallback(this)
                val consentForm = consentManager.getConsentForm()
                consentForm?.load()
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
        preferenceManager.sharedPreferencesName = "trafmonPrefs"
        addPreferencesFromResource(R.xml.preferences)

        // A NameNotFoundException from either update is caught and ignored, leaving later rows as
        // inflated.
        try {
            updateAdsPreference("prefAdvertisement")

            // Update Night Mode List Values
            updateListPreference("prefNightMode")

        } catch (e: PackageManager.NameNotFoundException) {}
    }

    /*
     * A method called on resume in order to register preferences change
     */
    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so changes are handled only while resumed.
        preferenceManager.sharedPreferences
            .registerOnSharedPreferenceChangeListener(this)
    }

    /*
     * A method called on pause in order to unregister preferences change
     */
    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onConsentStatusChanged(consentStatus: ConsentStatus?) {
        val pref = findPreference<Preference>("prefAdvertisement")
        // Uses the same mapping as updateAdsPreference, so a null status shows as personalized.
        val statusStrId =
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) R.string.non_personalized
            else R.string.personalized
        pref?.summary = getString(statusStrId)
    }
}
