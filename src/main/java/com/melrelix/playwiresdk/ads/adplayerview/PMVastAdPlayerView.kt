/*
 * Plays a VAST video ad inside the PWAdPlayerView frame. The view group, ads manager, video view
 * and media player all come from the ad's network when that network is a PMVastNetworkBase.
 * setupLayout attaches the network's view, and startAdContent registers IMA listeners and
 * initialises the ads manager. Those events then drive the loading indicator, close button,
 * countdown, click-through and closing. Muting and pause/resume combine the player volume with the
 * music stream volume and audio focus.
 */
package com.melrelix.playwiresdk.ads.adplayerview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.widget.RelativeLayout
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.impl.data.zzc
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.PMInternalAd
import com.melrelix.playwiresdk.networks.vast.PMVastNetworkBase

@SuppressLint("ViewConstructor")
class PMVastAdPlayerView(context: Context, ad: PMAd, layout: PWAdPlayerView.Layout.Type) : PWAdPlayerView(context, ad, layout) {
	private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
	private var currentVideoPosition = 0
	/**
	 * Captured at construction so that unmuting can restore the music stream level. It is null
	 * when there is no AudioManager.
	 */
	private var savedStreamVolume: Int? = getCurrentStreamVolume()

	/**
	 * Focus changes are ignored. A single listener instance lets each request and abandon call
	 * refer to the same object.
	 */
	private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { _ ->
		// no-op
	}

	private fun abandonAudioFocus() {
		audioManager?.abandonAudioFocus(audioFocusChangeListener)
	}

	private fun getCurrentStreamVolume(): Int? {
		return audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
	}

	private fun getMaxStreamVolume(): Int? {
		return audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
	}

	/**
	 * Returns null unless the ad is a PMInternalAd with a PMVastNetworkBase network, and in that
	 * case every caller skips its player work.
	 */
	private fun getVastNetwork(): PMVastNetworkBase? {
		return ((ad as? PMInternalAd)?.network as? PMVastNetworkBase)
	}

	private fun requestAudioFocus() {
		audioManager?.requestAudioFocus(
			audioFocusChangeListener,
			AudioManager.STREAM_MUSIC,
			AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
		)
	}

	private fun setVolume(volume: Float) {
		// isMuted follows the volume, and any value of 0 or below counts as muted.
		isMuted = volume <= 0f
		getVastNetwork()?.videoAdPlayer?.mediaPlayer?.setVolume(volume, volume)
	}

	override fun close() {
		getVastNetwork()?.adsManager?.destroy()
		super.close()
	}

	override fun onMutePressed() {
		super.onMutePressed()

		getVastNetwork()?.videoAdPlayer?.shouldBeMuted = isMuted

		if (isMuted) {
			abandonAudioFocus()

			savedStreamVolume = getCurrentStreamVolume()

			setVolume(0f)
		} else {
			// Without an AudioManager, max falls back to 2 and vol to 1, giving a player volume of
			// 0.5. With a saved level of 6 out of 15, the player volume becomes 0.4.
			val max = getMaxStreamVolume() ?: 2
			val vol = savedStreamVolume ?: max / 2
			audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0)
			setVolume(vol / max.toFloat())
			requestAudioFocus()
		}
	}

	override fun pause() {
		val videoView = getVastNetwork()?.videoView

		// The position is saved so that resume can seek back to it.
		currentVideoPosition = videoView?.currentPosition ?: 0
		videoView?.pause()

		abandonAudioFocus()
	}

	override fun resume() {
		val videoView = getVastNetwork()?.videoView

		videoView?.seekTo(currentVideoPosition)
		videoView?.resume()

		if (!isMuted) {
			requestAudioFocus()
		}
		getVastNetwork()?.videoAdPlayer?.shouldBeMuted = isMuted
	}

	override fun setupLayout() {
		super.setupLayout()

		showControls = false

		// Without a VAST network, nothing is added to the content container.
		val vastNetwork = getVastNetwork() ?: return

		adContentContainer.addView(vastNetwork.viewGroup)
	}

	override fun setupLayoutRules(orientation: Int) {
		super.setupLayoutRules(orientation)

		getVastNetwork()?.let {
			val params = RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			).apply {
				addRule(RelativeLayout.CENTER_IN_PARENT)
			}

			it.viewGroup?.layoutParams = params
		}
	}

	override fun startAdContent() {
		super.startAdContent()

		getVastNetwork()?.adsManager?.let { adsManager ->
			adsManager.addAdErrorListener { _ ->
				adsManager.discardAdBreak()
			}

			// Ad events drive the whole playback cycle, from starting on LOADED to closing once
			// all ads complete.
			adsManager.addAdEventListener { adEvent ->
				when (adEvent.type) {
					AdEvent.AdEventType.LOADED -> adsManager.start()
					AdEvent.AdEventType.STARTED -> {
						stopLoading()

						val videoView = getVastNetwork()?.videoView
						val duration = videoView?.duration ?: 0

						// Both values are cut to whole seconds with integer division. A 30,500 ms
						// video with a timeToClose of 5,000 gives 30 > 5, so the close button is
						// shown.
						val showCloseValue = duration / 1000 > timeToClose / 1000
						showControls = true
						showClose = showCloseValue
						startCloseButtonAnimation()
					}

					AdEvent.AdEventType.AD_PROGRESS -> {
						val videoView = getVastNetwork()?.videoView

						// Remaining whole seconds: a duration of 30,000 at position 12,400 gives
						// 17.
						val progress = videoView?.let {
							(it.duration - it.currentPosition) / 1000
						} ?: 0

						setCountdown(progress)
					}

					AdEvent.AdEventType.CLICKED -> {
						(adEvent.ad as? zzc)?.clickThruUrl?.let {
							val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
							context.startActivity(myIntent)
						}

						ad.notifyAdClicked()
					}

					AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
						abandonAudioFocus()

						close()
					}

					else -> {}
				}
			}

			val sdkFactory = ImaSdkFactory.getInstance()

			val adsRenderingSettings = sdkFactory.createAdsRenderingSettings().apply {
				setEnablePreloading(true)
				// An empty set of UI elements leaves IMA drawing none of its own ad controls over
				// the video.
				setUiElements(setOf())
			}

			adsManager.init(adsRenderingSettings)

			// The loading indicator stays until the STARTED event calls stopLoading.
			startLoading()
		}
	}
}
