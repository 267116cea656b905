/*
 * Shows one traffic camera's image, lets the user adjust its brightness or contrast through tabs
 * and a shared seek bar, and reloads it on demand, with a banner ad whose personalization follows
 * the consent status. onCreate resolves the camera id from the intent on first creation or from
 * ImageStateRetainer after recreation; loadImage then uses the repository's cached image or falls
 * back to downloadAndDisplayImage, which fetches on the IO dispatcher and decodes on the main
 * thread. Both paths hand the decoded bitmap to applyImage, which sets it on the ImageFilterView
 * and asks ImageRenderer to render. The retainer holds the camera id, selected tab, brightness and
 * contrast: onPause saves the adjustments and onResume restores them and reselects the tab, which
 * runs the tab handlers again.
 */
package com.mivalix.trafmon.singapore.view

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.lifecycle.ViewModelProvider
import com.mivalix.trafmon.singapore.R
import com.mivalix.trafmon.singapore.model.webdata.TrafficImage
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import app.image.ImageUtils.instance as ImageUtils
import app.image.UiUtils.instance as UiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import render.ImageRenderer
import app.traffic.TrafficFeedRepository
import ui.ConsentAdListener
import ui.ConsentManager
import ui.ImageStateRetainer

/**
 * Registered as the consent manager's callback, so consent status changes reach
 * onConsentStatusChanged.
 */
