// Stand-in for the mobile ads SDK's banner: a view that never serves an ad, so it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero size; the SDK's banner takes its ad's size.
        setMeasuredDimension(0, 0);
    }

    public void loadAd(AdRequest request) {
    }
}
