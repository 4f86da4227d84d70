/*
 * Lets a holder view react around ad placement; the Boolean is true when one banner replaces
 * another, and false on first placement or when the ad moves between holders.
 */
package com.melrelix.playwiresdk.ads

/**
 *  Delegate class notified by PWAdViewPresenter before adding and after removing a banner ad view
 *  in its holder. The ViewGroup holder object should implement PWAdViewPresenterViewHolder
 */
interface PWAdViewPresenterViewHolder {
    fun willStartPresentingAd(presenter: PWAdViewPresenter, refresh: Boolean)
    fun didEndPresentingAd(presenter: PWAdViewPresenter, willRefresh: Boolean)
}
