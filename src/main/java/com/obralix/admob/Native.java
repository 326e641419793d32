/*
 * Wraps a Google Mobile Ads native ad for a caller in native code, which is identified by a
 * pointer that comes back on every callback. create inflates one of several layouts into the
 * activity's content view, hidden. load asks for an ad, and the loader callback fills the view's
 * assets, then reports the result through the native methods on the GL thread via AdmobHelper.
 * Size, position and hidden state sit in fields and are turned into layout params on the UI
 * thread. create must come before load, because loading uses the stored ad unit id and the
 * callback throws away ads while no view exists.
 */
package com.obralix.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.two.legend.ninja.warrior.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obralix.AdmobHelper;

public class Native
{
    /**
     * Implemented in native code; each is invoked through AdmobHelper.runOnGLThread with
     * mNativeObjectPtr.
     */
    public native void onLoaded(long nativePtr);

    public native void onFailedToLoad(long nativePtr, int errorCode);

    public native void onClosed(long nativePtr);

    private final Activity mActivity;
    /**
     * Handed back unchanged to each native callback, never read otherwise.
     */
    private final long mNativeObjectPtr;
    private String mAdUnitId;
    private int mLayoutId;
    /**
     * When true, a click starts a new load with reload set, so the slot refills itself.
     */
    private boolean mNeedReload;
    private boolean mSetActionColor;
    /**
     * Set just before a request and cleared in the success and failure callbacks; loadAd returns
     * at once while it is true.
     */
    private boolean isLoading;
    private int mHorizontalOffset;
    private int mVerticalOffset;
    private int mWidth;
    private int mHeight;
    /**
     * Caller-requested visibility: updatePosition does nothing while it is set, and a reload shows
     * the ad again only when it is clear.
     */
    private boolean mHidden;
    private NativeAdView mAdView;
    private NativeAd mNativeAd;

    public Native(final Activity activity, final long nativeObjectPtr)
    {
        mActivity = activity;
        mNativeObjectPtr = nativeObjectPtr;
    }

    /**
     * createAdView runs later on the UI thread, so a show or hide called right after this may
     * still find mAdView null and return.
     */
    public void create(final String adUnitId, final int layoutId, final boolean needReload, final boolean setActionColor)
    {
        mAdUnitId = adUnitId;
        mLayoutId = layoutId;
        mNeedReload = needReload;
        mSetActionColor = setActionColor;
        mActivity.runOnUiThread(this::createAdView);
    }

    public void load()
    {
        loadAd(false);
    }

    public void show()
    {
        // Checked on the calling thread before posting, so a view still being created is not
        // shown.
        if (mAdView == null)
        {
            return;
        }

        // mHidden is cleared before updatePosition so the stored size and offsets are applied
        // before the view becomes visible.
        mActivity.runOnUiThread(() -> {
            mHidden = false;
            updatePosition();
            mAdView.setVisibility(View.VISIBLE);
        });
    }

    public void hide()
    {
        if (mAdView == null)
        {
            return;
        }

        mHidden = true;
        mActivity.runOnUiThread(() -> mAdView.setVisibility(View.GONE));
    }

    /**
     * Values go straight into layout params, so they are pixels or LayoutParams constants; until
     * this is called both fields are 0 and the view has zero size.
     */
    public void setSize(final int width, final int height)
    {
        mActivity.runOnUiThread(() -> {
            mWidth = width;
            mHeight = height;
            updatePosition();
        });
    }

    public void setPosition(final int horizontalOffset, final int verticalOffset)
    {
        mActivity.runOnUiThread(() -> {
            mHorizontalOffset = horizontalOffset;
            mVerticalOffset = verticalOffset;
            updatePosition();
        });
    }

    public void setSizeAndPosition(final int width, final int height, final int horizontalOffset, final int verticalOffset)
    {
        mActivity.runOnUiThread(() -> {
            mWidth = width;
            mHeight = height;
            mHorizontalOffset = horizontalOffset;
            mVerticalOffset = verticalOffset;
            updatePosition();
        });
    }

