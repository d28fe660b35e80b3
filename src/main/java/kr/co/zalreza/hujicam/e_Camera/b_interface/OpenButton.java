/*
 * Shows a bottom-right image button that swaps to its highlighted bitmap while pressed or selected
 * and forwards each click to the listener's onOpenClicked.
 */
package kr.co.zalreza.hujicam.e_Camera.b_interface;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import app.media.ImageUtils;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class OpenButton extends SizedImageView {

    public interface OpenButtonListener {
        void onOpenClicked();
    }
    OpenButtonListener listener;
    public void setListener(OpenButtonListener listener) {
        this.listener = listener;
    }

    public OpenButton(Context context) {
        super(context);

        StateListDrawable drawable = new StateListDrawable();
        BitmapDrawable normalDraw = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "open_button"));
        BitmapDrawable pressedDraw = new BitmapDrawable(getResources(), ImageUtils.loadDrawableBitmap(getResources(), "open_button_h"));
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDraw);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressedDraw);
        // The empty state set matches anything, so it goes last or the pressed image would never
        // show.
        drawable.addState(new int[]{}, normalDraw);

        this.setScaleType(ScaleType.CENTER_CROP);
        this.setImageDrawable(drawable);
        this.setOnClickListener(this.clickListener);
        // Position and size come from the shared screen layout's bottom-right slot.
        this.setLayout(HJApp.screenLayout.bottomRightLayout);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing else happens on click; the listener decides what opening does.
            listener.onOpenClicked();
        }
    };

}
