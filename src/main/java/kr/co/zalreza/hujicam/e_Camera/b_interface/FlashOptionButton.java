/*
 * Builds a flash toggle inside the zoom panel area: a square option icon pinned to the panel's
 * right edge, a smaller flash icon centred on it, and a "Flash" label turned a quarter at the
 * left. The touch callbacks inherited from DraggableFrameLayout drive setHighlighted, and a tap
 * flips the shared HJApp.flashOn before telling the listener. setHighlighted derives both icons'
 * drawable states from the press and from HJApp.flashOn, so it has to run after each flag change
 * to keep the flash icon in step.
 */
package kr.co.zalreza.hujicam.e_Camera.b_interface;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.media.ImageUtils;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

/**
 * A control with a square option icon, a smaller flash icon centred on it, and a "Flash" label
 * turned sideways. A tap flips HJApp.flashOn and notifies the listener.
 */
public class FlashOptionButton extends DraggableFrameLayout {

    // Camera options view
    SizedImageView optionIcon;
    SizedImageView flashIcon;

    // Events
    public interface FlashOptionListener {
        void onFlashToggled();
    }
    FlashOptionListener listener;
    public void setListener(FlashOptionListener listener) {
        this.listener = listener;
    }

    public FlashOptionButton(Context context) {
        super(context);

        // The zoom panel's layout sizes this view, and its width and height anchor every child
        // placed below.
        setLayout(HJApp.screenLayout.zoomLayout);
        HJLayout options = HJApp.screenLayout.zoomLayout;

        // Configure option view
        float panelWidth = options.width, panelHeight = options.height;
        // The option icon's box is a square as tall as the panel, and the flash icon and the label
        // are sized from this same r.
        float r = panelHeight;
        HJLayout optionsLayout = new HJLayout(140, 139, r, r, HJLayout.Aspect.FIT);
        // Pins the icon to the right edge: with a panel 400 wide and an option icon 100 wide, x =
        // 300.
        optionsLayout.x = (int) (panelWidth - optionsLayout.width);
        optionsLayout.y = 0;

        StateListDrawable drawable = new StateListDrawable();
        BitmapDrawable normalDraw = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "option_button"));
        BitmapDrawable pressedDraw = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "option_button_h"));
        drawable.addState(new int[]{android.R.attr.state_pressed},  pressedDraw);
        drawable.addState(new int[]{android.R.attr.state_selected},  pressedDraw);
        // StateListDrawable uses the first entry whose states match, and the empty set matches any
        // state, so it must come after pressed and selected or it would hide them.
        drawable.addState(new int[]{},  normalDraw);

        this.optionIcon = new SizedImageView(this.context);
        this.optionIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.optionIcon.setImageDrawable(drawable);
        // Both icons are given the same inherited touchListener.
        this.optionIcon.setOnTouchListener(this.touchListener);
        this.optionIcon.setLayout(optionsLayout);
        this.optionIcon.setClickable(true);
        this.addView(this.optionIcon);

        // Configure flash view
        float flashR = 0.55f * r;
        HJLayout flashLayout = new HJLayout(75, 45, flashR, flashR, HJLayout.Aspect.FIT);
        // Centres the flash icon on the option icon: with a 400 by 100 panel, a 100 by 100 option
        // icon and a 55 by 55 flash icon, x = 400 - 50 - 27.5 = 322.5, cut to 322.
        flashLayout.x = (int) (panelWidth - optionsLayout.width * 0.5f - flashLayout.width * 0.5);
        // Measured up from the panel's bottom, this matches the option icon's centre because that
        // icon sits at y = 0 and is as tall as the panel; here y = 100 - 50 - 27.5, cut to 22.
        flashLayout.y = (int) (panelHeight - optionsLayout.height * 0.5f - flashLayout.height * 0.5);

        StateListDrawable flashDrawable = new StateListDrawable();
        BitmapDrawable flashNormal = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "flash_icon"));
        BitmapDrawable flashPressed = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "flash_icon_h"));
        flashDrawable.addState(new int[]{android.R.attr.state_pressed},  flashPressed);
        flashDrawable.addState(new int[]{android.R.attr.state_selected},  flashPressed);
        flashDrawable.addState(new int[]{},  flashNormal);

        this.flashIcon = new SizedImageView(this.context);
        this.flashIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.flashIcon.setOnTouchListener(this.touchListener);
        this.flashIcon.setImageDrawable(flashDrawable);
        this.flashIcon.setLayout(flashLayout);
        this.flashIcon.setClickable(true);
        this.addView(flashIcon);

        // Text label
        AutoFitTextView label = new AutoFitTextView(this.context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenLayout.getLocalizedTextSize(this.context, 50));
        label.setTextColor(Color.WHITE);
        label.setTypeface(ScreenLayout.getMediumFont(this.context));
        label.fitText("Flash", (int) (0.7f * r), (int) r);
        label.setBackgroundColor(Color.TRANSPARENT);
        // The rotation turns about the view's centre, which is why x and y are then shifted.
        label.setRotation(90);
        // A w by h text box turned a quarter about its centre has its left edge at x + w/2 - h/2,
        // so this x puts that edge at 0; for example w 80 and h 20 give x = -30.
        label.setX(label.textBounds.height() * 0.5f - label.textBounds.width() * 0.5f);
        label.setY(-label.textBounds.height() + r * 0.5f);
        this.addView(label);

        // Initialize
        this.setHighlighted(false);
    }

    @Override
    public boolean onTouchCancel(View view, MotionEvent motionEvent) {
        this.setHighlighted(false);
        return false;
    }

    @Override
    public boolean onTouchDown(View view, MotionEvent motionEvent) {
        this.setHighlighted(true);
        // True reports the down as handled, unlike cancel and up-outside, which return false.
        return true;
    }

    @Override
    public boolean onTap(View view, MotionEvent motionEvent) {
        // The flag flips before setHighlighted(false), so the resting icon state that call sets
        // already shows the new value.
        HJApp.flashOn = !HJApp.flashOn;
        this.setHighlighted(false);
        this.listener.onFlashToggled();
        return true;
    }

    @Override
    public boolean onTouchUpOutside(View view, MotionEvent motionEvent) {
        this.setHighlighted(false);
        return false;
    }

    /**
     * When flashOn is true the flash icon is selected at rest and clears while pressed.
     * Otherwise it is selected only while pressed.
     */
    public void setHighlighted(boolean highlighted) {
        // The flash icon ends up selected exactly when highlighted differs from flashOn, so with
        // flashOn true and no press it is selected; the option icon's pressed state just follows
        // highlighted.
        if (!HJApp.flashOn) {
            if (highlighted) {
                this.optionIcon.setPressed(true);
                this.flashIcon.setSelected(true);
            }
            else {
                this.optionIcon.setPressed(false);
                this.flashIcon.setSelected(false);
            }
        }
        else {
            if (highlighted) {
                this.optionIcon.setPressed(true);
                this.flashIcon.setSelected(false);
            }
            else {
                this.optionIcon.setPressed(false);
                this.flashIcon.setSelected(true);
            }
        }
    }

}
