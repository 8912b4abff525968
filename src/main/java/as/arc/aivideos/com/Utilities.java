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

		float wi = (float) getScreenWidth() / (float) horizontalDpi;
		float hi = (float) getScreenHeight() / (float) verticalDpi;
		double screenInches = Math.sqrt(wi * wi + hi * hi);
		return screenInches;
	}

	private int getScreenHeight() {

		int height = display.getHeight();

		return height;
	}

	private int getScreenWidth() {
		int width = display.getWidth();

		return width;
	}

	@SuppressWarnings("unused")
	private int getStreenDensity(Context context) {
		int screenDensity;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenDensity = dm.densityDpi;
		return screenDensity;
	}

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
