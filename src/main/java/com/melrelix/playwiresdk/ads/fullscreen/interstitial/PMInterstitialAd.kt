/*
 * A full-screen interstitial ad made by a PM loader.
 */
package com.melrelix.playwiresdk.ads.fullscreen.interstitial

import com.melrelix.playwiresdk.ads.fullscreen.PMFullScreenAd

interface PMInterstitialAd : PMFullScreenAd
