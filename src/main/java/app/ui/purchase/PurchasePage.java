/*
 * Shows a full-screen purchase screen that slides in vertically, with a horizontal pager of four
 * snapping item pages, a page indicator, a pill-shaped buy button and a close bar. Tapping buy
 * while the network is up covers the screen with a progress overlay and starts the billing flow.
 * The outcome arrives as local broadcasts that remove the overlay, show an error alert, or finish
 * the page. The dialog and alert fields double as state: each is non-null only while shown, which
 * blocks repeated launches and keeps the back broadcast from closing the page under them.
 */
package app.ui.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AndroidUtils;
import app.media.Size2;
import app.photo.grid.ProgressOverlayView;

import java.util.Objects;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJAlert;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.PageIndicator;

public class PurchasePage extends DraggableFrameLayout {

  AutoFitTextView buyButton;
  GradientDrawable background;

  HJNaviBar naviBar;
  PageIndicator pageIndicator;

  /**
   * Progress overlay, non-null from the buy tap until a cancel, failure or refund broadcast
   * removes it.
   */
  ProgressOverlayView dialog;
  /**
   * Non-null only while the error alert is shown; it is reset in the alert's result callback.
   */
  HJAlert alert;

  RecyclerView recyclerView;
  androidx.recyclerview.widget.PagerSnapHelper snapHelper;

  LinearLayoutManager layoutManager;
  PurchaseListAdapter adapter;
  PurchaseListener listener;

  public interface PurchaseListener {

    void onFinished();

  }

  public PurchasePage(Context context) {
    super(context);

    // Created but never attached anywhere
    new androidx.recyclerview.widget.DefaultItemAnimator() {
      @Override
      public void onRemoveFinished(RecyclerView.ViewHolder targetHolder) {
        updatePage();
      }
    };

    Size2 size = ScreenLayout.newScreenSize();
    int barHeight = ScreenLayout.getBarHeight(context);

    setSize(size);
    setBackgroundColor(Color.WHITE);
    setClickable(true);


    // Horizontal and not reversed, so position 0 is the leftmost page.
    layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    adapter = new PurchaseListAdapter(context);

    recyclerView = new RecyclerView(context);
    recyclerView.setLayoutParams(AndroidUtils.frameParamsFromPoint(size));
    recyclerView.setOnScrollListener(scrollListener);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);

    addView(recyclerView);

    // Snaps each fling or drag to a single item, giving one page per swipe.
    snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
    snapHelper.attachToRecyclerView(recyclerView);


    // The page indicator moves lower when any item text spans several lines
    boolean hasMultiLineText = false;

    for (int i = 0; i < 4; i++) {

      String text = AndroidUtils.getStringByName(context, "inapp" + i);
      // A text that contains the system line separator splits into two or more parts, e.g. one
      // break gives two, which ends the scan.
      String[] lines = text.split(System.getProperty("line.separator"));
      int textLineCount = lines.length;

      if (textLineCount > 1) {
        hasMultiLineText = true;
        break;
      }
    }

    pageIndicator = new PageIndicator(context, 4);
    HJLayout layout = ScreenLayout.createSquareLayout(context);

    if (hasMultiLineText) {
      // The indicator is centered horizontally and placed below the square image area; with a 100
      // px bar the gap is 220 px for multi-line text and 170 px otherwise.
      pageIndicator.setPosition((size.width - pageIndicator.layoutWidth) * 0.5F, layout.y + layout.height + barHeight * 2.2F);
    }
    else {
      pageIndicator.setPosition((size.width - pageIndicator.layoutWidth) * 0.5F, layout.y + layout.height + barHeight * 1.7F);
    }

    addView(pageIndicator);