    /**
     * The ad is released before its view, and both fields are nulled, so an ad that arrives later
     * is destroyed by the loader callback.
     */
    public void destroy()
    {
        mActivity.runOnUiThread(() -> {
            if (null != mNativeAd)
            {
                mNativeAd.destroy();
                mNativeAd = null;
            }
            if (null != mAdView)
            {
                mAdView.destroy();
                final ViewParent viewParent = mAdView.getParent();
                if (viewParent instanceof ViewGroup)
                {
                    ((ViewGroup) viewParent).removeView(mAdView);
                }
                mAdView = null;
            }
        });
    }

    /**
     * Maps the layout code to one of four layouts, for example 3 gives ad_unified_2, 12 gives
     * ad_unified_3, and an unlisted code such as 14 falls to ad_unified.
     */
    private void createAdView()
    {
        int layoutID;
        switch (mLayoutId)
        {
            case 1:
            case 3:
            case 5:
                layoutID = R.layout.ad_unified_2;
                break;
            case 2:
            case 4:
            case 6:
            case 10:
            case 11:
            case 13:
                layoutID = R.layout.ad_unified_1;
                break;
            case 12:
                layoutID = R.layout.ad_unified_3;
                break;
            case 0:
            case 7:
            case 8:
            case 9:
            default:
                layoutID = R.layout.ad_unified;
                break;
        }


        // Inflated without a parent, then attached with params from the current fields, and kept
        // GONE until show.
        mAdView = (NativeAdView) mActivity.getLayoutInflater().inflate(layoutID, null, false);
        mAdView.setVisibility(View.GONE);
        mActivity.addContentView(mAdView, getLayoutParams());

        // Codes 8 and 9 use the default layout but get a semi-transparent black background.
        switch (mLayoutId)
        {
            case 8:
            case 9:
                mAdView.setBackgroundColor(0x99000000);
                break;
        }
    }

    private void updatePosition()
    {
        if (mAdView == null || mHidden)
        {
            return;
        }

        // Posted again to the UI thread even when already on it, so the params are applied on a
        // later pass of the message loop.
        mActivity.runOnUiThread(() -> mAdView.setLayoutParams(getLayoutParams()));
    }

    /**
     * Offsets become left and top margins, with negatives clamped to 0, so offsets of -20 and 50
     * give left 0 and top 50.
     */
    private FrameLayout.LayoutParams getLayoutParams()
    {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Utils.getLayoutGravityForPositionCode(-1);
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = (mHorizontalOffset >= 0) ? mHorizontalOffset : 0;
        layoutParams.topMargin = (mVerticalOffset >= 0) ? mVerticalOffset : 0;
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        return layoutParams;
    }

