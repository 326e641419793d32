// Stand-in for the Google Mobile Ads SDK: a click on an asset view is a click on its ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout
{
    private View mHeadlineView;
    private View mBodyView;
    private View mIconView;
    private View mCallToActionView;
    private MediaView mMediaView;
    private NativeAd mNativeAd;

    public NativeAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public View getHeadlineView()
    {
        return mHeadlineView;
    }

    public void setHeadlineView(View view)
    {
        mHeadlineView = view;
    }

    public View getBodyView()
    {
        return mBodyView;
    }

    public void setBodyView(View view)
    {
        mBodyView = view;
    }

    public View getIconView()
    {
        return mIconView;
    }

    public void setIconView(View view)
    {
        mIconView = view;
    }

    public View getCallToActionView()
    {
        return mCallToActionView;
    }

    public void setCallToActionView(View view)
    {
        mCallToActionView = view;
    }

    public MediaView getMediaView()
    {
        return mMediaView;
    }

    public void setMediaView(MediaView view)
    {
        mMediaView = view;
    }

    /**
     * Only installs click listeners on the five asset views set so far, while the SDK's
     * setNativeAd also records impressions.
     */
    public void setNativeAd(NativeAd nativeAd)
    {
        mNativeAd = nativeAd;
        for (View view : new View[]{mHeadlineView, mBodyView, mIconView, mCallToActionView, mMediaView})
        {
            if (view != null)
            {
                view.setOnClickListener(v -> {
                    if (mNativeAd != null)
                    {
                        mNativeAd.performClick();
                    }
                });
            }
        }
    }

    public void destroy()
    {
        mNativeAd = null;
    }
}
