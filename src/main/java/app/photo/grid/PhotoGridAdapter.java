/*
 * Backs a GridView of photos whose count and per-item JSON data come from HJApp.settings, and
 * binds each cell as a PhotoGridItemView. Selection is a list of the JSONObject items returned by
 * getPhotoInfo. toggleSelection repaints only the affected on-screen cell, selectAll and
 * clearVisibleSelection repaint the visible cells, and clearSelection rebinds the whole grid. The
 * scroll helpers turn the first visible child's height and the column count into a pixel offset,
 * and scrollByOffset keeps the result between zero and content height minus viewport height. When
 * no child is laid out yet, every height helper returns 0.
 */
package app.photo.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

import org.json.JSONObject;

public class PhotoGridAdapter extends BaseAdapter
{
    Context context;

    GridView gridView;

    /**
     * Membership is tested with contains and remove against the object getPhotoInfo returns for a
     * position, so add and remove must use that same lookup.
     */
    public ArrayList<JSONObject> selectedItems = new ArrayList<>();
    /**
     * getView and refreshVisibleSelection show a cell as selected if its item is in either list.
     * toggleSelection and selectAll only read and write selectedItems.
     */
    public ArrayList<JSONObject> checkedItems = new ArrayList<>();

    PhotoGridAdapter(Context context, GridView gridView)
    {
        this.context = context;
        this.gridView = gridView;
    }

    /**
     * checkedItems is left untouched, so cells listed there still show as selected after getView
     * rebinds them.
     */
    public void clearSelection()
    {
        selectedItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Repaints only the cells currently attached to the grid; off-screen cells pick up the cleared
     * state in getView when they scroll in.
     */
    public void clearVisibleSelection()
    {
        selectedItems.clear();
        refreshVisibleSelection();
    }

    /**
     * The offset is full rows above the first visible position plus the hidden part of the first
     * row. For example, first position 6, 3 columns, row height 200, first child top -50 and
     * padding 10 give 2 rows, so 400 + 50 + 10 = 460.
     */
    public int getScrollOffset()
    {
        int firstPos = gridView.getFirstVisiblePosition();
        PhotoGridItemView firstItem = (PhotoGridItemView)gridView.getChildAt(0);
        if (firstItem != null) {
            int firstTop = firstItem.getTop();
            int numRows = firstPos / gridView.getNumColumns();
            if (firstPos - numRows * gridView.getNumColumns() > 0)
                numRows++;
            return (firstItem.layoutHeight * numRows) - firstTop + gridView.getPaddingTop();
        }

        return 0;
    }

    private int computeContentHeight(){
        // Rows are computed as (count - 1) / columns + 1, which is count divided by columns
        // rounded up: 7 photos in 3 columns give 6 / 3 + 1 = 3 rows. With 0 photos, -1 / 3 is 0 in
        // Java and is not incremented, so the height is 0.
        int numRows = getCount() - 1;
        int contentHeight = 0;

        PhotoGridItemView item = (PhotoGridItemView)gridView.getChildAt(0);
        if (item != null) {
            contentHeight = numRows / gridView.getNumColumns();
            if (numRows >= 0)
                contentHeight++;
            contentHeight *= item.layoutHeight;
        }

        return contentHeight;
    }

    private int getViewportHeight(){
        // The viewport is taken from ScreenLayout's preview size rather than from the grid's own
        // measured height.
        return (int)(ScreenLayout.newPreviewSize().height - gridView.getPaddingTop() - gridView.getPaddingBottom());
    }

    private int getMaxScrollOffset(){
        int contentHeight = computeContentHeight();
        int maxScrollOffset = contentHeight - getViewportHeight();
        // Content shorter than the viewport cannot scroll, so the limit is 0.
        if (maxScrollOffset < 0)
            maxScrollOffset = 0;
        return maxScrollOffset;
    }

    private int positionToChildIndex(int position)
    {
        // Grid children exist only for visible cells, indexed from the first visible position:
        // position 12 with first visible 9 is child 3. Off-screen positions fall outside the child
        // range, and getChildAt returns null for them.
        return position - gridView.getFirstVisiblePosition();
    }

    public PhotoGridItemView getChildAtPosition(int position)
    {
        return (PhotoGridItemView)gridView.getChildAt(positionToChildIndex(position));
    }

    public int getRowHeight(){
        if (this.getCount() == 0)
            return 0;

        PhotoGridItemView itemView = (PhotoGridItemView)gridView.getChildAt(0);
        return itemView == null ? 0 : itemView.layoutHeight;
    }

    @Override
    public int getCount() {
        return HJApp.settings.getPhotoCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGridItemView itemView;

        // Recycled views are reused as-is; the cast below relies on this adapter creating only
        // PhotoGridItemView cells.
        if (convertView == null)
            convertView = new PhotoGridItemView(context);

        // Selection is recomputed on every bind, so a recycled cell never keeps the icon state of
        // the position it showed before.
        boolean selected = selectedItems.contains(HJApp.settings.getPhotoInfo(position)) || checkedItems.contains(HJApp.settings.getPhotoInfo(position));
        itemView = (PhotoGridItemView)convertView;
        itemView.bindPhoto(position);
        itemView.setSelected(selected);
        itemView.setId(position);

        return convertView;
    }

    /**
     * Only the on-screen cell is repainted; a cell that is off-screen gets the new state from
     * getView when it is bound.
     */
    public void toggleSelection(int position)
    {
        JSONObject item = HJApp.settings.getPhotoInfo(position);

        if (selectedItems.contains(item)){
            selectedItems.remove(item);
            setItemSelected(position, false);
        } else {
            selectedItems.add(item);
            setItemSelected(position, true);
        }
    }

    public void selectAll()
    {
        // Rebuilding from an empty list keeps each item in the list once, however many times
        // selectAll runs.
        selectedItems.clear();

        for(int i = 0;i < getCount();i++){
            JSONObject item = HJApp.settings.getPhotoInfo(i);
            selectedItems.add(item);
        }

        refreshVisibleSelection();
    }

    private void setItemSelected(int position, boolean selected)
    {
        PhotoGridItemView itemView = getChildAtPosition(position);
        if (itemView != null)
            itemView.setSelected(selected);
    }

    private void refreshVisibleSelection()
    {
        int firstPos = gridView.getFirstVisiblePosition();
        int lastPos = gridView.getLastVisiblePosition();

        for(int i = firstPos;i <= lastPos;i++){
            PhotoGridItemView itemView = getChildAtPosition(i);
            if (itemView != null) {
                JSONObject item = HJApp.settings.getPhotoInfo(i);
                itemView.setSelected(selectedItems.contains(item) || checkedItems.contains(item));
            }
        }
    }

    /**
     * The target is clamped to the scroll range before the delta is taken. For example, current
     * offset 100 and offset -300 give -200, which is clamped to 0, so the grid scrolls by -100.
     * The scroll is posted so it runs on the grid's message queue rather than inside the caller.
     */
    public void scrollByOffset(int offset)
    {
        int listOffset = getScrollOffset();
        int newOffset = listOffset + offset;

        if (newOffset < 0)
            newOffset = 0;
        else if (newOffset > getMaxScrollOffset())
            newOffset = getMaxScrollOffset();

        final int scrollAmount = newOffset - listOffset;

        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.scrollListBy(scrollAmount);
            }
        });
    }
}
