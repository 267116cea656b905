/*
 * Applies the saved night-mode choice, then shows SettingsFragment under a toolbar with up
 * navigation enabled. The stored index picks an entry from the dark_theme_values string array,
 * which is parsed as an int mode and set before super.onCreate. A back press runs the default
 * handling first and then NavigationHelper.handleBack.
 */
package com.mivalix.trafmon.singapore.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import app.image.UiUtils
import app.map.SettingsFragment
import app.navigation.NavigationHelper
import com.mivalix.trafmon.singapore.App
import com.mivalix.trafmon.singapore.R

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing preference yields index 0, the array's first entry; the cast throws if the
        // stored value is not an Int, and an index past the array end throws.
        val nightModeIdx = UiUtils.instance.getPreference(
            App.companion.instance,
            "trafmonPrefs",
            "prefNightModeIdx",
            0) as Int
        val nightModeValues = resources.getStringArray(R.array.dark_theme_values)
        // Set before super.onCreate so the activity is built with this mode already in effect.
        AppCompatDelegate.setDefaultNightMode(nightModeValues[nightModeIdx].toInt())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        
        findViewById<Toolbar>(R.id.toolbar)?.also {
            setSupportActionBar(it)
        }
        
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "Settings"
        }

        // replace removes whatever fragment the container already holds before adding the new
        // SettingsFragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, SettingsFragment())
            .commit()
    }
    
    override fun onBackPressed() {
        super.onBackPressed()
    
        NavigationHelper.handleBack(this)
    }
    
    companion object {
        private val TAG = SettingsActivity::class.java.simpleName
    
        fun createIntent(context: Context): Intent {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this activity.
            return Intent(context, SettingsActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
