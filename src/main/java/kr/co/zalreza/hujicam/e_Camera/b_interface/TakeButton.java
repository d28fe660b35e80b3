/*
 * Shows the shutter button at the screen layout's shutter slot, draws its highlighted bitmap while
 * pressed or focused, and forwards each click to the listener's onTakeClicked.
 */
package kr.co.zalreza.hujicam.e_Camera.b_interface;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import app.media.ImageUtils;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class TakeButton extends SizedImageView {

    public interface TakeButtonListener {
        void onTakeClicked();
    }
    TakeButtonListener listener;

    public TakeButton(Context context) {
        super(context);

        StateListDrawable drawable = new StateListDrawable();
        BitmapDrawable normalDraw = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "take_button"));
        BitmapDrawable pressedDraw = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "take_button_h"));
        drawable.addState(new int[]{android.R.attr.state_pressed},  pressedDraw);
        // Focus, like a press, shows the highlighted bitmap, and the empty set added last is the
        // fallback for every other state.
        drawable.addState(new int[]{android.R.attr.state_focused},  pressedDraw);
        drawable.addState(new int[]{},  normalDraw);

        this.setScaleType(ScaleType.CENTER_CROP);
        this.setImageDrawable(drawable);
        this.setLayout(HJApp.screenLayout.shutterLayout);
        // A standard click listener fires on release inside the view, so a press that slides off
        // takes no picture.
        this.setOnClickListener(this.clickListener);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onTakeClicked();
        }
    };

    public void setListener(TakeButtonListener listener) {
        this.listener = listener;
    }

}