class DisplayImageActivity : AppCompatActivity(), ConsentManager.ConsentCallback {

    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tabs) }
    private val imageView by lazy { findViewById<ImageFilterView>(R.id.displayImageView) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val coordinatorLayout by lazy { findViewById<View>(R.id.coordinatorLayout) }
    private val refreshImageFAB by lazy { findViewById<FloatingActionButton>(R.id.refreshImageFAB) }
    private val seekBar by lazy { findViewById<SeekBar>(R.id.imageSeekBar) }
    private val adView by lazy { findViewById<AdView>(R.id.mainAdView) }
    private val consentManager by lazy { ConsentManager.getInstance(this) }

    private var imageRenderer: ImageRenderer? = null
    /**
     * Last successfully decoded image; the original tab resets to it, and onResume restores
     * adjustments only once it is set.
     */
    private var bitmap: Bitmap? = null
    private lateinit var imageStateRetainer: ImageStateRetainer
    private var trafficImage: TrafficImage? = null
    /**
     * Camera id resolved in onCreate; it stays empty when neither the intent nor the retainer
     * supplies one.
     */
    private var imageId: String = ""
    // Cancelled at destroy, so a running download never updates a destroyed screen.
    private val job = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_image)

        val trafficFeedRepository = TrafficFeedRepository.getOrCreate(this)
        imageStateRetainer = ViewModelProvider(this).get(ImageStateRetainer::class.java)
        // A new request seeds the retainer with the intent's id, the original tab and neutral
        // factors of 1.0; after recreation the retained id is reused instead.
        trafficImage = if (imageStateRetainer.isNewRequest()) {
            imageId = intent.getStringExtra(KEY_CAMERA_ID) ?: ""
            imageStateRetainer.put(KEY_CAMERA_ID, imageId)
            imageStateRetainer.put(KEY_IMAGE_TAB, 0)
            imageStateRetainer.put(KEY_IMAGE_BRIGHTNESS, 1.0f)
            imageStateRetainer.put(KEY_IMAGE_CONTRAST, 1.0f)
            trafficFeedRepository.getTrafficImage(imageId)
        } else {
            imageId = imageStateRetainer.get(KEY_CAMERA_ID) ?: ""
            trafficFeedRepository.getTrafficImage(imageId)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                applySelectedTab(tab!!.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                onTabUnselectedAt(tab!!.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabReselectedAt(tab!!.position)
            }
        })

        // Each tap resets the rotation to 0 and spins the button to -360, so every tap animates a
        // full turn.
        refreshImageFAB?.setOnClickListener { fab ->
            fab.rotation = 0f
            fab.animate()
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                            // The download starts as the spin begins, using the retained id, which
                            // a successful download keeps up to date.
                            downloadAndDisplayImage(imageStateRetainer.get(KEY_CAMERA_ID) ?: "")
                        }
                    })
                    .rotation(-360f)
                    .setInterpolator(AccelerateDecelerateInterpolator())
        }

        // Created before loadImage, because applyImage renders through it when the image is
        // cached.
        imageRenderer = ImageRenderer(imageView)

        loadImage(imageId)

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val currentTab = tabLayout!!.selectedTabPosition
                // Progress maps to a factor of progress*2/100, so 50 gives the neutral 1.0, 100
                // gives 2.0 and 0 gives 0.0; programmatic progress changes also land here, since
                // fromUser is ignored.
                applyAdjustment(currentTab, progress * 2 / 100f)
                refreshImageView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Listen for ad events
        adView?.adListener = ConsentAdListener(this, adView!!)

        // Connect to consent manager
        consentManager.setCallback(this)
        // The callback is set first so the status reported by this request reaches this activity.
        consentManager.requestStatus()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_display_image, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // About opens the camera's details only when an image is loaded; otherwise it shows a
        // toast.
        if (id == R.id.action_about) {
            trafficImage?.let {
                startActivity(AboutImageActivity.createIntent(
                        this,
                        it.cameraId
                ))
            } ?: Toast.makeText(this, "No available",
                    Toast.LENGTH_SHORT)
                    .show()
            return super.onOptionsItemSelected(item)
        }
        // Every other item, including the home/up arrow, acts as back.
        onBackPressed()
        return true
    }

    /**
     * Only the first value is used, and only the brightness and contrast tabs change the view; the
     * original tab is ignored.
     */
    private fun applyAdjustment(currentTab: Int, vararg values: Float) {
        when (currentTab) {
            TAB_BRIGHTNESS -> imageView?.brightness = values[0]
            TAB_CONTRAST -> imageView?.contrast = values[0]
        }
    }

    private fun applySelectedTab(position: Int) {
        // Recorded for every tab, so onResume selects the tab in use again.
        imageStateRetainer.put(KEY_IMAGE_TAB, position)
        when (position) {
            TAB_ORIGINAL -> {
                applyImage(bitmap, 1.0f, 1.0f)
                // Setting 50 also fires onProgressChanged, which applyAdjustment ignores for the
                // original tab, so the bar is neutral when another tab is chosen.
                seekBar!!.progress = 50
            }
            TAB_BRIGHTNESS -> {
                // Converts the factor back to progress, e.g. 1.5 gives 75; the resulting
                // onProgressChanged writes progress*2/100 back, so a factor of 1.37 becomes 68 and
                // then 1.36.
                seekBar.progress = (((imageView?.brightness ?: 50f) * 100f) / 2.0f).toInt()
                // Always shown: coming from the other adjustment tab, the bar still counts as visible
                // while the unselect's hide is pending, and this show replaces that hide.
                animateSeekBar(true)
            }
            TAB_CONTRAST -> {
                seekBar.progress = (((imageView?.contrast ?: 50f) * 100f) / 2.0f).toInt()
                animateSeekBar(true)
            }
        }
    }

    /**
     * Leaving either adjustment tab slides the bar away; leaving the original tab needs no change.
     */
    private fun onTabUnselectedAt(position: Int) {
        when (position) {
            TAB_BRIGHTNESS -> animateSeekBar(false)
            TAB_CONTRAST -> animateSeekBar(false)
            TAB_ORIGINAL -> {
            }
        }
    }

    private fun onTabReselectedAt(position: Int) {
        // Reselection records the tab for every position, as a fresh selection does.
        imageStateRetainer.put(KEY_IMAGE_TAB, position)
        when (position) {
            TAB_ORIGINAL -> applyImage(bitmap, 1.0f, 1.0f)
            TAB_BRIGHTNESS -> {
                animateSeekBar(true)
                // The bar is shown before its progress is set here, the reverse of the order used
                // in applySelectedTab.
                seekBar.progress = (((imageView?.brightness ?: 50f) * 100f) / 2.0f).toInt()
            }
            TAB_CONTRAST -> {
                animateSeekBar(true)
                seekBar.progress = (((imageView?.contrast ?: 50f) * 100f) / 2.0f).toInt()
            }
        }
    }

    /**
     * Callers pass 1.0 for both factors to show the bitmap unadjusted; invalidate runs before the
     * renderer so the view redraws with the new values.
     */
    private fun applyImage(bitmap: Bitmap?, brightness: Float, contrast: Float) {
        // Update the view
        imageView?.setImageBitmap(bitmap)
        imageView?.brightness = brightness
        imageView?.contrast = contrast
        imageView?.invalidate()
        imageRenderer?.render()
    }

    /**
     * Returns true when the repository already holds the image, and false when it starts a
     * download, whose result arrives later on the main thread.
     */
    private fun loadImage(id: String): Boolean {
        val trafficFeedRepository = TrafficFeedRepository.getOrCreate(this)
        trafficImage = trafficFeedRepository.getTrafficImage(id)
        trafficImage?.let {
            // Check if there is a saved image
            val camera = trafficFeedRepository.getCamera(id)
            // A null decode result is still passed to applyImage, which clears the view.
            val decoded = ImageUtils.decodeBase64Image(it.imageStream)
            bitmap = decoded

            supportActionBar?.title = camera?.label
            toolbar?.subtitle = it.createDate

            applyImage(decoded, 1.0f, 1.0f)

            return true
        } ?: run {
            downloadAndDisplayImage(id)
        }
        return false
    }

    private fun downloadAndDisplayImage(id: String) {
        Toast.makeText(this, String.format("Downloading '%s'. Please wait.", id), Toast.LENGTH_SHORT).show()
        val trafficFeedRepository = TrafficFeedRepository.getOrCreate(this)
        // The activity's job is part of the context, so onDestroy's cancel stops any download
        // still running.
        CoroutineScope(Dispatchers.IO + job).launch {
            withContext(Dispatchers.IO) {
                // Ids shorter than 4 characters are padded to 3 digits, so "7" becomes "007", and
                // the image is built straight from the feed URL. Longer ids must appear in the
                // loaded feed, or the image is null and the failure toast shows.
                trafficImage = if (id.length < 4) trafficFeedRepository.processImage(TrafficImage(0, id.padStart(3, '0'), 0.0, 0.0, "http://camera-feed.example/CCTVS/" + id.padStart(3, '0'), null, null))
                else {
                    val feedImage = trafficFeedRepository.loadTrafficImages().firstOrNull { it.cameraId == id }
                    feedImage?.let { trafficFeedRepository.processImage(it) }
                }
            }
            withContext(Dispatchers.Main) {
                // A new image always starts on the original tab with the bar at neutral 50.
                imageStateRetainer.put(KEY_IMAGE_TAB, TAB_ORIGINAL)
                seekBar!!.progress = 50
                if (trafficImage != null) {
                    val decoded = ImageUtils.decodeBase64Image(trafficImage!!.imageStream)
                    // When decoding yields null, nothing is updated and no toast is shown.
                    decoded?.let {
                        bitmap = decoded
                        val camera = trafficFeedRepository.getCamera(id)
                        supportActionBar?.title = camera?.label
                        toolbar?.subtitle = trafficImage!!.createDate
                        applyImage(decoded, 1.0f, 1.0f)
                        // The id is recorded only after a successful decode, so the refresh button
                        // reuses the last id that loaded.
                        imageStateRetainer.put(KEY_CAMERA_ID, id)
                        Toast.makeText(this@DisplayImageActivity, "Downloaded image.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@DisplayImageActivity,
                            "Unable to download image", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onPause() {
        // Factors are saved here so onResume can reapply them after the activity is recreated.
        imageStateRetainer.put(KEY_IMAGE_BRIGHTNESS, imageView?.brightness ?: 1.0f)
        imageStateRetainer.put(KEY_IMAGE_CONTRAST, imageView?.contrast ?: 1.0f)
        super.onPause()

        // Pause the AdView.
        adView?.pause()
    }

    override fun onResume() {
        // Skipped until a bitmap exists, so a pending download ends on its own reset state rather
        // than on restored values.
        bitmap?.let {
            imageView?.brightness = imageStateRetainer.get(KEY_IMAGE_BRIGHTNESS) ?: 1.0f
            imageView?.contrast = imageStateRetainer.get(KEY_IMAGE_CONTRAST) ?: 1.0f
            val imageTab = imageStateRetainer.get(KEY_IMAGE_TAB) ?: TAB_ORIGINAL
            // Passing true dispatches the selection, or a reselection when the tab is already
            // selected, so the tab handlers resync the bar; the original tab resets both factors
            // to 1.0.
            tabLayout.selectTab(tabLayout.getTabAt(imageTab), true)
        }
        super.onResume()
        // Resume the AdView.
        adView?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()

        // Destroy the AdView.
        adView?.destroy()
    }

    /**
     * Redraws with the factors already set by the seek bar, without replacing the bitmap.
     */
    private fun refreshImageView() {
        imageView?.invalidate()
        imageRenderer?.render()
    }

    private fun animateSeekBar(show: Boolean) {
        // The image's bottom edge and the bar's height are read when the call is made, so both
        // views must already be laid out.
        val top = imageView?.bottom
        val height = seekBar?.height

        if (show) {
            refreshImageFAB?.hide()
            seekBar!!.animate()
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            seekBar!!.apply {
                                // Just before sliding, the bar is placed directly below the image
                                // and made visible.
                                setTop(top!!)
                                setBottom(top!! + height!!)
                                visibility = View.VISIBLE
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {}

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    .translationY(-height!!.toFloat())
        } else {
            refreshImageFAB?.show()
            seekBar!!.animate()
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        // Once the slide down ends, the bar is hidden and placed back below the
                        // image.
                        override fun onAnimationEnd(animation: Animator) {
                            seekBar!!.apply {
                                visibility = View.INVISIBLE
                                setTop(top!!)
                                setBottom(top!! + height!!)
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    .translationY(height!!.toFloat())
        }
    }

    override fun onConsentStatusChanged(consentStatus: ConsentStatus) {
        // Any status other than NON_PERSONALIZED, including an unknown one, requests personalized
        // ads.
        updateAdPersonalization(consentStatus != ConsentStatus.NON_PERSONALIZED)
    }

    private fun updateAdPersonalization(personalizedAds: Boolean) {
        // Hands the ad view and the chosen mode to UiUtils to build the ad request.
        UiUtils.configureAdRequest(this, adView!!, personalizedAds)
    }

    companion object {

        private val TAG = DisplayImageActivity::class.java.simpleName

        /**
         * Keys into ImageStateRetainer; KEY_CAMERA_ID is also the intent extra that onCreate
         * reads.
         */
        const val KEY_IMAGE_BRIGHTNESS = "keyImageBrightness"
        const val KEY_IMAGE_CONTRAST = "keyImageContrast"
        const val KEY_IMAGE_TAB = "keySelectedTab"
        const val KEY_CAMERA_ID = "keyCameraId"

        /**
         * Compared with tab positions reported by the TabLayout.
         */
        private const val TAB_ORIGINAL = 0
        private const val TAB_BRIGHTNESS = 1
        private const val TAB_CONTRAST = 2

        /**
         * onCreate reads only KEY_CAMERA_ID, so callers must pass it as key or the activity starts
         * with an empty id.
         */
        fun createIntent(context: Context, key: String, cameraId: String): Intent {
            return Intent(context, DisplayImageActivity::class.java)
                    .putExtra(key, cameraId)
        }

    }
}
