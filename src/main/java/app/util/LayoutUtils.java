package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 按屏幕尺寸计算对话框大小(像素)
 */
public class LayoutUtils {

    private static int getShorterSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** w, h 为屏幕短边的比例 */
    public static ViewGroup.LayoutParams getLayoutParams(Context context, double w, double h) {
        int side = getShorterSide(context);
        return new ViewGroup.LayoutParams((int) (side * w), (int) (side * h));
    }

    /** 同上, left 与 top 为短边的 x/360 */
    public static FrameLayout.LayoutParams getLayoutParams(Context context, double w, double h, int left, int top) {
        int side = getShorterSide(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (side * w), (int) (side * h));
        params.leftMargin = side * left / 360;
        params.topMargin = side * top / 360;
        return params;
    }

    /** w 为屏幕宽度的比例, h 为屏幕高度的比例 */
    public static ViewGroup.LayoutParams createLayoutParams(Context context, double w, double h) {
        return createSizedLayoutParams(context, w, h, 0, 0);
    }

    /** 同上, 非 0 的固定尺寸(dp)代替对应的比例 */
    public static ViewGroup.LayoutParams createSizedLayoutParams(Context context, double w, double h,
                                                                 int fixedWidth, int fixedHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = fixedWidth != 0 ? (int) (fixedWidth * metrics.density) : (int) (metrics.widthPixels * w);
        int height = fixedHeight != 0 ? (int) (fixedHeight * metrics.density) : (int) (metrics.heightPixels * h);
        return new ViewGroup.LayoutParams(width, height);
    }
}
