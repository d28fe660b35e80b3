/*
 * Base layout for each group in the settings list. It sizes itself and an inner ListView to the
 * preview width and to the subclass's getGroupHeight. Its ItemAdapter creates the row class that
 * matches each HJSettingItem type. Touch callbacks overridden from DraggableFrameLayout drive
 * press feedback: touch-down dims the row under the finger and holds it weakly, and up-outside,
 * cancel or tap undims it. Subclasses must assign adapter in their constructor, because
 * onTouchDown and refresh use it.
 */
package app.settings.group;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.media.AndroidUtils;
import app.media.Size2;
import app.settings.page.SettingsPage;

import java.lang.ref.WeakReference;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.HJSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ReviewSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.SocialSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.TextSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ToggleSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ValueSettingItem;

/**
 * Base for one settings group: a fixed-size inner list whose height a subclass sets through
 * getGroupHeight, with press highlighting of the touched item.
 */
public class SettingsGroupView extends DraggableFrameLayout {
    /**
     * The owning page, which subclasses use to open detail and purchase pages.
     */
    public SettingsPage page;

    abstract class ItemAdapter extends BaseAdapter {
        private int toChildPosition(ListView listView, int position) { return position - listView.getFirstVisiblePosition(); }
        /**
         * Returns null when the row is scrolled out of view, because getChildAt gives null for an
         * index outside the visible children.
         */
        HJSettingItem getItemAt(ListView listView, int position) { return (HJSettingItem)listView.getChildAt(toChildPosition(listView, position)); }
    
        @Override public abstract int getCount();
        @Override public abstract int getItemViewType(int position);
        /**
         * Shared by every subclass. It creates a row view by type, and the subclass then fills in
         * labels and listeners.
         */
        @Override public View getView(int position, View v, ViewGroup parent) {
            View view = v; int type = getItemViewType(position);
            // ListView passes back only a view of the same type, so a reused view already has the
            // right class.
            if(view != null) return view;
            if(type == HJSettingItem.Item.HEADER.getValue()) { view = new TextSettingItem(context); }
            else if(type == HJSettingItem.Item.DETAIL.getValue()) { view = new ValueSettingItem(context); }
            else if(type == HJSettingItem.Item.SWITCH.getValue()) { view = new ToggleSettingItem(context); }
            else if(type == HJSettingItem.Item.SNS.getValue()) { view = new SocialSettingItem(context); }
            else if(type == HJSettingItem.Item.BUTTON.getValue()) { view = new ReviewSettingItem(context); }
            // A type not matched above returns null.
            return view;
        }
    }

    public ItemAdapter adapter; public ListView listView;

    public SettingsGroupView(Context _context, SettingsPage page) {
        // The preview size's width is used for both the frame and the list.
        super(_context); this.page = page; Size2 fixedSize = ScreenLayout.newPreviewSize();
        // getGroupHeight is called from this constructor, before any subclass constructor body
        // runs, so overrides must not rely on subclass fields.
        setLayoutParams(AndroidUtils.absListParamsFromFloats(fixedSize.width, getGroupHeight())); setBackgroundColor(Color.argb(255, 15, 16, 17)); setClickable(false);
        
        this.listView = new ListView(context);
        // The list gets the same size as the frame, so it fills the group exactly.
        listView.setLayoutParams(AndroidUtils.frameParamsFromFloats(fixedSize.width, getGroupHeight()));
        listView.setDividerHeight(ScreenLayout.getOnePixel(context));
        listView.setSoundEffectsEnabled(false);
        addView(listView);
    }

    /**
     * The default height of 0 collapses the group. Each subclass returns its own bar count times
     * the bar height.
     */
    public int getGroupHeight() { return 0; }



    
    /**
     * Held weakly so that a row dropped from the list is not kept alive only for undimming.
     */
    WeakReference pendingItem;
    /**
     * With selected false, the item argument is ignored. The remembered row, if it still exists,
     * is undimmed and then forgotten.
     */
    public void setItemSelected(HJSettingItem item, boolean selected) {
        if(selected) {
            this.pendingItem = new WeakReference(item);
            item.setDimmed(true, true);
        } else {
            if(this.pendingItem != null) {
                HJSettingItem pendingItem = (HJSettingItem)this.pendingItem.get(); if(pendingItem != null) pendingItem.setDimmed(false, true);
                this.pendingItem = null;
            }
        }
    }

    @Override public boolean onTouchDown(View targetView, MotionEvent event) {
        // pointToPosition gives -1 when no row lies under the point. Returning false leaves the
        // touch unconsumed.
        int index = listView.pointToPosition((int)event.getX(), (int)event.getY()); if(index == -1) return false;
    
        // Touches below the last row are ignored, as is a row that is not on screen.
        if(index < adapter.getCount()) {
            HJSettingItem item = adapter.getItemAt(listView, index); if(item != null) setItemSelected(item, true);
        } return false;
    }
    
    /**
     * Up-outside, cancel and tap all clear the highlight, so a dim never outlives the gesture.
     */
    @Override public boolean onTouchUpOutside(View targetView, MotionEvent event) { setItemSelected(null, false); return false; }
    @Override public boolean onTouchCancel(View targetView, MotionEvent event) { setItemSelected(null, false); return false; }
    @Override public boolean onTap(View targetView, MotionEvent event) { setItemSelected(null, false); return false; }


    /**
     * Rebinds the rows so they re-read the current settings. An exception from the adapter is
     * printed and not rethrown.
     */
    public void refresh() { try { adapter.notifyDataSetChanged(); } catch (Exception e) { e.printStackTrace(); }}
}
