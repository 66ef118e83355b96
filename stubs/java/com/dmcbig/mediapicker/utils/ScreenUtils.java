/* Stand-in for the media picker library, which no package registry serves: the one helper the dialogs use. */
package com.dmcbig.mediapicker.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
