/*
 * Screen and layout helpers for the reader's Activity: they measure the full display, convert
 * between dp and pixels, pin a seek bar or label a fixed distance above the screen bottom, block
 * screenshots and map a font-size index to a size.
 */
package br.com.elnevio.phonegap.epubreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.lang.reflect.Method;

public class ViewUtils {
	
	public static final int TXT_SIZE_BTN = 14;
	public static final int TXT_SIZE_BTN_DELETE = 12;
	public static final int TXT_SIZE_BTN_PRESSED = 16;
	public static final int TEXT_SIZE_LIST_BTN = 12;
	
	public static final int ID_BTN_BRANCO = 5002;
	public static final int ID_BTN_SEPIA = 5003;
	public static final int ID_BTN_NOTURNO = 5004;
	
	/**
	 * Returns the full display size. From KitKat on, getRealMetrics includes the system bars, from
	 * Honeycomb up to KitKat getMetrics is used, and older devices call the raw size methods by
	 * reflection.
	 */
	@SuppressLint("NewApi")
	public static DisplayMetrics getScreenMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		try {
				int realW = 0, realH = 0;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						display.getRealMetrics(metrics);
					} else {
						display.getMetrics(metrics);
					}

					realW = metrics.widthPixels;
					realH = metrics.heightPixels;

				} else {
					// If either method lookup fails, NoSuchMethodException skips the width and
					// height overwrite, so metrics keep their default values.
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");

					// If the reflective call fails, realW and realH stay 0, and the returned size
					// is 0x0.
					try {
						realW = (Integer) mGetRawW.invoke(display);
						realH = (Integer) mGetRawH.invoke(display);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				metrics.widthPixels = realW;
				metrics.heightPixels = realH;

		} catch (NoSuchMethodException e) {
			e.printStackTrace();

		}

		return metrics;
	}
	public static void fixSeekBarPosition(Activity activity, SeekBar seekbar) {
		int MARGIN_DPI = 50;
		fixViewTopMargin(activity, seekbar, MARGIN_DPI);
	}
	
	public static void fixLabelPosition(Activity activity, View view) {
		int MARGIN_DPI = 25;
		fixViewTopMargin(activity, view, MARGIN_DPI);
	}
	
	public static int dpiToPixels(int dpi, Activity activity) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, activity.getResources().getDisplayMetrics());
	}
	
	/**
	 * Places the view so that its bottom sits marginDPI above the screen bottom, e.g. a 1920px
	 * screen, a 100px view and 50dp at density 2 (100px) give a topMargin of 1720. The view must
	 * already be laid out, because getHeight is 0 before layout, and its params must be
	 * RelativeLayout params.
	 */
	private static void fixViewTopMargin(Activity activity, View view, int marginDPI) {
		int marginPixels = dpiToPixels(marginDPI, activity);
		DisplayMetrics metrics = getScreenMetrics(activity);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.topMargin = metrics.heightPixels - view.getHeight() - marginPixels;
	}
	
	public static void preventScreenshot(Activity activity) {
		// FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}
	
	public static int pixelsToDpi(Activity activity, float pixels) {
		float density = activity.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero, e.g. 75px at density 1.5 gives 50.
		return (int)(pixels / density);
	}
	
	public static class Font {
		
		public static int MIN_SIZE = 0;
		public static int MAX_SIZE = 7;
		/**
		 * Indexes MIN_SIZE..MAX_SIZE (0..7) select from this table. getRealSize clamps indexes
		 * outside that range, so -3 gives 15 and 10 gives 37.
		 */
		private static int[] FONT_SIZES = {15, 18, 21, 24, 27, 30, 34, 37};
		
		public static int getRealSize(int newFontIndex) {
			if (newFontIndex < MIN_SIZE) {
				newFontIndex = MIN_SIZE;
			}
			else if (newFontIndex > MAX_SIZE) {
				newFontIndex = MAX_SIZE;
			}
			
			return FONT_SIZES[newFontIndex];
		}
	}
}
