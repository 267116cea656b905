package app.map

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.mivalix.trafmon.singapore.App
import com.mivalix.trafmon.singapore.R
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import android.content.SharedPreferences
import app.image.UiUtils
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
        val pref = g(prefKey)
        if (prefKey == "prefAdvertisement") {
            val consentInformation = ConsentInformation.f(activity?.applicationContext)
            val consentStatus = consentInformation.c()
            val statusStrId =
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) R.string.non_personalized
                else R.string.personalized
            val statusString = f0(statusStrId)
            pref?.v0(statusString)

            pref?.u0(consentInformation.i())
        }
        pref?.s0(this)
    }

    private fun updateListPreference(prefKey: String) {
        val pref = g(prefKey) as ListPreference?
        // Set the index to 0 if there is no value
        if (pref?.O0() == null) pref?.R0(0)

        val value: CharSequence

        if (prefKey == "prefNightMode") {
            val idx = pref?.K0(pref.O0())
            // An index of -1 returns before the night mode is changed and leaves the summary as it
            // was.
            if (idx == -1) return
            // The stored value is parsed as an Int and used directly as the night mode; a
            // non-numeric value throws NumberFormatException.
            val mode = pref?.O0()?.toInt()
            AppCompatDelegate.setDefaultNightMode(mode!!)
            value = pref!!.L0()[idx!!]
        } else {
            if (pref == null) return
            value = pref.O0().toString()
        }

        pref.v0(value)
    }

    /*
     * Changes the app theme.
     * @param preferences
     * @param key
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        val pref = g(key.toString())
        when (key) {
            "prefNightMode" -> {
                pref as ListPreference
                val idx = pref.K0(pref.O0())
                val appNameEntries = pref.L0()
                pref.v0(appNameEntries[idx])
                // Here the mode comes from the entry position, not its value: 0 is off, 1 is on,
                // anything else is off, so entry order matters.
                val mode = when (idx) {
                    0 -> AppCompatDelegate.MODE_NIGHT_NO
                    1 -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_NO
                }

                // The index is also saved under prefNightModeIdx in trafmonPrefs.
                UiUtils.putPreference(
                    App.getInstance(), "trafmonPrefs", "prefNightModeIdx", idx
                )

                AppCompatDelegate.setDefaultNightMode(mode)

                // Recreating lets the current activity take on the new mode.
                activity?.recreate()

            }
        }
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        when (preference?.key) {
            "prefAdvertisement" -> {
                val consentManager = ConsentManager.getInstance(App.getInstance())
                consentManager.setCallback(this)
                val consentForm = consentManager.getConsentForm()
                consentForm?.m()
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
        p2().r("trafmonPrefs")
        l2(R.xml.preferences)

        // If NameNotFoundException is thrown, the night-mode update is skipped silently.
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
        // The listener is registered only while resumed, so a change made while paused neither
        // recreates the activity nor saves prefNightModeIdx.
        p2().k()
            .registerOnSharedPreferenceChangeListener(this)
    }

    /*
     * A method called on pause in order to unregister preferences change
     */
    override fun onPause() {
        super.onPause()
        p2().k()
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onConsentStatusChanged(consentStatus: ConsentStatus?) {
        val pref = g("prefAdvertisement")
        // Any status other than NON_PERSONALIZED, including null, is shown as personalized.
        val statusStrId =
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) R.string.non_personalized
            else R.string.personalized
        pref?.v0(f0(statusStrId))
    }
}
