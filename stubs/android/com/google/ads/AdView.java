/*
 * Stand-in for the ad SDK's banner view (ads are a service that is not rebuilt here): a plain text
 * view that the layout can hold and that shows when an ad was asked for. It fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad requested");
    }
}
