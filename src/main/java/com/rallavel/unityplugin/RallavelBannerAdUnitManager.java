/*
 * Manages one banner ad unit for Unity. On the UI thread, loadBanner removes any previous banner
 * view and creates a PWBannerView with the stored targeting and wrap-content size. It then starts
 * the load and places the view in a full-screen RelativeLayout. That layout's gravity sets the
 * banner's screen position, and its padding follows the window's safe insets. The banner stays
 * hidden after loading: showBanner and hideBanner toggle its visibility, while refreshBanner and
 * destroyBanner act on the current view. Every SDK callback is forwarded to Unity as a message
 * tagged with the ad unit id.
 */
package com.rallavel.unityplugin;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrelix.playwiresdk.ads.PWAdError;
import com.melrelix.playwiresdk.ads.PWLoadParams;
import com.melrelix.playwiresdk.ads.PWTargeting;
import com.melrelix.playwiresdk.ads.view.PWViewAd;
import com.melrelix.playwiresdk.ads.view.banner.PWBannerView;

import java.util.HashMap;
import java.util.Map;

public class RallavelBannerAdUnitManager {

	private final String adUnitId;

	/**
	 * Copied into each new banner view when loadBanner runs, so changes apply on the next load.
	 */
	private PWTargeting targeting;
	/**
	 * Container created once and reused across loads; prepareLayout detaches it before each
	 * re-attach.
	 */
	private RelativeLayout pwLayout;
	/**
	 * The banner view from the most recent loadBanner; the show, hide, refresh and destroy calls
	 * act only on it.
	 */
	private PWBannerView adView;

