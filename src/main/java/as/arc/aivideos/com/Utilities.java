/*
 * Singleton that reads the default display's size and DPI once and turns its diagonal in inches
 * into a column count. getInstance creates the instance on first use with double-checked locking.
 * display and metrics are static and captured in the constructor, so a later context does not
 * change them. getLines picks more columns for landscape and for larger screens.
 */
package as.arc.aivideos.com;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Utilities {
	private Context mContext;

	private WindowManager wm;

	private static Display display;

	private static Utilities instance;

	private static DisplayMetrics metrics;

	public static Utilities getInstance(Context context) {
		if (instance == null) {
			synchronized (Utilities.class) {
				if (instance == null) {
					instance = new Utilities(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Because the constructor is public, calling it directly also overwrites the static display
	 * and metrics.
	 */
	public Utilities(Context context) {

		this.mContext = context;

		metrics = new DisplayMetrics();
		wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		display.getMetrics(metrics);
	}

	private double getDeviceInch() {

		float horizontalDpi;
		float verticalDpi;

		horizontalDpi = metrics.xdpi;
		verticalDpi = metrics.ydpi;

		// Each side in inches is its pixels divided by its DPI. 1080 by 1920 at 480 DPI gives 2.25
		// by 4, a diagonal of about 4.59.
		float wi = (float) getScreenWidth() / horizontalDpi;
		float hi = (float) getScreenHeight() / verticalDpi;
		return Math.sqrt(wi * wi + hi * hi);
	}

	private int getScreenHeight() {

		return display.getHeight();
	}

	private int getScreenWidth() {
		return display.getWidth();
	}

	@SuppressWarnings("unused")
	private int getScreenDensity(Context context) {
		int screenDensity;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenDensity = dm.densityDpi;
		return screenDensity;
	}

	/**
	 * The thresholds are strict, so a 10-inch portrait screen gets 4, not 5. Landscape adds one
	 * column at every step.
	 */
	public int getLines() {
		int lines = 0;
		if (getScreenHeight() > getScreenWidth()) {
			if (getDeviceInch() > 10) {
				lines = 5;
			} else if (getDeviceInch() > 9) {
				lines = 4;
			} else if (getDeviceInch() > 6) {
				lines = 3;
			} else {
				lines = 2;
			}
		} else {
			if (getDeviceInch() > 10) {
				lines = 6;
			} else if (getDeviceInch() > 9) {
				lines = 5;
			} else if (getDeviceInch() > 6) {
				lines = 4;
			} else {
				lines = 3;
			}
		}

		return lines;
	}
}
