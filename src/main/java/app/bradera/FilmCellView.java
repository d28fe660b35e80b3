/*
 * Builds one film cell from stacked image views. The frame bitmap fills the cell and the picture
 * area sits centered inside it. A delete button sits at the picture's top-right corner, and a
 * white outline covers the picture area on top. setSelected shows the outline on the selected
 * cell, and the delete button only when that cell's picture view holds an image.
 */
package app.bradera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import app.media.AndroidUtils;
import app.media.ImageUtils;
import app.media.Point;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

@SuppressLint("ViewConstructor")
public class FilmCellView extends DraggableFrameLayout
{
    SizedImageView borderView;
    SizedImageView deleteButton;
    SizedImageView frameView;
    SizedImageView imageView;

    @SuppressLint("ClickableViewAccessibility")
    public FilmCellView(Context context, Size2 size) {
        super(context);
        setLayoutParams(AndroidUtils.absListParamsFromPoint(size));
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);

        frameView = new SizedImageView(this.context);
        frameView.setSize(size);
        addView(frameView);

        int onePixel = ScreenLayout.getOnePixel(this.context);
        // The picture is one pixel narrower than the cell on each side, two thirds of its height,
        // and centered. For example, a 180 by 300 cell with a one-pixel value of 3 gives 174 by
        // 198 at (3, 51).
        Size2 imageSize = new Size2(size.width - onePixel * 2, size.height * 0.66f);
        Point imagePoint = new Point((size.width - imageSize.width) * 0.5f,
                (size.height - imageSize.height) * 0.5f);
        imageView = new SizedImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setSize(imageSize);
        imageView.setBackgroundColor(Color.argb(64, 0, 0, 0));
        imageView.setPoint(imagePoint);
        addView(imageView);

        // The button is sized from 40% of the picture height and aligned to the picture's top and
        // right edges.
        int deleteSize = (int)(imageView.layoutHeight * 0.4f);
        deleteButton = new SizedImageView(this.context);
        deleteButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        deleteButton.setImageBitmap(
                ImageUtils.loadDrawableBitmap(this.context.getResources(),
                        "picker_delete"));
        deleteButton.setSize(deleteSize);
        deleteButton.setPosition(imageView.getX() + imageView.layoutWidth - deleteSize,
                imageView.getY());
        addView(deleteButton);
        GradientDrawable strokeRect = new GradientDrawable();
        strokeRect.setStroke((int)AndroidUtils.dpToPx(this.context, 1.f), Color.WHITE);
        strokeRect.setColor(Color.TRANSPARENT);

        // Added last, so the outline draws above both the picture and the delete button.
        borderView = new SizedImageView(this.context);
        borderView.setSize(imageView.getSize());
        borderView.setPoint(imageView.getPoint());
        borderView.setBackground(strokeRect);
        addView(borderView);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            borderView.setVisibility(View.VISIBLE);
            // hasImage decides whether there is anything to delete; without an image the code
            // falls through and hides the button.
            if (imageView.hasImage) {
                deleteButton.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            borderView.setVisibility(View.INVISIBLE);
        }
        deleteButton.setVisibility(View.INVISIBLE);
    }
}
