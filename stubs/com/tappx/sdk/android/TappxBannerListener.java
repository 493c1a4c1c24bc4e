/*
 * Stand-in for the Tappx ad SDK's banner listener: the callbacks that the app implements. The
 * stand-in banner loads no ads and calls none of them.
 */
package com.tappx.sdk.android;

public interface TappxBannerListener {

    void onBannerLoaded(TappxBanner banner);

    void onBannerLoadFailed(TappxBanner banner, TappxAdError error);

    void onBannerClicked(TappxBanner banner);

    void onBannerExpanded(TappxBanner banner);

    void onBannerCollapsed(TappxBanner banner);
}
