package com.asustor.ui.utilities;

import android.content.Context;

/**
 * Stand-in for the NAS maker's UI library (not served): unit conversion.
 */
public class UITool {
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
