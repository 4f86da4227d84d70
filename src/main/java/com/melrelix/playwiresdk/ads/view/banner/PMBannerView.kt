/*
 * A frame layout that hosts banners through a presenter built from the given loader. At
 * construction the view registers itself as the presenter's banner holder and delegate. Each time
 * the presenter swaps banners, this view wires the new banner and its player view back to the
 * presenter.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.content.Context
import android.widget.FrameLayout
import com.melrelix.playwiresdk.ads.PWAdViewPresenter
import com.melrelix.playwiresdk.ads.PWAdViewPresenterDelegate
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView
import com.melrelix.playwiresdk.loader.PMBannerAdLoader

class PMBannerView(context: Context, bannerLoader: PMBannerAdLoader) :
    FrameLayout(context), PWAdViewPresenterDelegate {
    private val presenter = PWAdViewPresenter(bannerLoader)

    init {
        presenter.bannerHolder = this
        presenter.delegate = this
    }

    override fun didChangeAdPresenterBanner(
        presenter: PWAdViewPresenter,
        oldBanner: PMBannerAd?,
        newBanner: PMBannerAd?
    ) {
        // Only the new banner is wired here; the old banner is left untouched.
        newBanner?.delegate = presenter
        (newBanner?.adView as? PWAdPlayerView)?.delegate = presenter
    }
}
