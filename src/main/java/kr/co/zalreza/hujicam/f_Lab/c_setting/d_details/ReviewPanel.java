/*
 * Builds a black, non-selectable panel that fills the preview width and shows a centred message
 * with a rounded white "write a review" button below it. The button is the only part wired to
 * touch input. A press dims it at once, and lifting the finger restores it. A tap opens this app's
 * listing in the store app, or in a browser if no store app can take the link.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.d_details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import app.media.AndroidUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;

public class ReviewPanel extends CheckableOptionItem {

    /**
     * The rounded white background drawn behind writeLabel. Its corner radius is one bar height.
     */
    GradientDrawable cardBackground;
    AutoFitTextView writeLabel;

    public ReviewPanel(Context context) {
        super(context);

        Size2 previewSize = ScreenLayout.newPreviewSize();
        int barHeight = ScreenLayout.getBarHeight(context);

        // The height is the preview height less two bar heights. For example, a 1080×1600 preview
        // with a 120 px bar gives a 1080×1360 panel.
        setLayoutParams(AndroidUtils.absListParamsFromFloats(previewSize.width, previewSize.height - 2 * barHeight));

        setBackgroundColor(Color.BLACK);

        // The panel is marked not selectable, while ThumbnailRow sets this to true.
        this.selectable = false;
        int padding = getCheckPadding();
        int titleSize = ScreenLayout.getSmallHeadingTextSize(context);

        label = new AutoFitTextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        label.setPadding(padding, 0, padding, 0);
        label.setTypeface(ScreenLayout.getLightTextFont(context));
        label.setBackgroundColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        label.setText(AndroidUtils.getStringSafe(context, R.string.review_message));
        label.setTextColor(Color.WHITE);
        // measure(0, 0) asks for the text's natural size. The label then spans the full preview
        // width at that natural height and sits at the panel's top-left corner.
        label.measure(0, 0);
        label.applySize(previewSize.width, label.getMeasuredHeight());
        label.moveTo(0, 0);

        addView(label);

        // add write button
        cardBackground = new GradientDrawable();
        // The corner radius is a full barHeight, which is larger than the button's own height of
        // 0.7 × barHeight.
        cardBackground.setCornerRadius(barHeight);
        cardBackground.setColor(Color.WHITE);
        writeLabel = new AutoFitTextView(context);
        writeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        writeLabel.setText(AndroidUtils.getStringSafe(context, R.string.write_a_review));
        writeLabel.setTypeface(ScreenLayout.getLightTextFont(context));
        writeLabel.setGravity(Gravity.CENTER);
        writeLabel.setBackgroundColor(Color.WHITE);
        writeLabel.setTextColor(Color.BLACK);
        writeLabel.setBackground(cardBackground);
        // Touches are handled only on the button, through the inherited touchListener, and not on
        // the rest of the panel.
        writeLabel.setOnTouchListener(touchListener);
        writeLabel.measure(0, 0);
        // The width is the natural text width plus one bar height, so half a bar is added on each
        // side. For example, 300 px of text with a 120 px bar gives a 420×84 button.
        writeLabel.applySize(writeLabel.getMeasuredWidth() + barHeight, 0.7f * barHeight);
        // The button is centred across layoutWidth, with its top edge one bar height below the
        // label's bottom edge.
        writeLabel.moveTo(
                0.5f * layoutWidth - 0.5f * writeLabel.width,
                label.getY() + label.height + barHeight
        );

        addView(writeLabel);
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent event) {
        setHighlighted(false);
        return false;
    }

    @Override
    public boolean onTouchDown(View v, MotionEvent event) {
        setHighlighted(true);
        return true;
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        setHighlighted(false);

        // The store link is built from this app's package name, so it always opens this app's
        // listing.
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException anfe) {
            // This second startActivity runs only when no activity handles the market: scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        return true;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        setHighlighted(false);
        return false;
    }

    /**
     * A press drops the button to 30% alpha at once (0 ms). A release fades it back to full alpha
     * over 300 ms.
     */
    public void setHighlighted(boolean highlighted) {
        final float alpha = highlighted ? 0.3f : 1;
        final long duration = highlighted ? 0 : 300;

        writeLabel.animate()
                .alpha(alpha)
                .setDuration(duration)
                .start();
    }
}
