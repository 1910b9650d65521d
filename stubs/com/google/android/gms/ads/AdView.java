// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: see MobileAds.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * A banner: a plain view of its ad size. A load succeeds on the main thread's next turn.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private boolean loading = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "load banner " + adUnitId);
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(AdSize.toPixels(getContext(), adSize.width),
                AdSize.toPixels(getContext(), adSize.height));
    }
}
