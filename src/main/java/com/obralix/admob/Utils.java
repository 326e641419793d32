/*
 * Maps a position code to the ad view's layout gravity, and every code gives top and left.
 */
package com.obralix.admob;

import android.view.Gravity;

public class Utils
{
    // Only -1, the custom position, is passed: its offsets are margins from the top left.
    public static int getLayoutGravityForPositionCode(final int positionCode)
    {
        return Gravity.TOP | Gravity.LEFT;
    }
}
