/*
 * A full-screen detail page for one Type. It lists OptionAdapter rows under a navigation bar
 * titled for that type and slides in when constructed. Row clicks for DATE and FORMAT move the
 * blue check from the old row to the tapped one and store the new index in HJApp.settings.
 * Touch-down fades the touched row through setSelectedItem, and tap, release outside or cancel
 * restore it. close runs from the back icon or a "NOTI_BACK" local broadcast, and setListener must
 * be called before it because close calls the TypeListener with no null check.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.d_details;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.media.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;

@SuppressLint("ViewConstructor")
public class HJSettingDetail extends DraggableFrameLayout {

    /**
     * Picks the title, the divider height and the rows OptionAdapter builds.
     */
    public enum Type { DATE, FORMAT, REVIEW };
    public interface TypeListener { void onTypeChanged(Type type); }

    HJNaviBar naviBar;
    ListView listView;
    OptionAdapter adapter;

    /**
     * Points to the row faded by the last touch-down. It is weak, so it does not keep a removed
     * row reachable, and it is cleared when the touch ends.
     */
    WeakReference<CheckableOptionItem> selectedItemRef;
    /**
     * Must be set through setListener before close runs, otherwise close throws.
     */
    TypeListener typeListener;
    Type type;

    /**
     * Registered in the constructor and unregistered in close, so only a page that is still open
     * reacts to "NOTI_BACK".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Objects.equals also handles an intent with a null action.
            if (Objects.equals(action, "NOTI_BACK")) {
                close();
            }
        }
    };

    public HJNaviBar.OnItemClickListener naviListener = new HJNaviBar.OnItemClickListener() {
        @Override public void onItemClick(int position) {
            // Only the back icon's position closes the page. Other positions are ignored.
            if (position == HJNaviBar.Style.BACK.getCode()) {
                close();
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // REVIEW clicks match neither branch and change nothing.
            if (type == Type.DATE) {
                // The old index is read before the new one is stored, so the row that held the
                // check can be restored first.
                int oldIndex = HJApp.settings.getDateIndex();
                // The cast relies on OptionAdapter building a ThumbnailRow for every DATE and
                // FORMAT row.
                ThumbnailRow oldItem = (ThumbnailRow)adapter.getChildItem(listView, oldIndex);
                highlightRow(oldItem, (ThumbnailRow)view);

                // Adapter positions match indexes into getDateOptions, so the position can be
                // stored directly.
                HJApp.settings.setDateIndex(position);
            }

            else if (type == Type.FORMAT) {
                int oldIndex = HJApp.settings.getFormatIndex();
                ThumbnailRow oldItem = (ThumbnailRow)adapter.getChildItem(listView, oldIndex);
                highlightRow(oldItem, (ThumbnailRow)view);

                HJApp.settings.setFormatIndex(position);
            }
        }

        // Uses the same selected/unselected styling as OptionAdapter.getView. An old row scrolled
        // out of the list is null here; getView styles it when it comes back.
        private void highlightRow(ThumbnailRow oldItem, ThumbnailRow newItem) {
            if (oldItem != null) {
                oldItem.label.setTextColor(Color.WHITE);
                oldItem.checkMark.setVisibility(View.INVISIBLE);
            }

            newItem.label.setTextColor(ScreenLayout.colorBlue);
            newItem.checkMark.setVisibility(View.VISIBLE);
        }
    };

    // Life Cycle
    // --------------------------------------------------------------------------------

    public HJSettingDetail(Context context, Type type) {
        super(context);
        setSize(ScreenLayout.newScreenSize());
        setBackgroundColor(Color.BLACK);
        setClickable(true);

        this.type = type;
        this.adapter = new OptionAdapter(this.context, type);

        // Title & Divider
        String title = null;
        // REVIEW keeps height 0, so its single panel has no divider. DATE and FORMAT get a
        // one-pixel line.
        int dividerHeight = 0;

        if (type == Type.DATE) {
            title = AndroidUtils.getStringSafe(this.context, R.string.date);
            dividerHeight = ScreenLayout.getOnePixel(this.context);

        } else if (type == Type.FORMAT) {
            title = AndroidUtils.getStringSafe(this.context, R.string.format);
            dividerHeight = ScreenLayout.getOnePixel(this.context);

        } else if (type == Type.REVIEW) {
            title = AndroidUtils.getStringSafe(this.context, R.string.write_a_review);
        }

        // List View
        listView = new ListView(this.context);
        listView.setLayoutParams(AndroidUtils.frameParamsFromPoint(ScreenLayout.newScreenSize()));
        // The two-bar-height top padding keeps the first rows below the navigation bar, which is
        // added later and so draws over the list.
        listView.setPadding(0, 2 * ScreenLayout.getBarHeight(this.context), 0, 0);
        listView.setOnItemClickListener(itemClickListener);
        // The inherited touch listener feeds the onTouchDown, onTap, onTouchUpOutside and
        // onTouchCancel overrides below, separately from item clicks.
        listView.setOnTouchListener(this.touchListener);
        listView.setSoundEffectsEnabled(false);
        listView.setDividerHeight(dividerHeight);
        listView.setAdapter(adapter);

        addView(listView);

        // Navigation Bar
        naviBar = new HJNaviBar(this.context);
        naviBar.setLeftIcon(HJNaviBar.Style.BACK);
        naviBar.setListener(naviListener);
        naviBar.setTitle(title);

        addView(naviBar);

        // Receiver
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, new IntentFilter("NOTI_BACK"));

        // Apply Changes
        slideHorizontal(true);
    }

    // Interactions
    // --------------------------------------------------------------------------------

    @Override
    public boolean onTouchDown(View v, MotionEvent event) {
        int positionTapped = listView.pointToPosition(
                (int)event.getX(), (int)event.getY());

        // A touch in the top padding or below the last row maps to no row, so nothing fades.
        if (positionTapped == AdapterView.INVALID_POSITION) {
            return false;
        }

        if (positionTapped < adapter.getCount()) {
            // Null when the position has no attached child, in which case nothing fades.
            CheckableOptionItem childTapped = adapter.getChildItem(listView, positionTapped);
            if (childTapped != null) {
                setSelectedItem(childTapped, true);
            }
        }

        // Each touch callback returns false.
        return false;
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        // Tap, release outside and cancel all end the press the same way: the faded row is
        // restored.
        setSelectedItem(null, false);
        return false;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        setSelectedItem(null, false);
        return false;
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent event) {
        setSelectedItem(null, false);
        return false;
    }

    // Public Methods
    // --------------------------------------------------------------------------------

    public void close() {
        ScreenLayout.setTouchable(context, true);

        // The receiver is unregistered before the listener runs, so a later "NOTI_BACK" cannot
        // close this page a second time.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.receiver);

        typeListener.onTypeChanged(type);
        slideHorizontal(false);
    }

    public void setSelectedItem(CheckableOptionItem item, boolean selected) {
        if (selected == true) {
            // Only called with selected true from onTouchDown, which passes a non-null row.
            selectedItemRef = new WeakReference<CheckableOptionItem>(item);
            item.setSelectedAnimated(true, true);
        } else {
            // A null reference means no row is faded. get() can also return null once the row is
            // no longer reachable, and then only the reference is cleared.
            if (selectedItemRef != null) {
                CheckableOptionItem oldItem = selectedItemRef.get();
                if (oldItem != null) {
                    oldItem.setSelectedAnimated(false, true);
                }
                selectedItemRef = null;
            }
        }
    }

    public void setListener(TypeListener listener) {
        this.typeListener = listener;
    }
}
