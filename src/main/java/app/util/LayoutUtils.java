/*
 * Builds LayoutParams in pixels from fractions of the screen or from fixed dp sizes. All four
 * public methods lead to createSizedLayoutParams, which reads the current DisplayMetrics.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * 按屏幕尺寸计算对话框大小(像素)
 */
public class LayoutUtils {

    /** 同 createLayoutParams */
    public static ViewGroup.LayoutParams getLayoutParams(Context context, double w, double h) {
        return createLayoutParams(context, w, h);
    }

    /** 同 createSizedLayoutParams: 非 0 的 left 为固定宽度(dp), 非 0 的 top 为固定高度(dp) */
    public static ViewGroup.LayoutParams getLayoutParams(Context context, double w, double h, int left, int top) {
        return createSizedLayoutParams(context, w, h, left, top);
    }

    /** w 为屏幕宽度的比例, h 为屏幕高度的比例 */
    public static ViewGroup.LayoutParams createLayoutParams(Context context, double w, double h) {
        return createSizedLayoutParams(context, w, h, 0, 0);
    }

    /** 同上, 非 0 的固定尺寸(dp)代替对应的比例 */
    public static ViewGroup.LayoutParams createSizedLayoutParams(Context context, double w, double h,
                                                                 int fixedWidth, int fixedHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each axis is handled on its own: a nonzero fixed size wins, otherwise the fraction
        // applies, and the casts truncate. For example, with density 2.0, widthPixels 1080 and w
        // 0.8, fixedWidth 0 gives 864 and fixedWidth 300 gives 600.
        int width = fixedWidth != 0 ? (int) (fixedWidth * metrics.density) : (int) (metrics.widthPixels * w);
        // widthPixels and heightPixels follow the current orientation, so the same fractions give
        // a different size after rotation.
        int height = fixedHeight != 0 ? (int) (fixedHeight * metrics.density) : (int) (metrics.heightPixels * h);
        return new ViewGroup.LayoutParams(width, height);
    }
}
