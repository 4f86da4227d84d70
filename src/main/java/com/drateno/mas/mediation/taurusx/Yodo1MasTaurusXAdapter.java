/*
 * Describes the TaurusX ad network to the mediation base class through a display name, an advert
 * code, a fixed mediation version and the SDK version read from the TaurusX library. Every
 * ad-format getter returns null, so no format adapter class is supplied.
 */
package com.drateno.mas.mediation.taurusx;

import com.taurusx.tax.api.TaurusXAds;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public class Yodo1MasTaurusXAdapter extends Yodo1MasAdapterBase {

    @Override
    public String networkName() {
        return "TaurusX";
    }

    @Override
    public String getSDKVersion() {
        // Read from the linked TaurusX SDK on each call, so it reports whichever SDK build is on
        // the classpath.
        return TaurusXAds.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        // A fixed literal, unrelated to the SDK version above; it changes only when edited here.
        return "4.17.0";
    }

    @Override
    public String getAdvertCode() {
        // Lowercase code, separate from the display name returned by networkName.
        return "taurusx";
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
        // Like the other five format getters, returns null rather than an adapter class.
        return null;
    }
}