    buyButton = new AutoFitTextView(context);
    buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getHintTextSize(context));
    buyButton.setText(AndroidUtils.getStringSafe(context, R.string.buy_extra_options));
    buyButton.setTypeface(ScreenLayout.getRegularButtonFont(context));
    buyButton.setGravity(Gravity.CENTER);
    buyButton.setBackgroundColor(ScreenLayout.colorBlueDark);
    buyButton.setOnTouchListener(touchListener);
    buyButton.setTextColor(Color.WHITE);
    // Measuring with two zero specs (UNSPECIFIED) yields the text's natural size, which is used
    // below to size the button.
    buyButton.measure(0, 0);

    // Width adds one bar height of padding and height is at least 0.8 bars, e.g. a 100 px bar and
    // a measured 300 by 60 give 400 by 80.
    Size2 buyButtonSize = new Size2(buyButton.getMeasuredWidth() + barHeight, buyButton.getMeasuredHeight());
    buyButtonSize.height = Math.max(barHeight * 0.8F, buyButtonSize.height);
    buyButton.setSize(buyButtonSize);
    // Centered horizontally, with its bottom edge one bar height above the screen bottom.
    buyButton.moveTo((size.width - buyButtonSize.width) * 0.5F, size.height - barHeight - buyButtonSize.height);
    buyButton.setClickable(true);

    addView(buyButton);

    background = new GradientDrawable();
    // A corner radius equal to the height rounds both short ends fully; this drawable replaces the
    // flat color set earlier.
    background.setCornerRadius(buyButtonSize.height);
    background.setColor(ScreenLayout.colorBlueDark);
    buyButton.setBackground(background);


    naviBar = new HJNaviBar(context);
    naviBar.setLeftIcon(HJNaviBar.Style.CLOSE_DARK);
    naviBar.getLeftLayout().setBackgroundColor(Color.TRANSPARENT);
    naviBar.setBackgroundColor(Color.TRANSPARENT);
    naviBar.setListener(naviListener);

    addView(naviBar);


    // Broadcast
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("NOTI_BACK"));
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("NOTI_PURCHASE_SUCCEED"));
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("NOTI_PURCHASE_REFUND"));
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("NOTI_PURCHASE_FAILED"));
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("NOTI_PURCHASE_CANCELLED"));

    // Slides the page in; close() makes the matching call with false.
    slideVertical(true);
  }


  public HJNaviBar.OnItemClickListener naviListener = new HJNaviBar.OnItemClickListener() {
    @Override
    public void onItemClick(int index) {
      if (index == HJNaviBar.Style.CLOSE_DARK.getCode()) {
        close();
      }
    }
  };

  public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);

      // Runs on every scroll state change, so the indicator is updated once the snap settles to
      // idle.
      updatePage();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
    }
  };

  private void updatePage() {
    // While a swipe is in progress the first visible position is the left page; once scrolling
    // stops it is the snapped page.
    pageIndicator.setPage(layoutManager.findFirstVisibleItemPosition());
  }


  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      if (Objects.equals(intent.getAction(), "NOTI_BACK")) {
        // Back is ignored while the overlay or the alert is showing, so the user must wait for a
        // result or dismiss the alert.
        if (dialog == null && alert == null) {
          close();
        }
      }
      else if (Objects.equals(intent.getAction(), "NOTI_PURCHASE_SUCCEED")) {
        onPurchaseSucceeded();
      }
      else if (Objects.equals(intent.getAction(), "NOTI_PURCHASE_REFUND")) {
        onPurchaseRefund();
      }
      else if (Objects.equals(intent.getAction(), "NOTI_PURCHASE_FAILED")) {
        onPurchaseFailed();
      }
      else if (Objects.equals(intent.getAction(), "NOTI_PURCHASE_CANCELLED")) {
        closeDialog();
      }
    }
  };


  private void closeDialog() {
    // Does nothing when no overlay is shown; clearing the field lets the next tap launch billing
    // again.
    if (dialog == null) return;
    dialog.removeFromParent();
    dialog = null;
  }

  @Override
  public boolean onTouchCancel(View view, MotionEvent touch) {
    animatePress(false);
    return false;
  }

  @Override
  public boolean onTouchDown(View view, MotionEvent touch) {
    // Shrinks the buy button to 90 percent over 100 ms while pressed; tap, cancel and release
    // outside restore full size.
    animatePress(true);
    return true;
  }

  @Override
  public boolean onTap(View view, MotionEvent touch) {
    animatePress(false);

    // Without network the billing flow is never started and the unavailable alert is shown
    // instead; a second tap while the overlay is up starts nothing.
    if (AndroidUtils.isNetworkConnected(context)) {
      if (dialog == null) {
        dialog = new ProgressOverlayView(context,ScreenLayout.newScreenSize(), HJApp.screenLayout.screenCenterIconLayout);
        addView(dialog);
        HJApp.adManager.launchBillingFlow();
      }
    }
    else {
      showUnavailableAlert();
    }

    return true;
  }

  @Override
  public boolean onTouchUpOutside(View view, MotionEvent touch) {
    animatePress(false);
    return false;
  }



  public void close() {
    ScreenLayout.setTouchable(context, false);
    // Unregistering first keeps later purchase broadcasts from reaching a page that is closing.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

    if (listener != null) {
      listener.onFinished();
    }

    slideVertical(false);
  }

  public void animatePress(boolean isTouched) {
    float scale = isTouched ? 0.9F : 1.0F;
    buyButton.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
  }

  public void setListener(PurchaseListener listener) {
    this.listener = listener;
  }

  public void onPurchaseFailed() {
    closeDialog();
    // The overlay is removed first, then the not-available alert reports the failure.
    showUnavailableAlert();
  }

  public void onPurchaseRefund() {
    closeDialog();
  }

  public void onPurchaseSucceeded() {
    if (listener != null) {
      listener.onFinished();
    }

    close();
  }

  public void showUnavailableAlert() {
    // Only one alert is shown at a time; a second failure while it is open adds nothing.
    if (alert != null) return;

    String noti = AndroidUtils.getStringSafe(context, R.string.currently_not_available);

    alert = new HJAlert(context);
    alert.setListener(new HJAlert.OnResultListener() {
      @Override
      public void onResult(int buttonIndex) {
        alert = null;
      }
    });

    alert.show(HJAlert.Style.INAPP_ERROR, noti, null);
  }
}
