/*
 * Navigation bar whose centre title also serves as the album switch. The title text gets the
 * PICKER code as its id, the code that AlbumPicker's item listener maps to opening the album menu.
 * A small expand arrow sits just right of the text, flips when the menu toggles, and dims with the
 * title while it is pressed.
 */
package app.album.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import app.media.AndroidUtils;
import app.media.ImageUtils;

import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class AlbumTitleBar extends HJNaviBar {
    SizedImageView arrowIcon;
    boolean selected;

    public AlbumTitleBar(Context context) {
        super(context);

        selected = false;

        titleView.setTextColor(Color.BLACK);
        titleView.setText("HUJI");
        titleView.setId(Style.PICKER.getCode());
        titleView.setOnTouchListener(touchListener);


        arrowIcon = new SizedImageView(context);
        arrowIcon.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "icon_album_expand"));
        arrowIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        arrowIcon.setSize(layoutHeight*0.25f);
        arrowIcon.setClickable(false);
        addView(arrowIcon);
    }

    public void toggleArrow(){
        // The arrow alternates with selected: the first call animates scaleY to -1 (flipped), the
        // next back to 1.
        float scale = selected?1f:-1f;
        selected = !selected;
        arrowIcon.animate().scaleY(scale)
                .setDuration(300)
                .start();
    }

    public void setAlbumTitle(String name) {
        // A null or empty name hides the arrow and clears the text.
        if(name==null || name.length()==0){
            arrowIcon.setVisibility(INVISIBLE);
            titleView.setText("");
            return;
        }
        arrowIcon.setVisibility(VISIBLE);
        int nameWidth= AndroidUtils.measureTextWidth(titleView, name);
        // The text, a 0.3 x height gap and the arrow are sized as one group centred in the bar.
        // E.g. width 400, text 100, gap 30, arrow 20: total 150, right padding (200-50)-(200-75) =
        // 25, and the arrow's left edge is 200+75-20 = 255.
        int totalWidth = (int) (layoutHeight*0.3f) + nameWidth + arrowIcon.layoutWidth;
        int leftPadding = (int)(layoutWidth*0.5f - nameWidth*0.5f)
                - (int)(layoutWidth*0.5f - totalWidth*0.5f);
        titleView.setPadding(0,0,leftPadding,0);
        titleView.setText(name);

        float left = (layoutWidth *0.5f) + (totalWidth*0.5f) - arrowIcon.layoutWidth;
        arrowIcon.setPosition(left, (layoutHeight - arrowIcon.layoutHeight) * 0.5f);
    }

    @Override
    public void animatePressed(View v, boolean pressed) {
        // Skips calls that would not change the pressed state. For the title, the arrow drops to
        // 0.3 alpha at once on press and fades back over 300 ms on release, alongside the base
        // class's feedback.
        if(pressed==v.isPressed())return;
        super.animatePressed(v, pressed);

        if(v==titleView){
            float alpha = pressed?0.3f:1f;
            int duration = pressed?0:300;

            arrowIcon.setPressed(pressed);
            arrowIcon.animate().alpha(alpha)
                    .setDuration(duration)
                    .start();
        }
    }
}
