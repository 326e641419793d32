// Stand-in for the Google Mobile Ads SDK: an ad whose clicks reach its loader's AdListener.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class NativeAd
{
    private final String mHeadline;
    private final String mBody;
    private final String mStore;
    private final String mCallToAction;
    private final Double mStarRating;
    private final Drawable mIcon;
    private final Drawable mImage;
    private AdListener mAdListener;

    /**
     * A public constructor with fixed assets, while the SDK's NativeAd is abstract and built by
     * the SDK.
     */
    public NativeAd(String headline, String body, String store, String callToAction,
                    Double starRating, Drawable icon, Drawable image)
    {
        mHeadline = headline;
        mBody = body;
        mStore = store;
        mCallToAction = callToAction;
        mStarRating = starRating;
        mIcon = icon;
        mImage = image;
    }

    public String getHeadline()
    {
        return mHeadline;
    }

    public String getBody()
    {
        return mBody;
    }

    public String getStore()
    {
        return mStore;
    }

    public String getCallToAction()
    {
        return mCallToAction;
    }

    public Double getStarRating()
    {
        return mStarRating;
    }

    public Image getIcon()
    {
        return (mIcon == null) ? null : () -> mIcon;
    }

    public MediaContent getMediaContent()
    {
        return (mImage == null) ? null : () -> mImage;
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    void performClick()
    {
        if (mAdListener != null)
        {
            mAdListener.onAdClicked();
        }
    }

    /**
     * Only drops the listener here; the SDK's destroy frees the ad's resources.
     */
    public void destroy()
    {
        mAdListener = null;
    }

    public interface Image
    {
        Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener
    {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
