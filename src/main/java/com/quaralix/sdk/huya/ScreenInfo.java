package com.quaralix.sdk.huya;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

/**
 * Screen size in pixels.
 */
public final class ScreenInfo {

    /**
     * The full size of the default display, system bars included; its text is "WIDTHxHEIGHT",
     * e.g. "1080x2400".
     */
    public static Size getResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
