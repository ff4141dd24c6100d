/*
 * Reads the screen size from the display metrics of the context's resources.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These pixel counts follow the current orientation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
