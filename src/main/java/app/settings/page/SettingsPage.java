/*
 * Full-screen settings page: a ListView of group views from SettingsPageAdapter sits under a
 * navigation bar, and detail and purchase pages are added on top as children. It listens for local
 * broadcasts. A back broadcast closes the page only when neither overlay is open, and purchase
 * results rebind the groups. closePage unregisters the receiver, notifies the listener and slides
 * the page out, while removeFromParent reports onCleanup. The fields detailView and purchasePage
 * allow one overlay of each kind at a time, and their listeners clear the fields when the overlay
 * finishes.
 */
package app.settings.page;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.media.AndroidUtils;
import app.settings.group.DateFormatSettingsGroup;
import app.ui.purchase.PurchasePage;

import java.util.Objects;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.f_Lab.c_setting.d_details.HJSettingDetail;

public class SettingsPage extends DraggableFrameLayout {
    PageListener listener; public interface PageListener { void onClosed(); void onCleanup(); }

    private BroadcastReceiver notiReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
        // Back is ignored while an overlay is open. notifyDataSetChanged makes the adapter build
        // new groups, so premium-dependent rows are redrawn with the new state.
        if(Objects.equals(intent.getAction(), "NOTI_BACK")) { if(detailView == null && purchasePage == null) closePage(); }
        else if(Objects.equals(intent.getAction(), "NOTI_PURCHASE_SUCCEED") || Objects.equals(intent.getAction(), "NOTI_PURCHASE_REFUND") || Objects.equals(intent.getAction(), "NOTI_PURCHASE_FAILED")) { try { adapter.notifyDataSetChanged(); } catch (Exception e) { e.printStackTrace(); }}
    }};

    SettingsPageAdapter adapter;
    ListView listView; HJNaviBar naviBar;

    @SuppressLint("ClickableViewAccessibility") public SettingsPage(Context _context) {
        super(_context);
        setSize(ScreenLayout.newPreviewSize()); setBackgroundColor(Color.BLACK); setClickable(true);

        this.listView = new ListView(context);
        listView.setLayoutParams(AndroidUtils.frameParamsFromSize(LayoutParams.MATCH_PARENT));
        // Top padding of one bar height keeps the first group clear of the navigation bar, which
        // is added afterwards and so draws on top.
        listView.setPadding(0, ScreenLayout.getBarHeight(context), 0, 0);
        listView.setSoundEffectsEnabled(false);
        this.adapter = new SettingsPageAdapter(context, this);
        listView.setAdapter(adapter);
        addView(listView);


        this.naviBar = new HJNaviBar(context); naviBar.setLeftIcon(HJNaviBar.Style.CLOSE); naviBar.setListener(naviListener); addView(naviBar);

        // The same receiver is registered once per action. The single unregisterReceiver in
        // closePage removes all four registrations.
        LocalBroadcastManager.getInstance(context).registerReceiver(notiReceiver, new IntentFilter("NOTI_BACK"));
        LocalBroadcastManager.getInstance(context).registerReceiver(notiReceiver, new IntentFilter("NOTI_PURCHASE_SUCCEED"));
        LocalBroadcastManager.getInstance(context).registerReceiver(notiReceiver, new IntentFilter("NOTI_PURCHASE_REFUND"));
        LocalBroadcastManager.getInstance(context).registerReceiver(notiReceiver, new IntentFilter("NOTI_PURCHASE_FAILED"));
        
        // Paired with slideVertical(false) in closePage.
        slideVertical(true);
    }

    @Override public void removeFromParent() { if(listener != null) listener.onCleanup(); super.removeFromParent(); }

    public void closePage() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notiReceiver);
        
        // Called without a null check, so setListener must be called before the page can close.
        listener.onClosed();

        slideVertical(false);
    }
    
    
    
    HJSettingDetail detailView;
    public void showDateDetail() {
        // Only one detail view at a time. A second request is ignored until the detail listener
        // clears the field.
        if(detailView != null) return;
        detailView = new HJSettingDetail(context, HJSettingDetail.Type.DATE); detailView.setListener(detailListener); addView(detailView);
    }
    public void showFormatDetail() {
        if(detailView != null) return;
        detailView = new HJSettingDetail(context, HJSettingDetail.Type.FORMAT); detailView.setListener(detailListener); addView(detailView);
    }
    public void showReviewDetail() {
        if(detailView != null) return;
        detailView = new HJSettingDetail(context, HJSettingDetail.Type.REVIEW); detailView.setListener(detailListener); addView(detailView);
    }


    public void setListener(PageListener _listener) { this.listener = _listener; }
    
    

    public HJNaviBar.OnItemClickListener naviListener = new HJNaviBar.OnItemClickListener() { @Override public void onItemClick(int position) { if(position == HJNaviBar.Style.CLOSE.getCode()) closePage(); } };
    public HJSettingDetail.TypeListener detailListener = new HJSettingDetail.TypeListener() { @Override public void onTypeChanged(HJSettingDetail.Type type) {
        // Only DATE and FORMAT changes affect the date group at adapter position 0, which is
        // refreshed so it shows the new index. REVIEW only clears the field.
        if(type == HJSettingDetail.Type.DATE || type == HJSettingDetail.Type.FORMAT) { DateFormatSettingsGroup item = (DateFormatSettingsGroup)adapter.getItemAt(listView, 0); item.refresh(); }
        // Clearing the field lets back close the page again and lets a new detail view open.
        detailView = null;
    }};





    PurchasePage purchasePage;
    /**
     * Clearing purchasePage lets the back broadcast close this page again and lets
     * showPurchasePage open a new purchase page.
     */
    private PurchasePage.PurchaseListener purchaseListener = new PurchasePage.PurchaseListener() { @Override public void onFinished() { purchasePage = null; }};

    public void showPurchasePage() {
        // Ignored while a purchase page is open. purchaseListener clears the field when that page
        // finishes.
        if(purchasePage != null) return;
        purchasePage = new PurchasePage(context); purchasePage.setListener(purchaseListener); addView(purchasePage);
    }
}
