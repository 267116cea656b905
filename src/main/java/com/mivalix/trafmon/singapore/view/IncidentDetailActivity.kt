/*
 * Shows one traffic incident's details in a fragment, under a toolbar titled with the incident's
 * title and address, with a banner ad whose personalization follows the consent status. The
 * incident ID arrives in the launch intent's extra, under the fragment's text-ID key. onCreate
 * passes that ID to the fragment and looks the incident up in the repository. The menu opens the
 * incident in a maps app, in street view or in a share sheet. onItemSelected swaps in another
 * incident by list position.
 */
package com.mivalix.trafmon.singapore.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.image.UiUtils.instance as UiUtils
import app.map.IncidentDetailFragment
import app.traffic.TrafficFeedRepository
import ui.ConsentAdListener
import ui.ConsentManager
import com.mivalix.trafmon.singapore.App
import com.mivalix.trafmon.singapore.R
import com.mivalix.trafmon.singapore.model.webdata.Incident
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView

class IncidentDetailActivity : AppCompatActivity(), SimpleListFragment.Callbacks,
        ConsentManager.ConsentCallback {

    private var mIncident: Incident? = null

    /**
     * The ad view is resolved on first use, so it must not be touched before setContentView has
     * run.
     */
    private val mAdView: AdView by lazy {
        findViewById<AdView>(R.id.mainAdView)
    }

    /**
     * This is true only when the inflated layout contains a twoPaneLayout view.
     */
    private val mTwoPane: Boolean by lazy {
        findViewById<View>(R.id.twoPaneLayout) != null
    }

    /**
     * Passes the personalization flag to UiUtils, which sets up the ad request for the banner.
     */
    private fun updateAdConsent(adPersonalized: Boolean) {
        UiUtils.configureAdRequest(this, mAdView, adPersonalized)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored index picks an entry of dark_theme_values, default 0, which is parsed as the
        // night mode and applied before super.onCreate.
        val nightModeIdx: Int = UiUtils.getPreference(
            App.companion.getInstance(),
            "trafmonPrefs",
            "prefNightModeIdx",
            0
        ) as Int
        val nightModeValues: Array<out String> = this.resources
            .getStringArray(R.array.dark_theme_values)
        AppCompatDelegate.setDefaultNightMode(
            Integer.parseInt(
                nightModeValues[nightModeIdx]
            )
        )
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_incident_detail)
        this.setSupportActionBar(this.findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            // Show the Up button in the action bar.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // The fragment is built only on first creation; after a recreate, the fragment manager
        // restores the existing fragment, so it is not rebuilt.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            val arguments = Bundle()
            arguments.putString(
                IncidentDetailFragment.getTextIdKey(), intent.getStringExtra(
                    IncidentDetailFragment.getTextIdKey()
                )
            )
            val fragment = IncidentDetailFragment()
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction()
                .replace(R.id.incident_detail_container, fragment,
                    IncidentDetailFragment::class.java.simpleName)
                .commit()
            // Runs the commit at once, so the fragment is attached before the rest of onCreate
            // continues.
            supportFragmentManager.executePendingTransactions()
        }
        val incidentId: String? =
            intent.getStringExtra(IncidentDetailFragment.getTextIdKey())
        // If the extra is missing, toString turns null into the string "null", and the lookup gets
        // that text. mIncident may still be null, which the toolbar updates below allow for.
        mIncident = TrafficFeedRepository.getOrCreate(this).getIncident(incidentId.toString())
        if (supportActionBar != null) {
            supportActionBar!!.subtitle = if (mIncident != null) mIncident!!.address else null
        }
        if (supportActionBar != null) {
            supportActionBar!!.title = if (mIncident != null) mIncident!!.title else null
        }
        mAdView.adListener = ConsentAdListener(this, mAdView)
        val consentManager = ConsentManager.getInstance(this)
        // Registered before requestStatus so the status it reports reaches onConsentStatusChanged.
        consentManager.setCallback(this)
        consentManager.requestStatus()
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menuInflater.inflate(R.menu.activity_incident_detail, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mAdView != null) {
            mAdView.destroy()
        }
    }

    /**
     * Every branch returns true, even when no app can handle the intent; a toast reports that
     * case. The three incident actions dereference mIncident with !!, so they require an incident
     * to have been found.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_gmap_incident) {
            // The geo intent is built from the incident's title and coordinates. It is checked for
            // a handling app before starting, because startActivity throws when none exists.
            val geoIntent: Intent = UiUtils.buildGeoIntent(
                mIncident!!.title, mIncident!!.lat,
                mIncident!!.lng
            )
            if (UiUtils.isIntentResolvable(this, geoIntent)) {
                this.startActivity(geoIntent)
                return true
            } else {
                Toast.makeText(this, "Unable to open Maps", Toast.LENGTH_SHORT).show()
                return true
            }
        } else if (item.itemId == R.id.menu_share_incident) {
            val shareIntent: Intent = UiUtils.buildShareIntent(
                UiUtils.objectToText(mIncident!!), "Subject"
            )
            if (UiUtils.isIntentResolvable(this, shareIntent)) {
                this.startActivity(shareIntent)
                return true
            } else {
                Toast.makeText(this, "Unable to share", Toast.LENGTH_SHORT).show()
                return true
            }
        } else if (item.itemId == R.id.menu_streetview_incident) {
            val streetViewIntent: Intent = UiUtils.buildStreetViewIntent(
                mIncident!!.lat, mIncident!!.lng
            )
            if (UiUtils.isIntentResolvable(this, streetViewIntent)) {
                this.startActivity(streetViewIntent)
                return true
            } else {
                Toast.makeText(this, "Unable to open StreetView", Toast.LENGTH_SHORT).show()
                return true
            }
        } else {
            // Any other item, including Up, goes back.
            this.onBackPressed()
            return true
        }
    }

    /**
     * The ad view follows the activity lifecycle: it is paused here, resumed in onResume and
     * destroyed in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        if (mAdView != null) {
            mAdView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mAdView != null) {
            mAdView.resume()
        }
    }

    /**
     * This is the SimpleListFragment callback. The position indexes the repository's incident
     * list, so it must be within its bounds. The toolbar and a new detail fragment then follow
     * that incident.
     */
    override fun onItemSelected(position: Int) {
        mIncident = TrafficFeedRepository.getOrCreate(this).incidents[position]
        if (supportActionBar != null) {
            supportActionBar!!.subtitle = if (mIncident != null) mIncident!!.address else null
        }
        if (supportActionBar != null) {
            supportActionBar!!.title = if (mIncident != null) mIncident!!.title else null
        }
        val arguments = Bundle()
        // Passes the selected incident's textId, so the fragment shows the same incident the
        // toolbar names, or null if there is none.
        arguments.putString(
            IncidentDetailFragment.getTextIdKey(),
            if (mIncident != null) mIncident!!.textId else null
        )
        val fragment = IncidentDetailFragment()
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction()
            .replace(R.id.incident_detail_container, fragment,
                IncidentDetailFragment::class.java.simpleName)
            .commit()
        supportFragmentManager.executePendingTransactions()
    }

    override fun onConsentStatusChanged(consentStatus: ConsentStatus?) {
        // Any status other than NON_PERSONALIZED, null included, requests personalized ads.
        updateAdConsent(consentStatus != ConsentStatus.NON_PERSONALIZED)
    }

    companion object IncidentDetailLauncher {
        private val TAG = IncidentDetailActivity::class.java.simpleName

        /**
         * The textId is stored under the same key that onCreate reads back. FLAG_ACTIVITY_NEW_TASK
         * allows launching from a context that is not an activity.
         */
        fun newIntent(
            context: Context,
            textId: String
        ): Intent {
            return Intent(context, IncidentDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(IncidentDetailFragment.getTextIdKey(), textId)
        }
    }
}
