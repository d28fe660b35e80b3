/*
 * A full-width row of large-bar height holding three icons loaded by drawable name. The icons are
 * centred at the quarter points of the row width. iconViews exposes the icon views in load order,
 * and each view's id equals its index 0–2, so code holding the list can tell which icon was used.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.c_item;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.media.AndroidUtils;
import app.media.ImageUtils;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

import java.util.ArrayList;
import java.util.List;

public class SocialSettingItem extends HJSettingItem {

    /**
     * Filled by the constructor in the same order as the bitmaps. Index i holds the view whose id
     * is i.
     */
    public List<SizedImageView> iconViews = new ArrayList<>();

    public SocialSettingItem(Context context) {
        super(context);

        // layout
        this.setLayoutParams(AndroidUtils.absListParamsFromFloats(ScreenLayout.newScreenSize().width,
                ScreenLayout.getLargeBarHeight(this.context)));

        // icons
        Bitmap[] iconBitmaps = new Bitmap[3];
        // The array index fixes both the icon's horizontal slot and its view id.
        iconBitmaps[0] = ImageUtils.loadDrawableBitmap(getResources(), "icon_facebook");
        iconBitmaps[1] = ImageUtils.loadDrawableBitmap(getResources(), "icon_instagram");
        iconBitmaps[2] = ImageUtils.loadDrawableBitmap(getResources(), "icon_twitter");

        int iconSize = ScreenLayout.getLargeBarHeight(this.context);
        // 32% padding on every side leaves about 36% of the box for the image. For example,
        // iconSize 100 gives padding 32 and a 36-pixel image area, which FIT_CENTER scales into.
        int padding = (int)(0.32f * iconSize);
        // Dividing by 4 gives three interior quarter points: 1/4, 2/4 and 3/4 of the width.
        int unitSpacing = layoutWidth / 4;

        for (int i = 0; i < 3; i++) {
            SizedImageView iconView = new SizedImageView(this.context);
            iconView.setPadding(padding, padding, padding, padding);
            iconView.setLayoutParams(AndroidUtils.frameParamsFromSize(iconSize));
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setImageBitmap(iconBitmaps[i]);
            // Subtracting half the icon size centres each icon on its quarter point. For example,
            // layoutWidth 1000 and iconSize 100 give x = 200, 450 and 700.
            iconView.setX((i + 1) * unitSpacing - 0.5f * iconSize);
            iconView.setY(0);
            iconView.setId(i);
            addView(iconView);

            iconViews.add(iconView);
        }
    }

}
