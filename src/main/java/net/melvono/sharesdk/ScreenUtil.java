/*
 * Reads display density and pixel width and height from the context's resources. Any Throwable is
 * printed and replaced by a fallback: density 1.0, and 0 for width and height, so callers should
 * treat 0 as unknown.
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * 获取像素密度
     */
    public static float getDensity(Context context) {

        float density = 1.0f;
        try {

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Density is the scale from dp to pixels, e.g. 2.0 turns 10dp into 20px.
            density = dm.density;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return density;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {

        int widthPixel = 0;
        try {

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            widthPixel = dm.widthPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return widthPixel;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {

        int heightPixel = 0;
        try {

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            heightPixel = dm.heightPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return heightPixel;
    }
}
