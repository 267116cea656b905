/*
 * Shows the about screen. Before the activity is created, it applies the stored night-mode choice.
 * It then installs the toolbar with an Up button and places an AboutFragment in the container.
 * Choosing Up goes back like the back button.
 */
package com.mivalix.trafmon.singapore.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.image.UiUtils.instance as UiUtils
import app.map.AboutFragment
import com.mivalix.trafmon.singapore.App
import com.mivalix.trafmon.singapore.R

class AboutActivity : AppCompatActivity() {
    companion object AboutLauncher {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
         * activity.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, AboutActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored preference is an index into dark_theme_values and defaults to 0. Each entry
        // there must parse as an integer night-mode constant, so index 0 picks the first entry.
        val nightModeIdx: Int = UiUtils.getPreference(
            App.companion.getInstance(),
            "trafmonPrefs",
            "prefNightModeIdx",
            0
        ) as Int
        val nightModeValues: Array<out String> = this.resources
            .getStringArray(R.array.dark_theme_values)
        // This runs before super.onCreate so the night mode is set before AppCompat builds this
        // activity.
        AppCompatDelegate.setDefaultNightMode(
            Integer.parseInt(
                nightModeValues[nightModeIdx]
            )
        )
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_about)
        this.setSupportActionBar(this.findViewById(R.id.toolbar))
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            actionBar.title = "About and Feedback"
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        this.supportFragmentManager.beginTransaction().replace(
            R.id.container, AboutFragment()
        ).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            this.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
