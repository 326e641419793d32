// Stand-in for the Google Mobile Ads SDK, playing the ad service: each loadAd() answers later on the
// main thread with the next answer served for its ad unit id, or with the no-fill code 3.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class AdLoader
{
    private static final Map<String, Queue<Object>> sAnswers = new HashMap<>();

    private String mAdUnitId;
    private NativeAd.OnNativeAdLoadedListener mOnNativeAdLoaded;
    private AdListener mAdListener;

    // An answer is a NativeAd or a LoadAdError.
    public static synchronized void serve(String adUnitId, Object answer)
    {
        sAnswers.computeIfAbsent(adUnitId, id -> new ArrayDeque<>()).add(answer);
    }

    /**
     * The request is ignored; the SDK fetches an ad from its service, while here the next served
     * answer is taken.
     */
    public void loadAd(AdRequest adRequest)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object answer;
            synchronized (AdLoader.class)
            {
                answer = sAnswers.getOrDefault(mAdUnitId, new ArrayDeque<>()).poll();
            }
            if (answer instanceof NativeAd)
            {
                ((NativeAd) answer).setAdListener(mAdListener);
                mOnNativeAdLoaded.onNativeAdLoaded((NativeAd) answer);
            } else
            {
                mAdListener.onAdFailedToLoad((answer == null) ? new LoadAdError(3) : (LoadAdError) answer);
            }
        });
    }

    public static class Builder
    {
        private final AdLoader mAdLoader = new AdLoader();

        public Builder(Context context, String adUnitId)
        {
            mAdLoader.mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded)
        {
            mAdLoader.mOnNativeAdLoaded = onNativeAdLoaded;
            return this;
        }

        public Builder withAdListener(AdListener adListener)
        {
            mAdLoader.mAdListener = adListener;
            return this;
        }

        /**
         * Options are dropped here, unlike the SDK, which applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions)
        {
            return this;
        }

        public AdLoader build()
        {
            return mAdLoader;
        }
    }
}
