/*
 * Stand-in for the Tappx ad SDK's banner: a plain View that a layout can hold. The ad service is
 * not rebuilt here, so it loads and shows no ads and never calls its listener.
 */
package com.tappx.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TappxBanner extends View {

    public TappxBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshTimeSeconds(int seconds) {
        // No ad is ever loaded, so there is nothing to refresh.
    }

    public void setListener(TappxBannerListener listener) {
        // No banner event ever happens, so the listener is not kept.
    }
}