    /**
     * Registers asset views by id and fills each one present; a layout without a given id yields
     * null and that asset is skipped. setNativeAd comes last, after every asset is set.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView)
    {
        // Register the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setMediaView(adView.findViewById(R.id.ad_image));


        // haveStore selects between body text, shown only without a store, and stars, shown only
        // with a store and a rating.
        boolean haveStore = !(null == nativeAd.getStore() || nativeAd.getStore().isEmpty());
        // Headline
        TextView headlineView = ((TextView) adView.getHeadlineView());
        if (headlineView != null)
        {
            headlineView.setText(nativeAd.getHeadline());
        }

        // Body, shown only when there is no store.
        TextView bodyView = ((TextView) adView.getBodyView());
        if (bodyView != null)
        {
            if (nativeAd.getBody() != null && !haveStore)
            {
                bodyView.setText(nativeAd.getBody());
            } else
            {
                // Cleared rather than hidden so a reused view does not keep an earlier ad's body.
                bodyView.setText("");
            }
        }

        // Icon.
        ImageView iconView = ((ImageView) adView.getIconView());
        if (iconView != null)
        {
            if (nativeAd.getIcon() == null)
            {
                iconView.setVisibility(View.GONE);
            } else
            {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }

        // Call to action.
        Button callToActionView = (Button) adView.getCallToActionView();
        if (callToActionView != null)
        {
            if (nativeAd.getCallToAction() == null)
            {
                callToActionView.setVisibility(View.GONE);
            } else
            {
                callToActionView.setVisibility(View.VISIBLE);
                callToActionView.setText(nativeAd.getCallToAction());

                if (mSetActionColor)
                {
                    // Applied only when the button is shown; otherwise the layout's own background
                    // stays.
                    callToActionView.setBackgroundColor(0xFF029DE0);
                }
            }
        }

        // Media View
        MediaView mediaView = adView.getMediaView();
        if (mediaView != null)
        {
            if (nativeAd.getMediaContent() == null)
            {
                mediaView.setVisibility(View.GONE);
            } else
            {
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setMediaContent(nativeAd.getMediaContent());
            }
        }

        // Star
        LinearLayout starLayout = adView.findViewById(R.id.star_layout);
        if (starLayout != null)
        {
            if (nativeAd.getStarRating() != null && haveStore)
            {
                starLayout.setVisibility(View.VISIBLE);
                // The rating is truncated, so 4.5 becomes 4. Children at index numRate and above
                // are hidden, the others shown, since the view may hold an earlier ad's stars.
                int numRate = nativeAd.getStarRating().intValue();
                for (int i = starLayout.getChildCount() - 1; i >= 0; i--)
                {
                    starLayout.getChildAt(i).setVisibility((i >= numRate) ? View.GONE : View.VISIBLE);
                }
            } else
            {
                starLayout.setVisibility(View.GONE);
            }
        }


        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a fresh AdLoader on each call; the reload flag is captured for the success callback.
     */
    private void loadAd(final boolean reload)
    {
        if (isLoading)
        {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(mActivity, mAdUnitId).forNativeAd(
                nativeAd -> {
                    // An ad that arrives after the activity or this ad's view is gone is released at
                    // once and never attached.
                    if (mActivity.isDestroyed() || mAdView == null)
                    {
                        nativeAd.destroy();
                        return;
                    }

                    // The previous ad is released before it is replaced so only one ad is held at
                    // a time.
                    if (mNativeAd != null)
                    {
                        mNativeAd.destroy();
                    }

                    isLoading = false;
                    mNativeAd = nativeAd;
                    populateAdView(mNativeAd, mAdView);

                    // Reported only after the view is filled, so the native side can show it at
                    // once.
                    AdmobHelper.runOnGLThread(() -> onLoaded(mNativeObjectPtr));

                    // After a click, privateHide hid the view without setting mHidden, so a reload
                    // shows the new ad unless the caller hid it.
                    if (reload && !mHidden)
                    {
                        show();
                    }
                }).withAdListener(
                new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        // Clearing the flag lets a later load retry; the SDK error code is
                        // forwarded unchanged.
                        isLoading = false;
                        AdmobHelper.runOnGLThread(() -> onFailedToLoad(mNativeObjectPtr, loadAdError.getCode()));
                    }

                    @Override
                    public void onAdClicked()
                    {
                        // Hides the view but leaves mHidden alone, which is what lets a reload
                        // show it again.
                        privateHide();

                        if (mNeedReload)
                        {
                            // Started on its own thread; isLoading was cleared when the shown ad
                            // loaded, so this request goes through.
                            new Thread(() -> loadAd(true)).start();
                        }


                        // The native side is told of a click as a close.
                        AdmobHelper.runOnGLThread(() -> onClosed(mNativeObjectPtr));
                    }
                }).withNativeAdOptions(
                new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build()).build();
        // Set only after the loader is built, right before the request is sent.
        isLoading = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Like hide, but it keeps the caller's mHidden state, for internal use after a click.
     */
    private void privateHide()
    {
        if (mAdView == null)
        {
            return;
        }
        mActivity.runOnUiThread(() -> mAdView.setVisibility(View.GONE));
    }
}
