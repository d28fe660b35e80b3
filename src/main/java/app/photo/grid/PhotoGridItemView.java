/*
 * Builds one grid cell: a black frame holding the photo, a select icon and a caption strip, all
 * sized from HJApp.screenLayout. The constructor creates the children once. bindPhoto then
 * repositions them for a position's image size and starts a Glide load, and the adapter follows it
 * with setSelected. Selection is shown only through the icon's visibility.
 */
package app.photo.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.media.AndroidUtils;
import app.media.ImageUtils;
import app.media.Size2;

import java.io.File;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class PhotoGridItemView extends DraggableFrameLayout {
    AutoFitTextView badgeLabel;
    SizedImageView selectIcon;

    public SizedImageView photoView;

    public PhotoGridItemView(Context context){
        super(context);

        int singlePixel = ScreenLayout.getOnePixel(this.context);
        ScreenLayout screenLayout = HJApp.screenLayout;
        int viewWidth = screenLayout.cellWidth;
        // The cell is a cellWidth square for the photo plus a cellSpacing-high strip below it for
        // the caption.
        int viewHeight = screenLayout.cellWidth + screenLayout.cellSpacing;

        // One-pixel padding on the left, right and bottom leaves thin black gutters between
        // neighbouring cells.
        this.setPadding(singlePixel, 0, singlePixel, singlePixel);
        this.setLayoutParams(AndroidUtils.absListParamsFromInts(viewWidth, viewHeight));
        this.setBackgroundColor(Color.BLACK);
        this.setClickable(false);

        photoView = new SizedImageView(this.context);
        photoView.setLayoutSizePx(viewWidth, viewHeight - screenLayout.cellSpacing);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(photoView);

        selectIcon = new SizedImageView(this.context);
        selectIcon.setSize(AndroidUtils.dpToPx(this.context, 20.0f));
        selectIcon.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "icon_select"));
        selectIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(selectIcon);

        int fontSize = ScreenLayout.getCaptionSize(this.context);

        badgeLabel = new AutoFitTextView(this.context);
        badgeLabel.applySize(viewWidth, screenLayout.cellSpacing);
        badgeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        badgeLabel.setTypeface(ScreenLayout.getLightHeadingFont(this.context));
        badgeLabel.setBackgroundColor(Color.TRANSPARENT);
        badgeLabel.setGravity(Gravity.CENTER);
        badgeLabel.setTextColor(Color.WHITE);
        // Places the caption in the bottom strip, raised by two pixels to clear the bottom
        // padding.
        badgeLabel.setY(viewHeight - screenLayout.cellSpacing - singlePixel * 2);
        this.addView(badgeLabel);
    }

    public void setDimmed(boolean dimmed, boolean animated){
        // When dimming with animation the duration is 0, so it jumps to 0.3 alpha; only undimming
        // fades, over 300 ms.
        float alpha = dimmed ? 0.3f : 1.0f;
        if (animated){
            long duration = dimmed ? 0 : 300L;
            this.animate().alpha(alpha).setDuration(duration).start();
        } else {
            // A fade still running would overwrite the alpha set here.
            this.animate().cancel();
            this.setAlpha(alpha);
        }
    }

    @Override
    public void setSelected(boolean selected){
        selectIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressLint("CheckResult")
    public void bindPhoto(int i){
        badgeLabel.setText(HJApp.settings.getPhotoLabel(i));
        // Resets the alpha without animation, so a recycled cell that was dimmed shows at full
        // strength at once.
        setDimmed(false, false);

        Size2 imageSize = HJApp.settings.getPhotoSize(i);
        Size2 layoutSize = new Size2(layoutWidth, layoutWidth);
        // Images taller than wide use getFitSize; other images use getCoverSize. Both are measured
        // against a square of the cell's layout width.
        Size2 fitSize = imageSize.height > imageSize.width ?
                ImageUtils.getFitSize(imageSize, layoutSize) : ImageUtils.getCoverSize(imageSize, layoutSize);

        // Centres the photo horizontally in layoutWidth and vertically in the cellWidth square.
        // For example, a layout width of 300 and a fitted width of 200 give xpos 50.
        float xpos = (layoutWidth - fitSize.width) * 0.5f;
        float ypos = (HJApp.screenLayout.cellWidth - fitSize.height) * 0.5f;

        photoView.setSize(fitSize);
        photoView.setPosition(xpos, ypos);

        // Place the select icon at the bottom-right corner of the fitted photo
        float selectSize = 1.1f * selectIcon.layoutWidth;
        // Math.min keeps the icon inside the cell when the photo's right edge goes past it. For
        // example, an icon width of 40 gives selectSize 44, and a photo right edge at 250 gives
        // selectX 206.
        float selectX = Math.min(layoutWidth, xpos + fitSize.width) - selectSize;
        float selectY = ypos + fitSize.height - selectSize;
        selectIcon.setPosition(selectX, selectY);

        String imagePath = HJApp.settings.getPhotoName(i);
        imagePath = HJApp.settings.getPhotoPath(imagePath);
        File imageFile = new File(imagePath);
        RequestOptions options = new RequestOptions();
        // Glide may reuse both disk-cached and memory-cached results, so thumbnails already loaded
        // are not decoded again.
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.skipMemoryCache(false);

        RequestManager requestManager = Glide.with(context);
        requestManager.setDefaultRequestOptions(options);

        RequestBuilder<Drawable> thumbAction = requestManager.load(imageFile);
        thumbAction.transition(DrawableTransitionOptions.withCrossFade());
        // Loading into the same view replaces any earlier Glide request on it, so a recycled cell
        // does not end up showing the previous position's image.
        thumbAction.into(photoView);
    }
}
