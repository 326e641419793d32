// Stand-in for the Google Mobile Ads SDK: an ad's main image.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public interface MediaContent
{
    /**
     * Only the image here; the SDK's MediaContent also covers video.
     */
    Drawable getMainImage();
}
