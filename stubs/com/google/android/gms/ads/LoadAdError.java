// Stand-in for the Google Mobile Ads SDK: why a load failed.
package com.google.android.gms.ads;

public class LoadAdError
{
    private final int mCode;

    /**
     * Keeps a code only; the SDK's error also carries a message and a domain.
     */
    public LoadAdError(int code)
    {
        mCode = code;
    }

    public int getCode()
    {
        return mCode;
    }
}
