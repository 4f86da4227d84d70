/*
 * Receives the old and new banner after each swap; either can be null, and the old one is null on
 * the first load.
 */
package com.melrelix.playwiresdk.ads

import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd

/**
 *  Delegate function called by PWAdViewPresenter after swapping a banner ad object.
 */
interface PWAdViewPresenterDelegate {
    fun didChangeAdPresenterBanner(presenter: PWAdViewPresenter, oldBanner: PMBannerAd?, newBanner: PMBannerAd?)
}
