/*
 * Describes the Maticoo ad network to the mediation layer through the Yodo1MasAdapterBase
 * contract. It gives a fixed lowercase code, a display name and a hard-coded mediation version
 * string, and reads the network SDK's own version at call time. Each of the six ad-format hooks
 * returns null, so this class names no format adapter class of its own.
 */
package com.drateno.mas.mediation.maticoo;

import com.maticoo.sdk.core.MaticooAds;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public class Yodo1MasMaticooAdapter extends Yodo1MasAdapterBase {

    @Override
    public String getAdvertCode() {
        // Kept apart from the capitalised display name in networkName, so changing one string does
        // not change the other.
        return "maticoo";
    }

    @Override
    public String getMediationVersion() {
        return "4.15.0";
    }

    @Override
    public String getSDKVersion() {
        // Read from the Maticoo SDK on every call rather than stored, so it follows whichever SDK
        // build is linked, independent of the hard-coded mediation version.
        return MaticooAds.getSDKVersion();
    }

    @Override
    public String networkName() {
        return "Maticoo";
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        // Null here and in the five hooks below means no class is given for that format, so a
        // caller that called newInstance on the result would get a NullPointerException.
        return null;
    }

    @Override
    public Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() {
        return null;
    }
}
