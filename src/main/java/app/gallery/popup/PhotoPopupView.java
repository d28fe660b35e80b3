/*
 * Shows a full-width album popup: a white ListView of PhotoListAdapter rows, sized to the preview
 * area less one bar height, that slides in as soon as it is built. A row tap goes through
 * itemClickListener to onItemSelected, and a local "NOTI_BACK" broadcast goes to onBack. Both hand
 * the event to the Listener and drop the broadcast receiver, and sliding out drops it too. Touch
 * callbacks highlight the row under the finger on touch down and clear it on tap, cancel or
 * release outside, with selectedView holding the highlighted row in between.
 */
package app.gallery.popup;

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
import app.media.Size2;

import java.lang.ref.WeakReference;
import java.util.Objects;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;

public class PhotoPopupView extends DraggableFrameLayout {

    Listener listener;

    public interface Listener {
        void onBack();
        void onItemSelected(int i);
    }

    /**
     * Receives the app-local back notification while registered, and ignores any other action.
     */
    private BroadcastReceiver notiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "NOTI_BACK")) {
                onBack();
            }
        }
    };

    ListView listView;
    public PhotoListAdapter adapter;

    /**
     * The reference is weak, so the highlight state does not keep a row alive after the list lets
     * go of it.
     */
    WeakReference selectedView;

    public PhotoPopupView(Context context) {
        super(context);

        Size2 previewSize = ScreenLayout.newPreviewSize();
        // The popup is one bar height shorter than the preview area.
        super.setLayoutSize(previewSize.width, previewSize.height -ScreenLayout.getBarHeight(context));
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        listView = new ListView(context);
        listView.setLayoutParams(AndroidUtils.frameParamsFromInts(super.layoutWidth, super.layoutHeight));
        listView.setSoundEffectsEnabled(false);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnTouchListener(touchListener);

        listView.setDividerHeight(0);

        adapter = new PhotoListAdapter(context, this);
        listView.setAdapter(adapter);

        addView(listView);

        // The registration lasts until onBack, onItemSelected or a slide out removes it.
        LocalBroadcastManager.getInstance(context).registerReceiver(notiReceiver, new IntentFilter("NOTI_BACK"));
        // The popup is built in its hidden position and slides in.
        slideVertical(true);
    }

    @Override
    public void slideVertical(boolean slideIn) {
        super.animateTo(0f, layoutHeight, 0f, ScreenLayout.getBarHeight(context), slideIn);

        // Only sliding out reaches this call; sliding in from the constructor skips it.
        if (!slideIn) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(notiReceiver);
        }
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent event) {
        highlightItem(null, false);
        return false;
    }

    @Override
    public boolean onTouchDown(View v, MotionEvent event) {
        // pointToPosition gives the adapter position under the touch in list coordinates, or
        // INVALID_POSITION over empty space such as below the last row.
        int pos = listView.pointToPosition((int) event.getX(), (int) event.getY());
        if (pos == ListView.INVALID_POSITION)
            return false;

        // Only positions within the adapter's count are mapped to an on-screen row, and even then
        // getItemViewAt may return null.
        if (pos < adapter.getCount()) {
            PhotoItemView view = adapter.getItemViewAt(listView, pos);
            if (view != null)
                highlightItem(view, true);
        }
        return false;
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        highlightItem(null, false);
        return false;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        highlightItem(null, false);
        return false;
    }

    public void onBack() {
        // With no listener set, the back event is dropped and the receiver stays registered, so a
        // later broadcast calls this again.
        if (listener != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(notiReceiver);
            listener.onBack();
        }
    }

    public void onItemSelected(int pos) {
        // The same rule as onBack applies: nothing happens and the receiver stays registered until
        // a listener exists.
        if (listener != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(notiReceiver);
            listener.onItemSelected(pos);
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemSelected(position);
        }
    };

    public void highlightItem(PhotoItemView photoItem, boolean highlight) {
        if (highlight) {
            // The pressed row fades to 30% at once and is remembered so that a later clear can
            // fade it back.
            selectedView = new WeakReference(photoItem);
            photoItem.setHighlighted(true, true);
        }
        else {
            // Clearing does nothing when no row is stored, and if the row has already been
            // collected the reference is just dropped.
            if (selectedView != null) {
                PhotoItemView view = (PhotoItemView) selectedView.get();
                if (view != null) {
                    view.setHighlighted(false, true);
                }
                selectedView = null;
            }
        }
    }

    /**
     * A listener must be set before a back or selection event for either one to take effect.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
