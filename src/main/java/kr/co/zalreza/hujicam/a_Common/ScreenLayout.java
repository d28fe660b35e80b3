/*
 * Computes and holds the camera screen's geometry: the display area left after notches or cutouts,
 * and a set of positioned layout boxes built from it. It also offers static helpers for dp sizes,
 * locale-adjusted text sizes, asset fonts and the window's touch state. init must run first:
 * computeSafeArea fills safeArea from the real display metrics, then computeWindowArea derives
 * screenArea by taking off a navigation bar, and computeLayouts builds every layout field from
 * those two frames. Several static helpers read the instance in HJApp.screenLayout, so they only
 * give valid results after init has run on that instance.
 */
package kr.co.zalreza.hujicam.a_Common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.Size2;

import com.google.android.gms.ads.AdSize;

import java.lang.reflect.Method;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;

public class ScreenLayout {
    // color palette
    public static int colorBlueDark;
    public static int colorBlue;
    public static int colorBlueMid;
    public static int colorBlueLight;
    public static int colorGray;

    static {
        // Parsed once when the class loads, so static callers can use the palette before any
        // instance exists.
        colorBlueDark = Color.parseColor("#2383e3");
        colorBlue = Color.parseColor("#3e99ee");
        colorBlueMid = Color.parseColor("#4ca4e3");
        colorBlueLight = Color.parseColor("#6dcdfc");
        colorGray = Color.parseColor("#aaaaaa");
    }

    // frame layouts
    public HJLayout previewFrameLayout;
    public HJLayout photoLayout;
    public HJLayout leftPanelLayout;
    public HJLayout leftSubPanelLayout;
    public HJLayout topRightIconLayout;
    public HJLayout smallIconLayout;
    public HJLayout bottomBarLayout;
    public HJLayout captureBarLayout;
    public HJLayout firstModeButtonLayout;
    public HJLayout secondModeButtonLayout;
    public HJLayout thirdModeButtonLayout;
    public HJLayout fourthModeButtonLayout;
    public HJLayout zoomLayout;
    public HJLayout shutterLayout;
    public HJLayout bottomRightLayout;
    public HJLayout dialogLayout;
    public HJLayout centeredDialogLayout;
    public HJLayout centerIconLayout;
    public HJLayout screenCenterIconLayout;
    public HJLayout centerOverlayLayout;

    /**
     * Set by computeLayouts to 3 when the shorter safe-area side exceeds 900 px, otherwise 2.
     */
    public int layoutTier;
    /**
     * True when the long side divided by the short side is at most 1.52, e.g. 2048 / 1536 ≈ 1.33;
     * it selects the compact bottom-bar arrangement in computeLayouts.
     */
    public boolean isCompactRatio;

    /**
     * Safe-area width, and safe-area height minus the navigation bar when one is present; its
     * origin is 0,0 rather than the safe top inset.
     */
    public Frame screenArea;
    /**
     * Real display size with the cutout insets or a detected notch height removed; its top is the
     * safe top inset.
     */
    public Frame safeArea;

    /**
     * Spans the full safe width from 0,0 down to previewHeight; topPanelRect ends at 96% of that
     * height and bottomPanelRect runs from there to the safe height.
     */
    public Rect previewRect;
    public Rect topPanelRect;
    public Rect bottomPanelRect;

    /**
     * Safe width divided by columnCount, e.g. 1080 / 4 = 270 px.
     */
    public int cellWidth;
    public int cellSpacing;

    public int columnCount;

    /**
     * Truncates the pixel value: at density 2.625, 1.2 dp is 3.15 px, which becomes 3.
     */
    public static int getLineWidth(Context context) {
        return (int) AndroidUtils.dpToPx(context, 1.2f);
    }

    /**
     * Returns true only when this call switched touch off, so a caller can turn it back on only in
     * that case. The context must be an Activity or the cast in isTouchable throws.
     */
    public static boolean disableTouchIfEnabled(Context context) {
        if (isTouchable(context)) {
            setTouchable(context, false);
            return true;
        }
        return false;
    }

    public static boolean isTouchable(Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        return ((layout.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    /**
     * Copies the screenArea size of the shared instance, so init must have run on
     * HJApp.screenLayout.
     */
    public static Size2 newPreviewSize() {
        return new Size2(HJApp.screenLayout.screenArea.getSize());
    }

    public static int getCaptionSize(Context context) {
        return (int) AndroidUtils.dpToPx(context, 11.0f);
    }

    public static int getBodyTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 16.0f));
    }

