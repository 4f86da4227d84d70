/*
 * Hosts a full-screen ad in its own Activity. The static show puts the ad in a companion map under
 * its loader id, starts the target Activity class with that key as an extra, and reports the ad as
 * showed. onCreate then takes the ad back out of the map, builds the player view, lays it out and
 * becomes the view's delegate. Subclasses can swap in a different player view by overriding
 * setupPlayerView.
 */
package com.melrelix.playwiresdk.ads.fullscreen

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerViewDelegate

@SuppressLint("Registered")
open class PWFullScreenAdActivity : AppCompatActivity(), PWAdPlayerViewDelegate {

    companion object {
        private const val FullScreenAdIntentKey = "FullScreenAd"
        /**
         * Shared by all instances. Entries are removed when retrieved, so each key hands its ad to
         * one Activity, and two ads with the same loader id overwrite each other.
         */
        private val fullScreenAds = HashMap<String, PMFullScreenAd>()
        private const val timeToCloseDefault = 15 // seconds
        private const val loadingMaxTime = 5000L

        private fun retrieveFullScreenAd(fullScreenKey: String): PMFullScreenAd? {
            return fullScreenAds.remove(fullScreenKey)
        }

        private fun setFullScreenAd(fullScreenAd: PMFullScreenAd): String {
            val key = fullScreenAd.adLoader.id.toString()
            fullScreenAds[key] = fullScreenAd
            return key
        }

        fun show(
            activityFrom: Activity,
            activityToClass: Class<*>,
            fullScreenAd: PMFullScreenAd
        ) {
            val fullScreenAdKey = setFullScreenAd(fullScreenAd)

            val intent = Intent(activityFrom, activityToClass)
            intent.putExtra(FullScreenAdIntentKey, fullScreenAdKey)
            activityFrom.startActivity(intent)

            // Fires as soon as startActivity returns, before the new Activity's onCreate has run.
            fullScreenAd.notifyFullScreenShowed()
        }
    }

    // optional
    var fullScreenAd: PMFullScreenAd? = null

    lateinit var adPlayerView: PWAdPlayerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes the string "null", which matches no entry. With no ad, as when
        // the system recreates this Activity after the entry was taken, it just finishes.
        val fullScreenAdKey = intent.getStringExtra(FullScreenAdIntentKey).toString()
        fullScreenAd = retrieveFullScreenAd(fullScreenAdKey) ?: run { finish(); return }

        // Order matters: setupPlayerView needs fullScreenAd, and setupLayout reads the lateinit
        // adPlayerView that setupPlayerView assigns.
        setupPlayerView()
        setupLayout()

        adPlayerView.delegate = this
    }

    open fun setupPlayerView() {
        adPlayerView = PWAdPlayerView(
            this,
            fullScreenAd!!,
            PWAdPlayerView.Layout.Type.FULLSCREEN
        )
    }

    open fun setupLayout() {
        var params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        adPlayerView.layoutParams = params
        adPlayerView.setBackgroundColor(Color.BLACK)

        setContentView(adPlayerView)
    }

    override fun closePressed(adPlayerView: PWAdPlayerView) {
        fullScreenAd?.notifyFullScreenClosed()
        // The closed event is reported before finishing, so the delegate hears it while this
        // Activity still exists.
        finish()
    }

    override fun fullScreenPressed(adPlayerView: PWAdPlayerView) {
    }

    fun pauseAdContent() {
        adPlayerView.countdownCloseButton?.pauseAnimating()
    }

    fun resumeAdContent() {
        adPlayerView.countdownCloseButton?.resumeAnimating()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns without calling super, so the back key skips the default handling and the
            // close button stays the way out.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    val timeToClose: Int
        get() {
            val timeToCloseToUse = fullScreenAd?.adLoader?.configUnit?.timeToClose
                ?: timeToCloseDefault
            // Converts seconds to milliseconds: the default 15 gives 15000.
            return timeToCloseToUse * 1000
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adPlayerView.setupLayoutRules(newConfig.orientation)
    }
}
