/*
 * Shows a horizontal strip of square film cells beside a fixed film-roll image with a shot counter
 * over it. addImage stores a picture in the adapter's selected slot, and animateImageIn then moves
 * the selection to the next empty slot. A copy of the picture flies from its source frame into the
 * filled cell, or into the roll image when that cell is not on screen. While adapter.dragView is
 * set, adding and scrolling are both blocked. Removals in the adapter come back through
 * selectionListener, which tells the outer listener and refreshes the counter.
 */
package app.bradera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.ImageUtils;
import app.media.Point;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

/**
 * Bottom picker strip: a row of 37 film cells scrolling beside a fixed film-roll image, with an
 * "N/36" counter drawn over that image. A new photo goes into the selected slot, and the selection
 * then moves to the next empty one.
 */
public class FilmPickerView extends DraggableFrameLayout
{
    LinearLayoutManager layoutManager;
    RecyclerView recycler;
    public FilmAdapter adapter;
    SizedImageView frame;
    AutoFitTextView counter;
    /**
     * Optional; while it is null, removals only refresh the counter.
     */
    ItemSelectListener listener;

    public interface ItemSelectListener
    {
        void onItemRemoved(int position);
    }

    public FilmPickerView(Context context)
    {
        super(context);
        // Only the width is used, so the strip spans the preview horizontally.
        final Size2 displaySize = ScreenLayout.newPreviewSize();
        // The strip is two bar heights tall and as wide as the preview.
        final int barHeight = ScreenLayout.getBarHeight(this.context);
        setLayoutSize(displaySize.width, barHeight * 2);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        // The film-roll picture's proportions; only its aspect and scale matter below.
        Size2 frameImageSize = new Size2(168, 261);
        // The frame image is taller than the strip. With layoutHeight 200: targetHeight =
        // (int)247.77 = 247, scale = 247/261 ≈ 0.946, frame ≈ 159 x 247.
        float targetHeight = (int)(layoutHeight * 1.2388535f);
        float scale = targetHeight / frameImageSize.height;
        Size2 frameSize = new Size2(frameImageSize.width * scale, frameImageSize.height * scale);
        // y = layoutHeight - frame height is negative (200 - 247 = -47), so the frame sticks out
        // above the strip with its bottom on the strip's bottom.
        Point framePoint = new Point(0.f, layoutHeight - frameSize.height);

        // flingable recycler view
        Size2 recyclerContainerSize = new Size2(layoutWidth, targetHeight * 0.7275064f);
        // Cells are square, with a side of 72.75% of targetHeight (247 gives about 180).
        Size2 recyclerItemSize = new Size2(recyclerContainerSize.height);

        recycler = new RecyclerView(this.context);
        recycler.setLayoutParams(AndroidUtils.frameParamsFromPoint(recyclerContainerSize));
        // Left padding equal to the frame width keeps the first cell out from under the film-roll
        // image.
        recycler.setPadding((int)frameSize.width, 0, 0, 0);
        // The recycler's size never depends on adapter contents, so item changes need no relayout
        // of the list itself.
        recycler.setHasFixedSize(true);
        recycler.setBackgroundColor(Color.TRANSPARENT);


        // dragView is cleared when a drop animation ends (or the touch is cancelled), so the
        // override below returns false for that animation too.
        layoutManager =
                new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        // no scrolling while a cell image is dragged
                        if (adapter.dragView != null) {
                            return false;
                        }
                        return super.canScrollHorizontally();
                    }
                };
        recycler.setLayoutManager(layoutManager);
        adapter = new FilmAdapter(this.context, this, recycler, recyclerItemSize);
        // Field initialisers run after super(context) and before this body, so selectionListener
        // is already assigned here.
        adapter.setSelectionListener(selectionListener);
        recycler.setAdapter(adapter);
        // Children draw in the order they are added, so the frame and counter added next draw over
        // the scrolling cells.
        addView(recycler);

        frame = new SizedImageView(this.context);
        frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "film_picker"));
        frame.setSize(frameSize);
        frame.setPoint(framePoint);
        addView(frame);

        // 'film count' view
        framePoint.x += frameSize.width * 0.03f;
        framePoint.y += frameSize.height * 0.655f;
        frameSize.width *= 0.915f;
        frameSize.height *= 0.25f;
        counter = new AutoFitTextView(this.context);
        counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, frameSize.height * 0.55f);
        counter.setBackgroundColor(Color.TRANSPARENT);
        counter.setGravity(Gravity.CENTER);
        counter.setTypeface(ScreenLayout.getBoldTitleFont(this.context));
        counter.setTextColor(Color.WHITE);
        counter.setSize(frameSize);
        counter.setPoint(framePoint);
        addView(counter);

        // The counter reflects the stored slots from the start, not only after the first add.
        updateCounter();
    }

    /**
     * Ignored while a drag is in progress. The image goes to the current selection and replaces
     * anything already stored there.
     */
    public void addImage(String id, String path, final Bitmap bitmap, final Frame destinationFrame) {
        // A null id or bitmap, or an active drag, drops the picture without storing it or
        // animating.
        if (id == null || bitmap == null || adapter.dragView != null) {
            return;
        }
        // Storing must come first: animateImageIn treats the current selection as the slot just
        // filled and then looks for the next empty one.
        adapter.storeImage(id, path, bitmap);
        animateImageIn(bitmap, destinationFrame);
    }

    /**
     * previousSelection is the slot just filled. newSelection is the next empty slot, or the same
     * slot when every other one is full. Selection and counter change at once; the animation only
     * moves a copy of the picture.
     */
    public void animateImageIn(final Bitmap bitmap, final Frame destinationFrame) {
        final int previousSelection = adapter.selectedPosition;
        final int newSelection = adapter.findEmptySlot();
        adapter.select(newSelection);
        updateCounter();
        // The rect of the filled cell in recycler coordinates, or null when it has no usable
        // position.
        Frame rect = adapter.getCellRect(previousSelection);
        // No rect means the filled cell is not bound and not to the right of the last laid-out
        // one, so the picture flies into the film-roll image and fades out instead.
        if (rect == null) { // toward frame
            // The overlay starts exactly over the source frame, because setPoint and setSize below
            // use the same frame.
            final Point origin = destinationFrame.getOrigin();
            // This top-left centres the unscaled overlay on the target. Scaling keeps it centred
            // because the default pivot is the view centre.
            Point dest = new Point(frame.getCenterX() - destinationFrame.getWidth() * 0.5f,
                    frame.getCenterY() - destinationFrame.getHeight() * 0.5f);
            final Point distance = new Point(dest.x - origin.x, dest.y - origin.y);
            // For example, a frame 159 wide and a 1080 px wide source give 159/1080 * 0.75 ≈ 0.11.
            float frameCellScaleEnd = (frame.layoutWidth / (float)destinationFrame.getWidth()) * 0.75f;

            final SizedImageView iv = new SizedImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(bitmap);
            iv.setSize(destinationFrame);
            iv.setPoint(destinationFrame);
            addView(iv);

            // 300 ms from t = 0 to t = 1 with a decelerating curve, so most of the travel happens
            // early.
            final ValueAnimator anim = new ValueAnimator();
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(300);
            anim.setFloatValues(0.0f, 1.0f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float)animation.getAnimatedValue();
                    // Linear from 1 at t = 0 to frameCellScaleEnd at t = 1. With an end scale of
                    // 0.11, t = 0.5 gives about 0.555.
                    final float scale = 1.0f - ((1.0f - frameCellScaleEnd) * t);
                    // Fully opaque for the first two thirds, then falls linearly to 0 at t = 1; t
                    // = 0.8 gives 0.6.
                    final float alpha = Math.min(1.0f, 3.0f - (t * 3.0f));
                    iv.setScaleX(scale);
                    iv.setScaleY(scale);
                    // Straight-line travel from the source top-left to dest; setX and setY are
                    // absolute positions in this view.
                    iv.setX(origin.x + distance.x * t);
                    iv.setY(origin.y + distance.y * t);
                    iv.setAlpha(alpha);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // ValueAnimator also calls onAnimationEnd after a cancel, so the overlay is
                    // still removed.
                    onAnimationFinished(previousSelection, newSelection, bitmap, iv);
                }
                @Override
                public void onAnimationCancel(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
            anim.start();

        } else { // from recyclerview cell
            // The cell rect is in recycler coordinates, but the overlay lives in this view.
            rect = AndroidUtils.offsetRectToView(rect, recycler, this);
            final Point origin = destinationFrame.getOrigin();
            Point dest = new Point(rect.getCenterX() - destinationFrame.getWidth() * 0.5f,
                    rect.getCenterY() - destinationFrame.getHeight() * 0.5f);
            final Point distance = new Point(dest.x - origin.x, dest.y - origin.y);
            // Uniform scale from the picture width to the cell width, applied around the centre as
            // in the other branch.
            float cellScale = rect.getWidth() / (float)destinationFrame.getWidth();

            final SizedImageView iv = new SizedImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(bitmap);
            iv.setSize(destinationFrame);
            iv.setPoint(destinationFrame);
            addView(iv);

            // Without this the cell would show the picture while its copy is still flying in.
            // onAnimationFinished puts it back.
            FilmCellView cell = adapter.getCell(previousSelection);
            if (cell != null) {
                cell.imageView.setImageBitmap(null); // clear picker cell imageview image
            }

            final ValueAnimator anim = new ValueAnimator();
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(300);
            anim.setFloatValues(0.0f, 1.0f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float)animation.getAnimatedValue();
                    // Same linear shrink as the other branch, but ending at the cell size, with no
                    // fade because the cell takes over the picture.
                    final float scale = 1.0f - ((1.0f - cellScale) * t);
                    iv.setScaleX(scale);
                    iv.setScaleY(scale);
                    iv.setX(origin.x + distance.x * t);
                    iv.setY(origin.y + distance.y * t);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs on both normal completion and cancel, so the overlay is always removed
                    // and the cell is always restored.
                    onAnimationFinished(previousSelection, newSelection, bitmap, iv);
                }
                @Override
                public void onAnimationCancel(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
            anim.start();
        }
    }

    /**
     * Runs 300 ms after the start, when the cell at previousSelection may have been recycled or
     * rebound.
     */
    public void onAnimationFinished(int previousSelection, int newSelection, Bitmap bitmap, SizedImageView iv) {
        // Looked up again because the cell found when the animation started may since have
        // scrolled away or been rebound.
        FilmCellView cell = adapter.getCell(previousSelection);
        if (cell != null) {
            // Only a cell whose id still equals the slot is repainted, so a recycled view showing
            // another slot keeps its picture.
            if (cell.getId() == previousSelection) { // noop when recycled cell is not current
                // The stored bitmap takes priority over the animated one, so a slot overwritten in
                // the meantime shows its current content.
                Bitmap newBitmap = adapter.getBitmap(previousSelection);
                if (newBitmap == null) {
                    cell.imageView.setImageBitmap(bitmap);
                } else {
                    cell.imageView.setImageBitmap(newBitmap);
                }
            }
            // Equal positions mean no empty slot was found, so the selection stayed on the filled
            // cell. setSelected ran before that cell had an image, so its delete button is shown
            // here.
            if (previousSelection == newSelection) {
                cell.deleteButton.setVisibility(View.VISIBLE);
            }
        }
        // Brings the selection into view once the flight ends.
        adapter.scrollTo(adapter.selectedPosition);
        removeView(iv);
    }

    public void updateCounter() {
        // Counts stored slots; 5 stored gives "5/36".
        counter.setText(adapter.items.length() + "/36");
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A removal is passed on through onItemRemoved with the removed position, and the counter is
     * refreshed.
     */
    FilmAdapter.SelectionListener selectionListener = new FilmAdapter.SelectionListener() {
        @Override
        public void onItemRemoved(int position) {
            // A removal with no listener only refreshes the counter.
            if (listener != null) {
                listener.onItemRemoved(position);
            }
            updateCounter();
        }
    };
}
