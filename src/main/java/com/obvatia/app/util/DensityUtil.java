/*
 * Forwards dp-to-pixel conversion to ScreenUtils.dip2px, so both share its rounding.
 */
package com.obvatia.app.util;

import android.content.Context;

/**
 * 尺寸转换，见ScreenUtils。
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return ScreenUtils.dip2px(context, dpValue);
	}
}
