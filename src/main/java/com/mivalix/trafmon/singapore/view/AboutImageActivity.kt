/*
 * Opens the detail screen for one camera. createIntent puts the camera id in the intent, and
 * onCreate applies the stored night mode, sets up the toolbar with an up arrow, and on first
 * creation hosts an AboutImageFragment that gets the id as its argument. The up arrow goes through
 * the same back handling as the system back key, so both leave the screen the same way.
 */
package com.mivalix.trafmon.singapore.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import app.image.UiUtils
import app.map.AboutImageFragment
import com.mivalix.trafmon.singapore.App
import com.mivalix.trafmon.singapore.R

/**
 * Shows the details of one camera and of its stored image, through AboutImageFragment.
 */
class AboutImageActivity : AppCompatActivity() {

    companion object {
        /**
         * The camera id travels under the fragment's own argument key and is handed on as the
         * fragment's argument.
         */
        fun createIntent(context: Context, cameraId: String): Intent {
            return Intent(context, AboutImageActivity::class.java)
                .putExtra(AboutImageFragment.getCameraIdKey(), cameraId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored index defaults to 0 and must stay within dark_theme_values; each entry there
        // must parse as an integer night-mode constant.
        val nightModeIdx = UiUtils.instance.getPreference(
            App.companion.instance,
            "trafmonPrefs",
            "prefNightModeIdx",
            0
        ) as Int
        // For example, a stored index of 1 picks the second entry of dark_theme_values, which is
        // parsed and passed on as the default night mode.
        val nightModeValues = resources.getStringArray(R.array.dark_theme_values)
        // Set before super.onCreate so the activity is created in that mode.
        AppCompatDelegate.setDefaultNightMode(nightModeValues[nightModeIdx].toInt())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_image)

        // A layout without a toolbar gives null here and is skipped, so the action bar setup below
        // then applies only to an action bar the theme itself supplies, if there is one.
        findViewById<Toolbar>(R.id.toolbar)?.also {
            setSupportActionBar(it)
        }
        supportActionBar?.apply {
            title = "About Image"
            setDisplayHomeAsUpEnabled(true)
        }

        // After a configuration change the fragment manager restores the fragment with its
        // arguments, so it is only added on the first creation.
        if (savedInstanceState == null) {
            val fragment = AboutImageFragment()
            // Without an id the bundle stays empty, and the fragment keeps its XML defaults
            // instead of looking up a camera that does not exist.
            fragment.arguments = Bundle().apply {
                intent.getStringExtra(AboutImageFragment.getCameraIdKey())?.let {
                    putString(AboutImageFragment.getCameraIdKey(), it)
                }
            }
            // replace rather than add removes any fragment already in the container, so it holds
            // only this one.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow reports android.R.id.home and is treated as a back press; any
        // other item goes to the default handling.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