    public static int getButtonSize(Context context) {
        return (int) AndroidUtils.dpToPx(context, 70.0f);
    }

    public static Typeface getLightTitleFont(Context context) {
        return getLightFont(context);
    }

    public static int getSubtitleTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 16.0f));
    }

    /**
     * Parses the string resource locale_size as an integer and adds it, as raw pixels, to the
     * dp-derived default. If the resource is not an integer, parseInt throws
     * NumberFormatException. For example, a value of 2 turns 48 px into 50 px.
     */
    public static int getLocalizedTextSize(Context context, int defaultValue) {
        return Integer.parseInt(AndroidUtils.getStringSafe(context, R.string.locale_size)) + defaultValue;
    }

    public static int getBarHeight(Context context) {
        return (int) AndroidUtils.dpToPx(context, 48.0f);
    }

    public static int getLargeBarHeight(Context context) {
        // At density 3, 48 dp is 144 px, so this gives 158 px (158.4 truncated), and
        // getSmallBarHeight gives 43 px.
        return (int) (ScreenLayout.getBarHeight(context) * 1.1f);
    }

    public static int getSmallBarHeight(Context context) {
        return (int) (ScreenLayout.getBarHeight(context) * 0.3f);
    }

    public static int getSmallIconSize(Context context) {
        return (int) AndroidUtils.dpToPx(context, 15.3f);
    }

    public static Typeface getLightSubtitleFont(Context context) {
        return getLightFont(context);
    }

    public static int getLabelTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 15.8f));
    }

    /**
     * Only extra-large screens with one of the listed density buckets get 8 columns. Any other
     * density value, or any smaller screen size class, falls through to 4.
     */
    private int getColumnCount(Context context) {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);

            int dpi = metrics.densityDpi;
            if (dpi == DisplayMetrics.DENSITY_MEDIUM || dpi == DisplayMetrics.DENSITY_HIGH ||
                    dpi == DisplayMetrics.DENSITY_TV
                    || dpi == DisplayMetrics.DENSITY_XHIGH
                    || dpi == DisplayMetrics.DENSITY_XXHIGH
                    || dpi == DisplayMetrics.DENSITY_XXXHIGH) {
                return 8;
            }
        }

        return 4;
    }

    public static Typeface getLightCaptionFont(Context context) {
        return getLightFont(context);
    }

    public static int getSecondaryTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 13.0f));
    }

    public static Typeface getMediumTitleFont(Context context) {
        return getMediumFont(context);
    }

    public static int getPrimaryTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 15.0f));
    }

    public static Typeface getBoldTitleFont(Context context) {
        return getBoldFont(context);
    }

    public static Typeface getMediumLabelFont(Context context) {
        return getMediumFont(context);
    }

    public static int getHeadingTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 14.0f));
    }

    public static Typeface getLightHeadingFont(Context context) {
        return getLightFont(context);
    }

    public static int getFootnoteTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 12.0f));
    }

    /**
     * Each font getter loads the asset again on every call; nothing here caches the Typeface.
     */
    public static Typeface getBlackFont(Context context) {
        return Typeface.createFromAsset(context.getResources().getAssets(), "fonts/SFDisplay-Black.otf");
    }

    public static Typeface getLightTextFont(Context context) {
        return getLightFont(context);
    }

    public static Typeface getBoldFont(Context context) {
        return Typeface.createFromAsset(context.getResources().getAssets(), "fonts/SFDisplay-Bold.otf");
    }

    public static int getSmallHeadingTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 14.0f));
    }

    public static Typeface getLightFont(Context context) {
        return Typeface.createFromAsset(context.getResources().getAssets(), "fonts/SFDisplay-Light.otf");
    }

    public static Typeface getRegularTitleFont(Context context) {
        return getRegularFont(context);
    }

    public static Typeface getMediumFont(Context context) {
        return Typeface.createFromAsset(context.getResources().getAssets(), "fonts/SFDisplay-Medium.otf");
    }

    public static Typeface getRegularLabelFont(Context context) {
        return getRegularFont(context);
    }

    public static Typeface getRegularFont(Context context) {
        return Typeface.createFromAsset(context.getResources().getAssets(), "fonts/SFDisplay-Regular.otf");
    }

    public static int getMenuTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 15.0f));
    }

    public static Typeface getThinFont(Context context) {
        return Typeface.createFromAsset(context.getResources().getAssets(), "fonts/SFDisplay-Thin.otf");
    }

    /**
     * Reads HJApp.screenLayout, so init must have run. The square is centered horizontally on
     * the preview width and vertically in the safe height minus two bar heights.
     */
    public static HJLayout createSquareLayout(Context context) {
        float maxSide = AndroidUtils.dpToPx(context, 170.0f);
        float availableHeight = HJApp.screenLayout.safeArea.getHeight() - ScreenLayout.getBarHeight(context) * 2;
        HJLayout hjLayout = new HJLayout(480.0f, 240.0f, maxSide, maxSide, HJLayout.Aspect.FIT);
        hjLayout.x = (int) ((newPreviewSize().width - hjLayout.width) * 0.5f);
        hjLayout.y = (int) ((availableHeight - hjLayout.height) * 0.5f);
        return hjLayout;
    }

    /**
     * Unlike newPreviewSize, this uses safeArea, which still includes any navigation bar height.
     */
    public static Size2 newScreenSize() {
        return new Size2(HJApp.screenLayout.safeArea.getSize());
    }

    public static Typeface getLightLabelFont(Context context) {
        return getLightFont(context);
    }

    /**
     * In normal mode no ad is shown, so the size is zero. Otherwise the standard banner's pixel
     * size is returned for this context's density.
     */
    public static Size2 newAdSize(Context context) {
        if (HJApp.settings.isNormalMode()) {
            return new Size2(0);
        }
        AdSize adSize = AdSize.BANNER;
        return new Size2(adSize.getWidthInPixels(context), adSize.getHeightInPixels(context));
    }

    public static int getLargeTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 17.0f));
    }

    public static Typeface getThinTitleFont(Context context) {
        return getThinFont(context);
    }

    public static Size2 newDefaultSize(Context context) {
        return new Size2((int) AndroidUtils.dpToPx(context, 244.79999f),
                (int) AndroidUtils.dpToPx(context, 137.7f));
    }

    /**
     * 70% of the small icon width on the shared instance, so init must have run first.
     */
    public static int getPreviewButtonSize(Context context) {
        return (int) (HJApp.screenLayout.smallIconLayout.width * 0.7f);
    }

    public static Typeface getLightValueFont(Context context) {
        return getLightFont(context);
    }

    public static Typeface getMediumValueFont(Context context) {
        return getMediumFont(context);
    }

    public static int getTitleTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 14.0f));
    }

    public static int getHandleSize(Context context) {
        // 19% of the safe width, e.g. 1080 → 205 px (205.2 truncated).
        return (int) (newScreenSize().width * 0.19f);
    }

    public static Typeface getLightButtonFont(Context context) {
        return getLightFont(context);
    }

    public static int getDescriptionTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 14.0f));
    }

    public static int getPaddingSize(Context context) {
        return (int) AndroidUtils.dpToPx(context, 20.0f);
    }

    public static Typeface getRegularButtonFont(Context context) {
        return getRegularFont(context);
    }

    public static int getHintTextSize(Context context) {
        return getLocalizedTextSize(context, (int) AndroidUtils.dpToPx(context, 14.0f));
    }

    private void computeSafeArea(Activity activity) {
        // display visible screen
        DisplayMetrics metrics = new DisplayMetrics();
        // display total screen
        DisplayMetrics realMetrics = new DisplayMetrics();

        // metrics excludes system decorations such as the navigation bar; realMetrics gives the
        // full panel size used as the starting height.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

        int screenWidth = realMetrics.widthPixels;
        int screenHeight = realMetrics.heightPixels;

        int safeTop = 0;

        try {
            // Below API 26 the full real height is kept. API 26–27 relies on vendor-specific notch
            // detection. API 28 and above reads the platform DisplayCutout.
            if (Build.VERSION.SDK_INT < 28) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // With no notch found, the height becomes the visible height plus the
                    // navigation bar height, rather than the real height.
                    int notchHeight = getNotchHeight(activity);
                    // has notch
                    if (notchHeight > 0) {
                        // Every exception in this try block is thrown before screenHeight is
                        // reassigned, so a failure leaves safeTop at 0 and the real display height
                        // in place.
                        screenHeight -= notchHeight;
                    } else {
                        // no notch
                        screenHeight = metrics.heightPixels + AndroidUtils.getNavigationBarHeight(activity);
                    }
                }
            } else {
                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    safeTop = displayCutout.getSafeInsetTop();
                    // E.g. real height 2280 with a top inset of 80 and a bottom inset of 0 gives a
                    // height of 2200 starting at y = 80.
                    screenHeight = screenHeight - safeTop - displayCutout.getSafeInsetBottom();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        safeArea = new Frame(0, safeTop, 0 + screenWidth, safeTop + screenHeight);
        // computeWindowArea reads safeArea, so it must come after the assignment above.
        computeWindowArea(activity);
    }

    private void computeWindowArea(Activity activity) {
        int windowWidth;
        int windowHeight;

        // E.g. a 2200 px safe height with a 126 px navigation bar gives a window height of 2074.
        if (AndroidUtils.hasNavigationBar(activity)) {
            windowWidth = safeArea.getWidth();
            windowHeight = safeArea.getHeight() - AndroidUtils.getNavigationBarHeight(activity);
        } else {
            windowWidth = safeArea.getWidth();
            windowHeight = safeArea.getHeight();
        }

        screenArea = new Frame(0, 0, 0 + windowWidth, 0 + windowHeight);
    }

    public static int getOnePixel(Context context) {
        return Math.round(AndroidUtils.dpToPx(context, 1.0f));
    }

    /**
     * Toggles FLAG_NOT_TOUCHABLE on the Activity's window; while set, the window receives no touch
     * events. The cast throws if the context is not an Activity.
     */
    public static void setTouchable(Context context, boolean touchable) {
        Activity activity = (Activity) context;

        Window window = activity.getWindow();
        if (touchable) {
            // clear not touchable
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // make window not touchable
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * The checks run in a fixed order and the first match wins. A result of 0, which includes the
     * last branch, sends computeSafeArea to its no-notch branch.
     */
    private int getNotchHeight(Activity activity) {
        if (hasMiuiNotch(activity)) {
            return getResourceNotchHeight(activity);
        } else if (hasHuaweiNotch(activity)) {
            return getHuaweiNotchHeight(activity);
        } else if (hasOppoNotch(activity)) {
            return getOppoNotchHeight(activity);
        } else if (hasFtNotch(activity)) {
            return getNoNotchHeight(activity);
        } else {
            return 0;
        }
    }

    /**
     * Loads a vendor utility class by reflection and uses element 1 of the int array it returns as
     * the height. Any failure, including a missing class, prints the stack trace and returns 0.
     */
    public int getHuaweiNotchHeight(Activity activity) {
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = notchSizeUtil.getMethod("getNotchSize");
            return ((int[]) (getNotchSize.invoke(notchSizeUtil)))[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getOppoNotchHeight(Activity activity) {
        try {
            // Device properties live in android.os.SystemProperties, not in Java's properties.
            String oppoInfo = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.oppo.screen.heteromorphism");
            // Splitting on commas and colons turns a value such as "1,2:3,4" into four tokens. Any
            // token that is not an integer discards the whole array, and only exactly four
            // integers yield a result: the second one.
            String[] valueLines = oppoInfo.split("[,:]");
            int[] values = new int[valueLines.length];
            try {
                for (int i = 0; i < valueLines.length; i++) {
                    values[i] = Integer.parseInt(valueLines[i]);
                }
            } catch (NumberFormatException e) {
                values = null;
            }

            if (values != null && values.length == 4) {
                return values[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getNoNotchHeight(Activity activity) {
        return 0;
    }

    /**
     * getIdentifier gives 0 for a missing resource, so both framework dimens must exist. Only the
     * height, in pixels, is returned.
     */
    public int getResourceNotchHeight(Activity activity) {
        try {
            Resources resources = activity.getResources();
            int resourceNotchWidth = resources.getIdentifier("notch_width", "dimen", "android");
            int resourceNotchHeight = resources.getIdentifier("notch_height", "dimen", "android");

            if (resourceNotchWidth > 0 && resourceNotchHeight > 0) {
                int notchWidth = resources.getDimensionPixelSize(resourceNotchWidth);
                int notchHeight = resources.getDimensionPixelSize(resourceNotchHeight);
                return notchHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reflection failures such as a missing class or method are printed and reported as false.
     */
    public boolean hasHuaweiNotch(Activity activity) {
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) hasNotchInScreen.invoke(notchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the PackageManager for a vendor-declared system feature; no reflection is involved.
     */
    public boolean hasOppoNotch(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans the declared methods for a case-insensitive name match and invokes the first match
     * with the feature flag. No match, or any exception, gives false, and the exception is not
     * printed.
     */
    public boolean hasFtNotch(Activity activity) {
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");

            int FEATURE_COVERHIDDEN = 0x00000020;
            Method[] methods = ftFeature.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                    return (boolean) method.invoke(ftFeature, FEATURE_COVERHIDDEN);
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasMiuiNotch(Activity activity) {
        try {
            // A property that is not set reads as "", so only the exact value "1" returns true.
            return (Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.miui.notch").equals("1"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The order matters: computeLayouts reads both safeArea and screenArea, which computeSafeArea
     * sets. The context must be an Activity, or the cast throws.
     */
    public void init(Context context) {
        computeSafeArea((Activity) context);
        computeLayouts(context);
    }

    /**
     * All sizes are derived from the safe area, while the centered dialog and icon copies at the
     * end use screenArea. Every layout is rebuilt on each call.
     */
    private void computeLayouts(Context context) {
        int screenWidth = safeArea.getWidth();
        int screenHeight = safeArea.getHeight();

        float smallestSide = Math.min(screenWidth, screenHeight);
        float largestSide = Math.max(screenWidth, screenHeight);

        // E.g. 1080 × 2280: the shorter side is 1080 > 900, so tier 3; the ratio is 2280 / 1080 ≈
        // 2.11 > 1.52, so not compact.
        if (smallestSide > 900) {
            layoutTier = 3;
        } else {
            layoutTier = 2;
        }

        float screenRatio = largestSide / smallestSide;
        if (screenRatio <= 1.52) {
            isCompactRatio = true;
        } else {
            isCompactRatio = false;
        }

        int previewHeight;
        // Continuing the example, the non-compact height is 2280 × 0.76 = 1732 px. A compact 1536
        // × 2048 screen gets 2048 × 0.88 = 1802 px.
        if (isCompactRatio)
            previewHeight = (int) (largestSide * 0.88);
        else
            previewHeight = (int) (largestSide * 0.76);

        previewRect = new Rect(0, 0, screenWidth, previewHeight);
        // Continuing the example, the top panel ends at 1732 × 0.96 = 1662 px, and the bottom
        // panel spans from 1662 to 2280.
        topPanelRect = new Rect(0, 0, screenWidth, (int) (previewHeight * 0.96f));
        bottomPanelRect = new Rect(0, topPanelRect.bottom, screenWidth, screenHeight);

        photoLayout = new HJLayout(1242f, 1671f, screenWidth, previewHeight, HJLayout.Aspect.FILL);
        // Centers the photo horizontally; its y keeps whatever HJLayout sets by default.
        photoLayout.x = screenWidth / 2 - photoLayout.width / 2;

        // Margins are fractions of the width or preview height, e.g. 1080 × 0.04 = 43 px on the
        // left.
        int paddingTop = (int) (screenWidth * 0.02f);
        int paddingLeft = (int) (screenWidth * 0.04f);
        int panelPaddingTop = (int) (previewHeight * 0.05f);

        // full left panel
        float maxLeftPanelWidth = screenWidth * 0.26f;
        float maxLeftPanelHeight = topPanelRect.height() - panelPaddingTop * 2;
        float leftRatio = 0.32f;
        // On compact screens the left panel loses 7% of the width from its height bound, and the
        // top-right icon bound shrinks from 32% to 31% of the width.
        if (isCompactRatio) {
            maxLeftPanelHeight -= screenWidth * 0.07f;
            leftRatio = 0.31f;
        }

        leftPanelLayout = new HJLayout(290f, 1426f, maxLeftPanelWidth, maxLeftPanelHeight, HJLayout.Aspect.FIT);
        leftPanelLayout.x = paddingLeft;
        leftPanelLayout.y = panelPaddingTop;

        float maxLeftSubPanelWidth = screenWidth * 0.195f;
        float maxLeftSubPanelHeight = topPanelRect.height() - panelPaddingTop * 2;
        leftSubPanelLayout = new HJLayout(252f, 458f, maxLeftSubPanelWidth, maxLeftSubPanelHeight, HJLayout.Aspect.FIT);
        // Placed to the right of the left panel, with a gap of 2.3 left paddings measured from x =
        // 0.
        leftSubPanelLayout.x = leftPanelLayout.width + (int) (paddingLeft * 2.3f);
        leftSubPanelLayout.y = panelPaddingTop;

        // top right icon
        // keep raw ratio 360:414
        float maxRightIconWidth = screenWidth * leftRatio;
        float maxRightIconHeight = screenWidth * leftRatio;

        // The icon's bound is a square whose side is leftRatio × width. It is right-aligned with a
        // paddingTop margin on the right and at the top.
        topRightIconLayout = new HJLayout(360f, 414f, maxRightIconWidth, maxRightIconHeight, HJLayout.Aspect.FIT);
        topRightIconLayout.x = screenWidth - topRightIconLayout.width - paddingTop;
        topRightIconLayout.y = paddingTop;

        // small icon centered on the top right icon
        smallIconLayout = new HJLayout(3f, 4f, (int)(topRightIconLayout.width * 0.35f), (int)(topRightIconLayout.width * 0.35f), HJLayout.Aspect.FIT);
        smallIconLayout.x = (int) (topRightIconLayout.getCenterX() - smallIconLayout.width * 0.5f);
        smallIconLayout.y = (int) (topRightIconLayout.getCenterY() - smallIconLayout.height * 0.5f);

        // Fills the preview rectangle and is centered on it, so any overflow is split evenly on
        // both sides.
        previewFrameLayout = new HJLayout(3f, 4f, previewRect.width(), previewRect.height(), HJLayout.Aspect.FILL);
        previewFrameLayout.x = (int) (previewRect.centerX() - previewFrameLayout.width * 0.5f);
        previewFrameLayout.y = (int) (previewRect.centerY() - previewFrameLayout.height * 0.5f);

        // overlay centered on the preview, scaled by the icon size ratio
        float overlayRatio = ((float) topRightIconLayout.width / smallIconLayout.width) * 0.5f;
        // The overlay scales the preview size by half the ratio of the top-right icon width to the
        // small icon width, then is centered on the preview.
        float overlayWidth = previewRect.width() * overlayRatio;
        float overlayHeight = previewRect.height() * overlayRatio;

        centerOverlayLayout = new HJLayout(360f, 414f, overlayWidth, overlayHeight, HJLayout.Aspect.FILL);
        centerOverlayLayout.x = (int) (previewRect.centerX() - centerOverlayLayout.width * 0.5f);
        centerOverlayLayout.y = (int) (previewRect.centerY() - centerOverlayLayout.height * 0.5f);

        // bottom bar layouts
        bottomBarLayout = new HJLayout(1242f, 828f, screenWidth, screenHeight, HJLayout.Aspect.FIT);
        // Centered horizontally, with its top on the bottom panel's top edge.
        bottomBarLayout.x = screenWidth / 2 - bottomBarLayout.width / 2;
        bottomBarLayout.y = bottomPanelRect.top;

        float shutterWidth;
        float captureBarWidth;
        float bottomRightRatio = 0.12f;
        int paddingWidth;
        float zoomOffset;

        if (isCompactRatio) {
            captureBarWidth = bottomBarLayout.width * 0.27f;

            captureBarLayout = new HJLayout(363f, 155f, captureBarWidth, captureBarWidth, HJLayout.Aspect.FIT);
            // The capture bar sits near the left edge and is raised above the bottom bar by 7.5%
            // of the bar's width.
            captureBarLayout.x = (int) (bottomBarLayout.width * 0.028180353f);
            captureBarLayout.y = (int) (bottomBarLayout.y - bottomBarLayout.width * 0.075f);

            float modeButtonWidth;
            float modeButtonHeight;

            modeButtonWidth = AndroidUtils.dpToPx(context, 72f);
            modeButtonHeight = AndroidUtils.dpToPx(context, 72f);

            // The four mode buttons are centered at evenly spaced points. The first is 9% of the
            // width past the capture bar's right edge, and the last is at 91% of the width.
            float approxOffsetCaptureBarModeMarker = screenWidth * 0.09F;
            float approxOffsetItemXBetweenItems = screenWidth * 0.90999997F;

            float firstModeX = captureBarLayout.x + captureBarLayout.width + approxOffsetCaptureBarModeMarker;
            float lastModeX = approxOffsetItemXBetweenItems;
            // E.g. with firstModeX = 600 and a width of 1536, lastModeX is 1397.76, so the step is
            // 265.92 px.
            float deltaModeX = (lastModeX - firstModeX) / 3f;

            firstModeButtonLayout = new HJLayout(114f, 114f, modeButtonWidth, modeButtonHeight, HJLayout.Aspect.FIT);
            firstModeButtonLayout.x = (int) (firstModeX - firstModeButtonLayout.width * 0.5f);
            // Each later button is lifted by a larger fraction of its height (0.64, 0.65, 0.7,
            // 0.8) above the bottom bar's top, so the row rises toward the right.
            firstModeButtonLayout.y = (int) (bottomBarLayout.y - firstModeButtonLayout.height * 0.64f);

            // Copies the first button's size; only its position is changed.
            secondModeButtonLayout = new HJLayout(firstModeButtonLayout);
            secondModeButtonLayout.x = (int) (firstModeX + deltaModeX - secondModeButtonLayout.width * 0.5f);
            secondModeButtonLayout.y = (int) (bottomBarLayout.y - secondModeButtonLayout.height * 0.65f);

            thirdModeButtonLayout = new HJLayout(firstModeButtonLayout);
            thirdModeButtonLayout.x = (int) (firstModeX + deltaModeX * 2f - thirdModeButtonLayout.width * 0.5f);
            thirdModeButtonLayout.y = (int) (bottomBarLayout.y - thirdModeButtonLayout.height * 0.7f);

            fourthModeButtonLayout = new HJLayout(firstModeButtonLayout);
            fourthModeButtonLayout.x = (int) (lastModeX - fourthModeButtonLayout.width * 0.5f);
            fourthModeButtonLayout.y = (int) (bottomBarLayout.y - fourthModeButtonLayout.height * 0.8f);

            paddingWidth = (int) (screenWidth * 0.05f);

            shutterWidth = captureBarLayout.width * 0.89f;
            shutterLayout = new HJLayout(343f, 342f, shutterWidth, shutterWidth, HJLayout.Aspect.FIT);
            // The shutter is centered horizontally on the capture bar, offset slightly left by
            // using 0.52 instead of 0.5, and placed vertically from the capture bar's height.
            shutterLayout.x = (int) (captureBarLayout.getCenterX() - shutterLayout.width * 0.52f);
            shutterLayout.y = (int) (captureBarLayout.getCenterY() - captureBarLayout.height * 0.31f);

            zoomOffset = paddingWidth;
        } else {
            float modeButtonWidth;
            float modeButtonHeight;

            modeButtonWidth = AndroidUtils.dpToPx(context, 72f);
            modeButtonHeight = AndroidUtils.dpToPx(context, 72f);

            firstModeButtonLayout = new HJLayout(114f, 114f, modeButtonWidth, modeButtonHeight, HJLayout.Aspect.FIT);
            // Button centers sit at 12%, 38%, 62% and 88% of the width. The outer two are raised
            // by 0.8 of their height and the inner two by 0.7.
            firstModeButtonLayout.x = (int) (screenWidth * 0.12f - firstModeButtonLayout.width * 0.5f);
            firstModeButtonLayout.y = (int) (bottomBarLayout.y - firstModeButtonLayout.height * 0.8f);
            secondModeButtonLayout = new HJLayout(114f, 114f, modeButtonWidth, modeButtonHeight, HJLayout.Aspect.FIT);
            secondModeButtonLayout.x = (int) (screenWidth * 0.38f - firstModeButtonLayout.width * 0.5f);
            secondModeButtonLayout.y = (int) (bottomBarLayout.y - secondModeButtonLayout.height * 0.7f);
            thirdModeButtonLayout = new HJLayout(114f, 114f, modeButtonWidth, modeButtonHeight, HJLayout.Aspect.FIT);
            thirdModeButtonLayout.x = (int) (screenWidth * 0.62f - firstModeButtonLayout.width * 0.5f);
            thirdModeButtonLayout.y = (int) (bottomBarLayout.y - thirdModeButtonLayout.height * 0.7f);
            fourthModeButtonLayout = new HJLayout(114f, 114f, modeButtonWidth, modeButtonHeight, HJLayout.Aspect.FIT);
            fourthModeButtonLayout.x = (int) (screenWidth * 0.88f - firstModeButtonLayout.width * 0.5f);
            fourthModeButtonLayout.y = (int) (bottomBarLayout.y - fourthModeButtonLayout.height * 0.8f);

            paddingWidth = (int) (screenWidth * 0.05f);

            shutterWidth = screenWidth * 0.270f;
            shutterLayout = new HJLayout(343f, 342f, shutterWidth, shutterWidth, HJLayout.Aspect.FIT);
            shutterLayout.x = paddingWidth;
            // The shutter sits at the bottom-left corner, inset by paddingWidth from the left and
            // from the safe bottom.
            shutterLayout.y = screenHeight - shutterLayout.height - paddingWidth;

            bottomRightRatio = 0.14f;
            zoomOffset = paddingWidth * 0.7f;
        }

        // zoom layout
        float zoomLength = shutterLayout.width * 0.41f;
        // E.g. a 290 px shutter and a 54 px padding give a length of 118.9 and a width of 118.9 ×
        // 1.2 + 21.6 = 164.28 px.
        float zoomWidth = zoomLength + 0.2f * zoomLength + paddingWidth * 0.4f;
        zoomLayout = new HJLayout(zoomWidth, zoomLength, zoomWidth, zoomLength, HJLayout.Aspect.FIT);
        // Placed right of the shutter by zoomOffset, with its bottom aligned to the shutter's
        // bottom.
        zoomLayout.x = (int) (shutterLayout.x + shutterLayout.width + zoomOffset);
        zoomLayout.y = shutterLayout.y + shutterLayout.height - zoomLayout.height;

        // 181x142
        float bottomRightWidth = screenWidth * bottomRightRatio;
        float bottomRightHeight = bottomRightWidth;
        // The bound is a square whose side is 12% of the width (14% when not compact). The box is
        // right-aligned with a paddingWidth margin and sits flush with the safe bottom.
        bottomRightLayout = new HJLayout(181f, 142f, bottomRightWidth, bottomRightHeight, HJLayout.Aspect.FIT);
        bottomRightLayout.x = screenWidth - bottomRightLayout.width - paddingWidth;
        bottomRightLayout.y = screenHeight - bottomRightLayout.height;

        // getColumnCount casts the context to Activity only on extra-large screens.
        columnCount = getColumnCount(context);
        cellWidth = screenWidth / columnCount;
        cellSpacing = (int) AndroidUtils.dpToPx(context, 20.0f);

        dialogLayout = new HJLayout(502f, 600f, AndroidUtils.dpToPx(context, 200.0f), AndroidUtils.dpToPx(context, 200.0f), HJLayout.Aspect.FIT);
        // Centered within the safe area's size; centeredDialogLayout copies it and is re-centered
        // within screenArea, which excludes the navigation bar.
        dialogLayout.x = (int) ((screenWidth - dialogLayout.width) * 0.5f);
        dialogLayout.y = (int) ((screenHeight - dialogLayout.height) * 0.5f);

        centeredDialogLayout = new HJLayout(dialogLayout);
        centeredDialogLayout.x = (int) ((screenArea.getWidth() - centeredDialogLayout.width) * 0.5f);
        centeredDialogLayout.y = (int) ((screenArea.getHeight() - centeredDialogLayout.height) * 0.5f);

        centerIconLayout = new HJLayout(90f, 90f, AndroidUtils.dpToPx(context, 35.0f), AndroidUtils.dpToPx(context, 35.0f), HJLayout.Aspect.FIT);
        centerIconLayout.x = (int) ((screenWidth - centerIconLayout.width) * 0.5f);
        centerIconLayout.y = (int) ((screenHeight - centerIconLayout.height) * 0.5f);

        // Same size as centerIconLayout, but centered within screenArea instead of the safe area.
        screenCenterIconLayout = new HJLayout(centerIconLayout);
        screenCenterIconLayout.x = (int) ((screenArea.getWidth() - screenCenterIconLayout.width) * 0.5f);
        screenCenterIconLayout.y = (int) ((screenArea.getHeight() - screenCenterIconLayout.height) * 0.5f);
    }
}