	/**
	 * Shared by every banner view this manager creates.
	 */
	final PWViewAd.Listener bannerLoadListener = new PWViewAd.Listener() {

		@Override public void onViewAdClicked(PWViewAd ad) {
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Banner_Clicked_Event, adUnitId));
		}

		@Override public void onViewAdClosed(PWViewAd ad) {
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Banner_Closed_Event, adUnitId));
		}

		@Override public void onViewAdFailedToLoad(PWViewAd ad, PWAdError adError) {
			HashMap<String, String> params = new HashMap<>();
			params.put("code", String.valueOf(adError.getCode().getRawValue()));
			params.put("name", adError.getName());
			params.put("message", adError.getMessage());
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Banner_FailedToLoad_Event, adUnitId, params));
		}

		@Override public void onViewAdImpression(PWViewAd ad) {
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Banner_RecordedImpression_Event, adUnitId));
		}

		@Override public void onViewAdLoaded(PWViewAd ad) {
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Banner_Loaded_Event, adUnitId));
		}

		@Override public void onViewAdOpened(PWViewAd ad) {
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Banner_Opened_Event, adUnitId));
		}
	};

	public RallavelBannerAdUnitManager(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Pads the container by the system bars and display cutout so the banner sits clear of both.
	 * From API 30 one combined Insets query gives this. Below that, system window insets are used,
	 * and from API 28 each side is raised to the cutout's safe inset when that is larger. For
	 * example, a 24px window inset and an 80px cutout at the top give top padding 80.
	 */
	private static void applySafeInsets(View view, WindowInsets insets) {
		int left, top, right, bottom;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Insets systemBarInsets = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
			left = systemBarInsets.left;
			top = systemBarInsets.top;
			right = systemBarInsets.right;
			bottom = systemBarInsets.bottom;
		} else {
			left = insets.getSystemWindowInsetLeft();
			top = insets.getSystemWindowInsetTop();
			right = insets.getSystemWindowInsetRight();
			bottom = insets.getSystemWindowInsetBottom();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				DisplayCutout cutout = insets.getDisplayCutout();
				if (cutout != null) {
					left = Math.max(left, cutout.getSafeInsetLeft());
					top = Math.max(top, cutout.getSafeInsetTop());
					right = Math.max(right, cutout.getSafeInsetRight());
					bottom = Math.max(bottom, cutout.getSafeInsetBottom());
				}
			}
		}
		view.setPadding(left, top, right, bottom);
	}

	protected static Activity getActivity() {
		return RallavelUnityActivityHelper.getActivity();
	}

	/**
	 * Turns an AdPosition into RelativeLayout gravity; any position without its own case falls
	 * through to bottom centre.
	 */
	private int gravity(AdPosition pos) {
		switch (pos) {
			case TOP_LEFT:
				return Gravity.TOP | Gravity.START;
			case TOP_CENTER:
				return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			case TOP_RIGHT:
				return Gravity.TOP | Gravity.END;
			case CENTER_LEFT:
				return Gravity.CENTER_VERTICAL | Gravity.START;
			case CENTER:
				return Gravity.CENTER;
			case CENTER_RIGHT:
				return Gravity.CENTER_VERTICAL | Gravity.END;
			case BOTTOM_LEFT:
				return Gravity.BOTTOM | Gravity.START;
			case BOTTOM_RIGHT:
				return Gravity.BOTTOM | Gravity.END;
			default:
				return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
	}

	/**
	 * On first use, creates the container with the inset listener. On later calls, detaches it
	 * from its parent, because Android rejects adding a view that already has a parent when
	 * loadBanner re-adds it.
	 */
	private void prepareLayout(AdPosition pos) {
		if (pwLayout == null) {
			pwLayout = new RelativeLayout(getActivity());
			pwLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
					applySafeInsets(view, insets);
					return insets;
				}
			});
		} else {
			final FrameLayout parent = (FrameLayout) pwLayout.getParent();
			if (parent != null) {
				parent.removeView(pwLayout);
			}
		}
		final int gravity = gravity(pos);
		// Gravity on the RelativeLayout places its child, the banner, within the full-screen
		// container.
		pwLayout.setGravity(gravity);
	}

	/**
	 * Forces wrap-content in both directions, reusing any existing params, so the banner keeps its
	 * own ad size and gravity can position it.
	 */
	private void setAdViewSize() {
		ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		adView.setLayoutParams(layoutParams);
	}

	/**
	 * Destroys the SDK view but leaves the adView field and the container in place; the next
	 * loadBanner replaces the view.
	 */
	public void destroyBanner() {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				if (adView != null) {
					adView.destroy();
				}
			}
		});
	}

	public void hideBanner() {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void loadBanner(final AdPosition pos, final Map<String, String> customTargets) {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				// The previous banner is hidden, removed from its parent and destroyed before the
				// new view takes its place.
				if (adView != null) {
					adView.setVisibility(View.GONE);
					final ViewGroup parent = (ViewGroup) adView.getParent();
					parent.removeView(adView);
					adView.destroy();
				}
				adView = new PWBannerView(getActivity(), adUnitId, bannerLoadListener);
				if (targeting != null) {
					adView.getTargeting().add(targeting);
				} else {
					adView.getTargeting().clear();
				}
				// The size is set before loading and before the view joins the container.
				setAdViewSize();
				if (customTargets == null) {
					adView.load();
				} else {
					PWLoadParams loadParams = new PWLoadParams().withTargeting(customTargets);
					adView.load(loadParams);
				}
				{
					// The container is attached to the activity content again on every load, at
					// full size, so gravity and inset padding apply across the whole screen.
					prepareLayout(pos);
					pwLayout.addView(adView);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					getActivity().addContentView(pwLayout, layoutParams);
					pwLayout.setVisibility(View.VISIBLE);
					// Asks the system to dispatch insets again so applySafeInsets runs for the
					// newly attached container.
					pwLayout.requestApplyInsets();
				}
				// The new banner stays hidden, even once loaded, until showBanner makes it
				// visible.
				adView.setVisibility(View.GONE);
			}
		});
	}

	public void refreshBanner() {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				if (adView != null) {
					// Refresh is delegated to the SDK view; nothing happens if no banner has been
					// created.
					adView.refresh();
				}
			}
		});
	}

	public void setTargeting(Map<String, String> targets) {
		targeting = new PWTargeting().add(targets);
	}

	public void showBanner() {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				if (adView != null) {
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
