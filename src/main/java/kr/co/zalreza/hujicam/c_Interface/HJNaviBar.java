/*
 * Builds a full-width black bar with a centred title and three button slots, left, centre and
 * right, which start invisible. The set…Icon and set…String methods fill a slot with an icon or a
 * text label and size and place it. They also set the slot's view id to the style's code and
 * record the style for the getters. Each slot uses the shared touchListener, so touches come back
 * through the onTouch… and onTap overrides. Those overrides fade the slot while it is pressed, and
 * a tap sends the slot's id to the OnItemClickListener.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import app.media.AndroidUtils;
import app.media.ImageUtils;
import app.media.Size2;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

public class HJNaviBar extends DraggableFrameLayout {
    public interface OnItemClickListener {
        public void onItemClick(int itemId);
    }
    /**
     * Each code becomes a slot's view id and is the value the click listener receives, so codes
     * must stay distinct.
     */
    public enum Style {
        NONE(0),
        CAMERA(1),
        SETTINGS(2),
        DONE_DARK(3),
        CLOSE(4),
        CLOSE_DARK(5),
        SHARE(6),
        SAVE (7),
        DELETE(8),
        BACK(9),
        ADD(10),
        STRING_SELECT(21),
        STRING_SELECT_ALL(22),
        STRING_DESELECT_ALL(23),
        STRING_CANCEL(24),
        PICKER(31),
        ;
        private int code = 0;
        private Style(int code) { this.code = code; }
        public int getCode() { return code; }
    }

    public AutoFitTextView titleView;
    private HJNaviBar.OnItemClickListener listener;
    /**
     * Every slot is two bar-heights wide and one tall. sideMargin is the inset of a side icon or
     * label from the slot's edge.
     */
    int buttonWidth;
    int buttonHeight;
    int sideMargin;

    /**
     * Parallel lists indexed 0 left, 1 centre, 2 right. styles holds the style last set in each
     * slot and is NONE until a setter runs.
     */
    ArrayList<DraggableFrameLayout> items = new ArrayList<DraggableFrameLayout>();
    ArrayList<HJNaviBar.Style> styles = new ArrayList<HJNaviBar.Style>();

    @SuppressLint("ClickableViewAccessibility")
    public HJNaviBar(Context context) {
        super(context);
        this.context = context;
        setLayoutSizePx(HJApp.screenLayout.screenArea.getWidth(), ScreenLayout.getBarHeight(context));
        setBackgroundColor(Color.BLACK);
        setClickable(true);

        // The title spans the whole bar and is added before the slots, so the slots are drawn
        // above it.
        titleView = new AutoFitTextView(this.context);
        titleView.applySize(layoutWidth, layoutHeight);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getLabelTextSize(this.context));
        titleView.setTypeface(ScreenLayout.getLightTextFont(this.context));
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        addView(titleView);

        buttonHeight = layoutHeight;
        // Example: a bar 150 px tall gives 300 x 150 slots.
        buttonWidth = layoutHeight * 2;
        sideMargin = ScreenLayout.getSmallBarHeight(this.context);
        float centerY = layoutHeight * 0.5f;

        // left, center and right button positions
        Size2 locs[] = new Size2[] {
                new Size2(buttonWidth * 0.5f, centerY),
                new Size2(layoutWidth * 0.5f, centerY),
                new Size2(layoutWidth - buttonWidth * 0.5f, centerY),
        };

        // Each Size2 holds a centre point, with width as x and height as y, and a slot's corner is
        // that centre minus half its size. With a 1080 px bar and 300 px slots, the left edges are
        // 0, 390 and 780.
        for (int i = 0; i < locs.length; i++) {
            DraggableFrameLayout item = new DraggableFrameLayout(this.context);
            item.setLayoutSizePx(buttonWidth, buttonHeight);
            item.setX(locs[i].width - buttonWidth * 0.5f);
            item.setY(locs[i].height - buttonHeight * 0.5f);
            item.setOnTouchListener(touchListener);
            item.setBackgroundColor(Color.TRANSPARENT);
            item.setVisibility(View.INVISIBLE);
            item.setClickable(true);
            addView(item);
            items.add(item);
            styles.add(HJNaviBar.Style.NONE);
        }
    } // HJNaviBar()

    /**
     * Replaces the slot's content with one icon whose width is half the bar height times the
     * style's scale. A 150 px bar with ADD's 0.77 gives (int) 57.75 = 57 px. It also makes the
     * slot visible and sets its id to the style code.
     */
    private SizedImageView createIcon(DraggableFrameLayout item, HJNaviBar.Style code) {
        item.removeAllViews();

        // A one-element array lets loadIconBitmap return the scale alongside the bitmap.
        float iconScale[] = new float[1];
        Bitmap bm = loadIconBitmap(code, iconScale);

        int width = (int) (buttonHeight * 0.5f * iconScale[0]);
        SizedImageView icon = new SizedImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setImageBitmap(bm);
        icon.setSize(width);
        item.addView(icon);
        item.setId(code.getCode());
        item.setVisibility(View.VISIBLE);
        return icon;
    }

    /**
     * Works like createIcon, but with a white-on-black label sized to its content. getLabelText
     * returns null for any style that is not one of the four STRING_ styles.
     */
    private AutoFitTextView createLabel(DraggableFrameLayout item, HJNaviBar.Style code) {
        item.removeAllViews();

        AutoFitTextView label = new AutoFitTextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getLabelTextSize(context));
        label.setTypeface(ScreenLayout.getLightSubtitleFont(context));
        label.setSize(ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.BLACK);
        label.setTextColor(Color.WHITE);
        label.setText(getLabelText(code));

        item.addView(label);
        item.setId(code.getCode());
        item.setVisibility(View.VISIBLE);
        return label;
    }

    private Bitmap loadIconBitmap(HJNaviBar.Style code, float iconScale[]) {
        // The scale defaults to 1.0, and DONE_DARK is the only listed style that keeps it.
        iconScale[0] = 1.0f;
        String name = null;
        switch (code) {
            case ADD:
                iconScale[0] = 0.77f;
                name = "icon_add";
                break;
            case SAVE:
                iconScale[0] = 0.83f;
                name = "icon_save";
                break;
            case BACK:
                iconScale[0] = 0.77f;
                name = "icon_back";
                break;
            case SHARE:
                iconScale[0] = 0.75f;
                name = "icon_share";
                break;
            case CLOSE:
                iconScale[0] = 0.58f;
                name = "icon_close";
                break;
            case CAMERA:
                iconScale[0] = 0.93f;
                name = "icon_camera";
                break;
            case DELETE:
                iconScale[0] = 0.82f;
                name = "icon_delete";
                break;
            case SETTINGS:
                iconScale[0] = 0.85f;
                name = "icon_setting";
                break;
            case CLOSE_DARK:
                iconScale[0] = 0.58f;
                name = "icon_close_dark";
                break;
            case DONE_DARK:
                name = "icon_done_dark";
                break;
        }
        return ImageUtils.loadDrawableBitmap(this.getResources(), name);
    }

    private String getLabelText(HJNaviBar.Style code) {
        switch (code) {
            case STRING_SELECT:
                return AndroidUtils.getStringSafe(context, R.string.select);
            case STRING_SELECT_ALL:
                return AndroidUtils.getStringSafe(context, R.string.select_all);
            case STRING_DESELECT_ALL:
                return AndroidUtils.getStringSafe(context, R.string.deselect_all);
            case STRING_CANCEL:
                return AndroidUtils.getStringSafe(context, R.string.cancel);
            default:
                return null;
        }
    }

    public void setLeftVisible(boolean isVisible) {
        setItemVisible(items.get(0), isVisible);
    }
    public void setCenterEnabled(boolean isEnabled) {
        setItemEnabled(items.get(1), isEnabled);
    }
    public void setLeftEnabled(boolean isEnabled) {
        setItemEnabled(items.get(0), isEnabled);
    }
    public void setRightEnabled(boolean isEnabled) {
        setItemEnabled(items.get(2), isEnabled);
    }

    /**
     * Hiding uses INVISIBLE, so the slot keeps its place and size.
     */
    public void setItemVisible(DraggableFrameLayout item, boolean isVisible) {
        item.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    public void setCenterVisible(boolean isVisible) {
        setItemVisible(items.get(1), isVisible);
    }

    /**
     * A disabled slot is also dimmed to 40% alpha.
     */
    public void setItemEnabled(DraggableFrameLayout item, boolean isEnabled) {
        item.setEnabled(isEnabled);
        item.setAlpha(isEnabled ? 1.0f : 0.4f);
    }

    /**
     * Calls that don't change the pressed state are skipped, so a repeated press doesn't restart
     * the fade. Pressing drops alpha to 0.3 at once, and releasing fades back to 1.0 over 300 ms.
     */
    public void animatePressed(View view, boolean isPressed) {
        if (isPressed == view.isPressed()) {
            return;
        }
        float alpha;
        long duration;
        if (isPressed) {
            alpha = 0.3f;
            duration = 0L;
        } else {
            alpha = 1.0f;
            duration = 300L;
        }
        view.setPressed(isPressed);
        view.animate().alpha(alpha).setDuration(duration).start();
    }

    /**
     * Keeps the slot at its standard size, centres it on the bar and centres the icon inside it.
     */
    public void setCenterIcon(HJNaviBar.Style code) {
        DraggableFrameLayout item = items.get(1);
        SizedImageView icon = createIcon(item, code);
        item.setLayoutSizePx(buttonWidth, buttonHeight);
        item.setPosition((layoutWidth - buttonWidth) * 0.5f, 0);
        icon.setPosition((buttonWidth - icon.layoutWidth) * 0.5f, (buttonHeight - icon.layoutHeight) * 0.5f);
        styles.set(1, code);
    }
    /**
     * The left slot is pinned to the bar's left edge, with the icon sideMargin in from it and
     * centred vertically.
     */
    public void setLeftIcon(HJNaviBar.Style code) {
        DraggableFrameLayout item = items.get(0);
        SizedImageView icon = createIcon(item, code);
        item.setLayoutSizePx(buttonWidth, buttonHeight);
        item.setPositionPx(0, 0);
        icon.setPosition(sideMargin, (buttonHeight - icon.layoutHeight) * 0.5f);
        styles.set(0, code);
    }
    public void setLeftString(HJNaviBar.Style code) { // ok for SELECT, SELECT_ALL, DESELECT_ALL, CANCEL
        DraggableFrameLayout item = items.get(0);
        AutoFitTextView label = createLabel(item, code);
        // measure(0, 0) asks for the label's natural size with no limit, so its width is known
        // before the slot is sized.
        label.measure(0, 0);
        int labelWidth = label.getMeasuredWidth();
        // The slot grows past the standard width only when the label plus a margin on each side
        // needs more room. With slot 300, margin 60 and label 240, max(300, 360) gives 360.
        item.setLayoutSizePx(Math.max(buttonWidth, sideMargin * 2 + labelWidth), buttonHeight);
        item.setPositionPx(0, 0);
        label.applySize(labelWidth, buttonHeight);
        label.moveTo(sideMargin, 0);
        styles.set(0, code);
    }

    public void setListener(HJNaviBar.OnItemClickListener listener) { this.listener = listener; }
    /**
     * Mirrors setLeftIcon: the slot is pinned to the bar's right edge and the icon sits sideMargin
     * in from it.
     */
    public void setRightIcon(HJNaviBar.Style code) {
        DraggableFrameLayout item = items.get(2);
        SizedImageView icon = createIcon(item, code);
        item.setLayoutSizePx(buttonWidth, buttonHeight);
        item.setPositionPx(layoutWidth - buttonWidth, 0);
        icon.setPosition(buttonWidth - icon.layoutWidth - sideMargin, (buttonHeight - icon.layoutHeight) * 0.5f);
        styles.set(2, code);
    }
    public void setRightString(HJNaviBar.Style code) { // ok for SELECT, SELECT_ALL, DESELECT_ALL, CANCEL
        DraggableFrameLayout item = items.get(2);
        AutoFitTextView label = createLabel(item, code);
        label.measure(0, 0);
        int labelWidth = label.getMeasuredWidth();
        // Widens the slot as setLeftString does, but keeps its right edge on the bar's right edge,
        // so a wider slot starts further left.
        int width = Math.max(buttonWidth, sideMargin * 2 + labelWidth);
        item.setLayoutSizePx(width, buttonHeight);
        item.setPositionPx(layoutWidth - width, 0);
        label.applySize(labelWidth, buttonHeight);
        // Right-aligns the label with sideMargin after it: width 360, label 240 and margin 60 put
        // it at x 60.
        label.moveTo(width - labelWidth - sideMargin, 0);
        styles.set(2, code);
    }
    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setTitleFontSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    public DraggableFrameLayout getLeftLayout() {
        return items.get(0);
    }
    public DraggableFrameLayout getRightLayout() {
        return items.get(2);
    }
    public HJNaviBar.Style getLeftStyle() {
        return styles.get(0);
    }
    public HJNaviBar.Style getCenterStyle() {
        return styles.get(1);
    }
    public HJNaviBar.Style getRightStyle() {
        return styles.get(2);
    }

    /**
     * v is the slot, so its id is the code of the style last placed in it. setListener must have
     * been called before any tap, because listener is used here without a check.
     */
    @Override
    public boolean onTap(View v, MotionEvent event) {
        listener.onItemClick(v.getId());
        animatePressed(v, false);
        return true;
    }

    /**
     * A touch that ends without a tap still restores full alpha.
     */
    @Override
    public boolean onTouchCancel(View v, MotionEvent event) {
        animatePressed(v, false);
        return true;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        animatePressed(v, false);
        return true;
    }

    /**
     * The pressed look starts on touch down, before it is known whether the touch becomes a tap.
     */
    @Override
    public boolean onTouchDown(View v, MotionEvent event) {
        animatePressed(v, true);
        return true;
    }
}
