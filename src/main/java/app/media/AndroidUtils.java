/*
 * Static Android helpers that build list and frame layout params from floats, ints, a Frame or a
 * Size2, convert dp to pixels, move a rectangle between two views' screen coordinates, check the
 * navigation bar, network and storage mode, read assets and string resources, format and parse
 * dates, and measure text. The methods keep no shared state; getStringByName hands its lookup
 * result to getStringSafe.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidUtils
{
	public static AbsListView.LayoutParams absListParamsFromFloats(float w, float h)
	{
		// Float casts drop the fraction, so 10.9 becomes 10.
		return new AbsListView.LayoutParams((int)w, (int)h);
	}

	public static AbsListView.LayoutParams absListParamsFromInts(int w, int h)
	{
		return new AbsListView.LayoutParams(w, h);
	}

	public static AbsListView.LayoutParams absListParamsFromRect(Frame r)
	{
		return new AbsListView.LayoutParams(r.getWidth(), r.getHeight());
	}

	public static AbsListView.LayoutParams absListParamsFromPoint(Size2 p)
	{
		return new AbsListView.LayoutParams((int)p.width, (int)p.height);
	}

	/**
	 * Adds the difference of the two views' on-screen origins. Example: v1 at (100,200) and v2 at
	 * (40,50) give dx=60 and dy=150, so a left edge of 10 becomes 70. Both locations are read at
	 * call time.
	 */
	public static Frame offsetRectToView(Frame r, View v1, View v2)
	{
		int[] loc1 = new int[2];
		int[] loc2 = new int[2];

		v1.getLocationOnScreen(loc1);
		v2.getLocationOnScreen(loc2);

		final int dx = loc1[0] - loc2[0];
		final int dy = loc1[1] - loc2[1];

		return new Frame(r.getLeft()  + dx,
									r.getTopPosition() + dy,
									r.getRightEdge() + dx,
									r.getBottom()+ dy);
	}

	public static float getAppVersionNumber(Context context)
	{
		float ret = 1.0f;
		try {
			// versionName must be a plain float such as "1.5". Something like "1.2.3", or any
			// lookup failure, prints the stack trace and returns the default 1.0.
			ret = Float.parseFloat(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String formatDate(Date date, String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static float dpToPx(Context context, float dp)
	{
		// The density is scaled against 160 dpi, so 480 dpi gives a factor of 3.0 and 8 dp becomes
		// 24 px.
		float px_per_db = (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
		return dp * px_per_db;
	}

	public static FrameLayout.LayoutParams frameParamsFromFloats(float w, float h)
	{
		return new FrameLayout.LayoutParams((int) w, (int) h);
	}

	public static FrameLayout.LayoutParams frameParamsFromSize(int s)
	{
		return new FrameLayout.LayoutParams(s, s);
	}

	public static FrameLayout.LayoutParams frameParamsFromInts(int w, int h)
	{
		return new FrameLayout.LayoutParams(w, h);
	}

	public static FrameLayout.LayoutParams frameParamsFromRect(Frame r)
	{
		return new FrameLayout.LayoutParams(r.getWidth(), r.getHeight());
	}

	public static FrameLayout.LayoutParams frameParamsFromPoint(Size2 p)
	{
		return new FrameLayout.LayoutParams((int)p.width, (int)p.height);
	}

	/**
	 * The platform method needs API 18 (JELLY_BEAN_MR2), so callers on older devices must not
	 * reach this.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String getBestDateTimePattern(Locale l, String skel)
	{
		return android.text.format.DateFormat.getBestDateTimePattern(l, skel);
	}

	public static int getNavigationBarHeight(Context context)
	{
		int ret = 0;
		int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource does not exist, and the height then stays 0.
		if(resourceId > 0) {
			ret = context.getResources().getDimensionPixelSize(resourceId);
		}
		return ret;
	}

	public static boolean hasNavigationBar(Context context)
	{
		boolean ret = false;
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (resourceId > 0) {
			ret = res.getBoolean(resourceId);
		}
		else {
			// no system flag: assume a navigation bar when there are no hardware menu/back keys
			ret = !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		}
		return ret;
	}

	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any non-null active network info counts as connected.
		return cm.getActiveNetworkInfo() != null;
	}

	public static boolean isScopedStorageEnabled()
	{
        // Before Android Q this always reports false. From Q on, storage is scoped unless the app
        // runs in legacy external storage mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return !Environment.isExternalStorageLegacy();
		}
		return false;
	}

	public static String readAssetAsString(Context context, String path)
	{
		String str = null;
		try {
			InputStream is = context.getAssets().open(path);
			// The buffer is sized from available() and decoded as UTF-8. An IOException makes the
			// method return null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			str = new String(buffer, "UTF-8");
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		return str;
	}

	public static void deleteFile(String path)
	{
		File file = new File(path);
		if(file.exists()) {
			// The boolean result of delete is ignored, and a missing path is a no-op.
			file.delete();
		}
	}

	public static String getStringSafe(Context context, int strId)
	{
		try{
			// Any failure, such as resource id 0 from a failed name lookup, yields an empty string
			// instead of an exception.
			return context.getApplicationContext().getString(strId);
		}catch(Exception ex) {
			return "";
		}
	}

	public static String getStringByName(Context context, String strName)
	{
		try {
			// The name is resolved against a fixed package name, not context.getPackageName(). An
			// unknown name gives id 0, which getStringSafe turns into "".
			int resId = context.getResources().getIdentifier(strName, "string", "kr.co.zalreza.hujicam");
			return getStringSafe(context, resId);
		}catch(Exception e) {
			return "";
		}
	}

	public static int measureTextHeight(TextView textView, int textWidth, String text)
	{
		// The width is exact and the height unspecified, so the measured height is the text
		// wrapped at textWidth. The view's text is replaced as a side effect.
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.EXACTLY);

		textView.setText(text);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	public static Date parseDate(String dateString, String format)
	{
		Date ret = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			ret = simpleDateFormat.parse(dateString);
		}
		catch(Exception e){
			e.printStackTrace();
			// A bad string or pattern returns the current time instead of null.
			ret = new Date();
		}
		return ret;
	}

	public static int measureTextWidth(TextView textView, String text)
	{
		if(textView == null || text == null) {
			return 0;
		}
		// Splits on CRLF, CR or LF and returns the pixel width of the widest line, measured with
		// the view's paint. For "ab\ncdef" the width of "cdef" wins. An empty string measures as
		// 0.
		String[] lines = text.split("\\r\\n|\\r|\\n");
		int max_width = 0;
		for(int i=0;i<lines.length;i++){
			Rect bounds = new Rect();
			Paint textPaint = textView.getPaint();
			textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
			int textWidth = bounds.width();
			if(textWidth > max_width) {
				max_width = textWidth;
			}
		}
		return max_width;
	}
}
