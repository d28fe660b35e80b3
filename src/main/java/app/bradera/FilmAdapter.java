/*
 * Feeds a horizontal strip of 37 film cells and handles their touches: 36 picture slots plus a
 * closing end frame. Tapping a cell selects it or deletes its picture, and dragging a picture
 * vertically lifts it into a floating view. storeImage writes into the selected slot of the items
 * map, which getBitmap, getImageIds, onBindViewHolder and removeItem read or clear.
 * FilmHolder.onTouch sends each touch phase to onTouchDown, onTouchMove, onTouchUp,
 * onTouchUpOutside or onTouchCancel, which share lastTouch, touchRect, dragIndex and dragView. On
 * release, finishDrag deletes the dragged picture if it ends above the strip, and otherwise
 * animates it back into its cell.
 */
package app.bradera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.ImageUtils;
import app.media.Point;
import app.media.Size2;

import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs the 37 cells. items maps a slot index written in decimal ("0" to "35") to an object
 * holding IMAGE_ID, IMAGE_PATH and BITMAP; a missing key is an empty slot. dragView is non-null
 * from the start of a vertical drag until its drop animation ends or the touch is cancelled.
 */
public class FilmAdapter extends RecyclerView.Adapter<FilmAdapter.FilmHolder> {

    /**
     * Adapter position of the cell whose picture is being dragged, read from the cell's view id,
     * which onBindViewHolder sets to the position.
     */
    public int dragIndex;
    public SizedImageView dragView;
    public JSONObject items;
    /**
     * Slot that storeImage writes to and whose cell shows the border; it starts at 0 and changes
     * only through select.
     */
    public int selectedPosition;

    /**
     * Two frame bitmaps: index 0 for the 36 picture cells, index 1 for the end frame.
     */
    private ArrayList<Bitmap> frameImages;
    /**
     * Parent that hosts the floating drag view; drag rectangles are converted into its
     * coordinates.
     */
    private FilmPickerView pickerView;
    private RecyclerView recyclerView;
    /**
     * Uniform cell size, used both to build cells and to estimate where cells without a view would
     * sit.
     */
    private Size2 itemSize;
    /**
     * Previous touch point in the touched cell's coordinates; each move shifts the drag view by
     * the distance from it, then overwrites it.
     */
    private Point lastTouch;
    /**
     * Set on ACTION_DOWN and then overwritten with the view's hit rectangle in isInsideView; null
     * until the first touch.
     */
    private Rect touchRect;
    private Context context;


    FilmAdapter(Context c, FilmPickerView fpv, RecyclerView rv, Size2 size) {
        context = c;
        pickerView = fpv;
        recyclerView = rv;
        itemSize = size;

        items = new JSONObject();
        frameImages = new ArrayList<>();
        frameImages.add(ImageUtils.loadDrawableBitmap(context.getResources(),
                "picker_film0"));
        frameImages.add(ImageUtils.loadDrawableBitmap(context.getResources(),
                "picker_film1"));

        selectedPosition = 0; // first item is selected
    }

    @Override
    public int getItemCount() {
        return 37; // fixed count, 36 + end frame
    }

