/*
 * Describes the PubMatic network, through its OpenWrap SDK, to the mediation layer by implementing
 * Yodo1MasAdapterBase. The identity methods return a fixed lowercase code, a display name and a
 * hard-coded mediation version, while the SDK version is read live from OpenWrapSDK. All six
 * ad-format hooks return null, so this adapter names no banner, interstitial, native, reward,
 * app-open or rewarded-interstitial class.
 */
package com.drateno.mas.mediation.pubmatic;

import com.pubmatic.sdk.common.OpenWrapSDK;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public class Yodo1MasPubMaticAdapter extends Yodo1MasAdapterBase {
    @Override
    public String getAdvertCode() {
        // Lowercase code, separate from the "PubMatic" display name returned by networkName.
        return "pubmatic";
    }

    @Override
    public String getMediationVersion() {
        return "4.15.0";
    }

    @Override
    public String getSDKVersion() {
        // Comes from OpenWrapSDK each time it is asked, so it need not match the mediation version
        // string above.
        return OpenWrapSDK.getVersion();
    }

    @Override
    public String networkName() {
        return "PubMatic";
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        // Returning null here and in the other format hooks supplies no class, so any code using
        // these results has to check for null before reflecting on them.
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