    @SuppressLint("CheckResult")
    public void storeImage(String id, String path, Bitmap bitmap) {
        String pos = String.valueOf(selectedPosition);
        try {
            JSONObject imageData = new JSONObject();
            imageData.put("IMAGE_ID", id);
            imageData.put("IMAGE_PATH", path);
            imageData.put("BITMAP", bitmap);
            items.put(pos, imageData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the selection from selectedPosition to position: indices[0] is the old cell, turned
     * off, and indices[1] the new one, turned on. A cell with no bound view is marked changed, so
     * onBindViewHolder sets its state when it is next bound. selectedPosition changes only after
     * the loop because the loop still needs the old value.
     */
    public void select(int position) {
        int[] indices = {selectedPosition, position};
        for (int i = 0; i < 2; i++) {
            FilmHolder h = (FilmHolder)recyclerView.findViewHolderForAdapterPosition(indices[i]);
            if (h == null) {
                notifyItemChanged(indices[i]);
            } else {
                h.cell.setSelected(i == 1);
            }
        }
        selectedPosition = position;
    }

    public void scrollTo(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Returns null for a position whose view is not laid out, such as a cell scrolled off screen.
     */
    public FilmCellView getCell(int position) {
        FilmHolder h = (FilmHolder)recyclerView.findViewHolderForAdapterPosition(position);
        if (h == null) {
            return null;
        }
        return h.cell;
    }

    /**
     * Gives a cell's bounds in RecyclerView coordinates. A cell with a view gets its exact bounds,
     * and a cell past the last visible one gets an estimate. Any other case returns null,
     * including a missing layout manager.
     */
    public Frame getCellRect(int position) {
        FrameLayout cell = getCell(position);
        if (cell != null) {
            return new Frame(
                    cell.getLeft(),
                    cell.getTop(),
                    cell.getRight(),
                    cell.getBottom());
        }

        LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
        if (manager == null) {
            return null;
        }
        // Positions past findLastVisibleItemPosition() have no view yet, so their place is estimated from the uniform cell
        // width. Width 180, position 10, scroll offset 900, padding 159: x = 1800 - 900 + 159 =
        // 1059.
        int last = manager.findLastVisibleItemPosition();
        if (position > last) {
            float x = itemSize.width * position;
            x -= recyclerView.computeHorizontalScrollOffset();
            x += recyclerView.getPaddingLeft();
            // The top and bottom come from the last visible cell so the estimate lines up with it;
            // without that view the height is itemSize's, starting at 0.
            FrameLayout lastView = getCell(last);
            if (lastView == null) {
                return new Frame(x, 0 ,x + itemSize.width , itemSize.height);
            }
            return new Frame(x, lastView.getTop(), x + itemSize.width , lastView.getBottom());
        }
        return null;
    }

    /**
     * Returns the picture in that slot, or null for an empty slot, for an entry without BITMAP, or
     * on any lookup error.
     */
    public Bitmap getBitmap(int position) {
        try {
            String pos = String.valueOf(position);
            if (items.isNull(pos)) {
                return null;
            }
            JSONObject data = (JSONObject)items.get(pos);
            Bitmap b = null;
            if (data != null && !data.isNull("BITMAP")) {
                b = (Bitmap)data.get("BITMAP");
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects one identifier per filled slot in slot order, skipping the end frame: media IDs
     * when scoped storage is on, file paths otherwise. Entries lacking that key are skipped, so
     * the list can be shorter than the number of pictures.
     */
    public ArrayList<String> getImageIds() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            final String key;
            if (AndroidUtils.isScopedStorageEnabled()) {
                key = "IMAGE_ID";
            } else {
                key = "IMAGE_PATH";
            }
            for (int i = 0; i < 36; ++i) { // except last frame
                String pos = String.valueOf(i);
                if (!items.isNull(pos)) {
                    JSONObject data = (JSONObject)items.get(pos);
                    if (!data.isNull(key)) {
                        ids.add((String)data.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Searches forward from the slot after the selected one up to 35, then backward from the slot
     * before it down to 0, so any later gap wins over an earlier one. For example, with slot 5
     * selected and slots 3 and 6 free, it returns 6. With every slot filled it returns the
     * selected position.
     */
    public int findEmptySlot() {
        try {
            for (int i = selectedPosition + 1; i < 36; ++i) {
                String p = String.valueOf(i);
                if (items.isNull(p)) {
                    return i;
                }
            }
            for (int i = selectedPosition - 1; i > -1; --i) {
                String p = String.valueOf(i);
                if (items.isNull(p)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedPosition;
    }

    @Override
    public FilmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilmCellView cell = new FilmCellView(context, itemSize);
        return new FilmHolder(cell);
    }

    /**
     * Sets everything on every bind: frame bitmap, picture visibility, picture, id and selection.
     * Because of this, nothing carries over from the position a recycled view showed before. The
     * id holds the adapter position, which the touch handlers read back as the slot index.
     */
    @Override
    public void onBindViewHolder(FilmHolder holder, int position) {

        try {
            FilmCellView cell = holder.cell;

            if (position >= 36) { // last one
                cell.frameView.setImageBitmap(frameImages.get(1));
                cell.imageView.setVisibility(View.INVISIBLE);
            } else {
                cell.frameView.setImageBitmap(frameImages.get(0));
                cell.imageView.setVisibility(View.VISIBLE);
            }

            String pos = String.valueOf(position);
            if (!items.isNull(pos)) {
                JSONObject data = (JSONObject)items.get(pos);
                if (!data.isNull("BITMAP")) {
                    Bitmap bitmap = (Bitmap)data.get("BITMAP");
                    cell.imageView.setImageBitmap(bitmap);
                } else {
                    // Clearing is needed because a recycled view may still show another slot's
                    // picture.
                    cell.imageView.setImageBitmap(null);
                }
            } else {
                cell.imageView.setImageBitmap(null);
            }

            cell.setId(position);
            cell.setSelected(position == selectedPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one cell and acts as its touch listener, passing each touch phase to the adapter's
     * handlers.
     */
    class FilmHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        FilmCellView cell;
        FilmHolder(FilmCellView v) {
            super(v);
            v.setOnTouchListener(this);
            cell = v;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Invisible or fully transparent cells return false, so they neither drag nor select.
            if (v == null) {
                return false;
            }
            if (v.getAlpha() == 0.f) {
                return false;
            }
            if (v.getVisibility() == View.INVISIBLE) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stored at touch start; isInsideView refuses until this has been set once.
                    touchRect = new Rect(
                            v.getLeft(),
                            v.getTop(),
                            v.getRight(),
                            v.getBottom());
                    return onTouchDown(v, event);
                // A release counts as a tap or drop inside the cell only if it falls within the
                // cell's hit rectangle.
                case MotionEvent.ACTION_UP:
                    if (isInsideView(v, event)) {
                        return onTouchUp(v, event);
                    }
                    return onTouchUpOutside(v, event);
                case MotionEvent.ACTION_MOVE:
                    return onTouchMove(v, event);
                case MotionEvent.ACTION_CANCEL:
                    return onTouchCancel(v, event);
                default: {
                    break;
                }
            }
            return false;
        }
    }

    /**
     * When the drag view's bottom edge is above the strip's top, the slot is removed at once. The
     * floating picture then shrinks and fades for 200 ms before it is taken away and the slot is
     * selected. Otherwise it slides back over its cell's picture area for 100 ms and the picture
     * is put back. dragView stays set until the animation ends, so moves during the animation
     * still shift it.
     */
    private void finishDrag() {
        ViewPropertyAnimator va;
        if ((int)(dragView.getY() + dragView.layoutHeight) < recyclerView.getY()) {
            removeItem(dragIndex);
            va = dragView.animate()
                    .alpha(0.3f)
                    .scaleX(0.1f)
                    .scaleY(0.1f)
                    .setDuration(200);
            va.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    select(dragIndex);
                    pickerView.removeView(dragView);
                    dragView = null;
                }
            });
        } else {
            FilmCellView originCell = getCell(dragIndex);
            // With the origin cell out of view there is nowhere to animate to, so the floating
            // view is dropped at once. The slot's entry in items is left unchanged.
            if (originCell == null) {
                pickerView.removeView(dragView);
                dragView = null;
                return;
            }
            // The target is the cell's picture rectangle in pickerView coordinates, the same space
            // the drag view was placed in.
            Frame target = AndroidUtils.offsetRectToView(originCell.imageView.getRect(), originCell, pickerView);
            va = dragView.animate()
                    .translationX(target.getLeftPosition())
                    .translationY(target.getTopCoordinate())
                    .setDuration(100);
            va.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    originCell.imageView.setImageDrawable(dragView.getDrawable());
                    pickerView.removeView(dragView);
                    dragView = null;
                }
            });
        }
        va.start();
    }

    /**
     * Only records the start point; returning true keeps the following move and up events coming
     * to this listener.
     */
    public boolean onTouchDown(View v, MotionEvent event) {
        lastTouch = new Point(event.getX(), event.getY());
        return true;
    }

    /**
     * Starts a drag once a single move goes more than 5 pixels vertically from the previous point;
     * horizontal motion alone never starts one. Because lastTouch is updated on every move, the
     * threshold applies per event, not to the total distance since the touch began.
     */
    public boolean onTouchMove(View v, MotionEvent e) {
        float dx = e.getX() - lastTouch.x;
        float dy = e.getY() - lastTouch.y;

        if (dragView == null) {
            if (Math.abs(dy) > 5.f) {
                dragIndex = v.getId();
                FilmCellView cell = (FilmCellView)v;
                Drawable d = cell.imageView.getDrawable();
                // An empty cell has nothing to drag, so no drag starts and later moves test again.
                if (d == null) {
                    return false;
                }
                // The floating copy is placed exactly over the cell's picture, then shifted by
                // this move's step. The cell's own picture is cleared so only the copy shows.
                Frame from = AndroidUtils.offsetRectToView(cell.imageView.getRect(), cell, pickerView);
                dragView = new SizedImageView(context);
                dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                dragView.setImageDrawable(d);
                dragView.setSize(from);
                dragView.setPoint(from);
                pickerView.addView(dragView);
                dragView.setX(dragView.getX() + dx);
                dragView.setY(dragView.getY() + dy);
                cell.imageView.setImageDrawable(null);
            }
        } else {
            // Moves the floating view by the same step the finger made since the previous event.
            dragView.setX(dragView.getX() + dx);
            dragView.setY(dragView.getY() + dy);
        }

        lastTouch.x = e.getX();
        lastTouch.y = e.getY();
        return false;
    }

    /**
     * A release inside the cell either drops a dragged picture or acts as a tap. On the selected
     * cell, a tap on the enlarged delete button removes the picture. On any other picture cell, a
     * tap selects it.
     */
    public boolean onTouchUp(View v, MotionEvent e) {
        if (dragView != null) {
            finishDrag();
        } else {
            int pos = v.getId();
            if (pos == selectedPosition) {
                FilmCellView cell = (FilmCellView) v;
                Frame deleteRect = cell.deleteButton.getRect();
                // Negative insets grow the rectangle by half the button's size on every side, so a
                // 40-pixel button accepts touches over 80 pixels.
                deleteRect.insetBy(-deleteRect.getWidth() * 0.5f, -deleteRect.getHeight() * 0.5f);
                if (deleteRect.contains((int)e.getX(), (int)e.getY())) {
                    // A hidden button, as on a cell without a picture, deletes nothing even when
                    // hit.
                    if (cell.deleteButton.getVisibility() == View.VISIBLE) {
                        removeItem(pos);
                    }
                }
            } else {
                if (pos < 36) { // not the end frame
                    select(v.getId());
                }
            }
        }
        return true;
    }

    /**
     * A release outside only finishes a drag; a tap that slid off the cell does nothing.
     */
    public boolean onTouchUpOutside(View v, MotionEvent e) {
        if (dragView != null) {
            finishDrag();
        }
        return false;
    }

    public boolean onTouchCancel(View v, MotionEvent e) {
        if (dragView != null) {
            // The picture goes back into its cell, which the drag emptied.
            FilmCellView originCell = getCell(dragIndex);
            if (originCell != null) {
                originCell.imageView.setImageDrawable(dragView.getDrawable());
            }
            pickerView.removeView(dragView);
            dragView = null;
        }
        return false;
    }

    /**
     * Converts the cell-relative touch into parent coordinates by adding the view's position. It
     * then tests that point against the view's hit rectangle, which getHitRect writes into
     * touchRect.
     */
    private boolean isInsideView(View v, MotionEvent e) {
        if (touchRect == null) {
            return false;
        }
        int x = Math.round(v.getX() + e.getX());
        int y = Math.round(v.getY() + e.getY());
        v.getHitRect(touchRect);
        return touchRect.contains(x, y);
    }

    /**
     * Clears the slot's data and, if its cell is bound, empties the picture and hides the delete
     * button at once. The listener is told the index either way, even when the slot was already
     * empty.
     */
    private void removeItem(int index) {
        String pos = String.valueOf(index);
        if (!items.isNull(pos)) {
            items.remove(pos);
        }

        FilmHolder holder = (FilmHolder)recyclerView.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            FilmCellView cell = holder.cell;
            cell.imageView.setImageBitmap(null);
            cell.deleteButton.setVisibility(View.INVISIBLE);
        }
        if (listener != null) {
            listener.onItemRemoved(index);
        }
    }

    /**
     * Optional; removeItem skips the notice while this is null.
     */
    SelectionListener listener;
    public interface SelectionListener {
        void onItemRemoved(int position);
    }
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }
}
