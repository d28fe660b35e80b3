/*
 * Builds the three-row support group of a settings list: a header row, a review row and a row of
 * social icons. The nested adapter maps each position to an item view type, lets the base adapter
 * supply the view, then fills that view by type. Tapping the review row asks the page passed to
 * the constructor to show review details. Each social icon opens its web page through an
 * ACTION_VIEW intent. Both listeners are fields initialized before the constructor body runs, so
 * they are ready when the constructor and getView attach them.
 */
package app.settings.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.media.AndroidUtils;
import app.settings.page.SettingsPage;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.HJSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.SocialSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.TextSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ValueSettingItem;

public class SupportPage extends SettingsGroupView {

  class SupportAdapter extends ItemAdapter {
    @Override
    public int getCount() {
      // Rows are fixed: header at 0, review at 1, social icons at 2; itemClickListener relies on
      // row 1 being the review row.
      return 3;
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
    public int getItemViewType(int position) {

      HJSettingItem.Item t;

      switch (position) {
        // The default label falls through to HEADER, so any position outside 0 to 2 is treated as
        // a header.
        default:
        case 0: t = HJSettingItem.Item.HEADER; break;
        case 1: t = HJSettingItem.Item.DETAIL; break;
        case 2: t = HJSettingItem.Item.SNS; break;
      }

      return t.getValue();
    }

    @Override
    public int getViewTypeCount() {
      // Types are Item codes (SNS is 4), and ListView needs every type below this count.
      return HJSettingItem.Item.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // Each cast below assumes the base adapter returns the item class matching the view type of
      // this position.
      View view = super.getView(position, convertView, parent);
      int type = getItemViewType(position);

      if (type == HJSettingItem.Item.HEADER.getValue()) {

        TextSettingItem h = (TextSettingItem)view;
        h.label.setText(AndroidUtils.getStringSafe(context, R.string.support));
      }

      else if (type == HJSettingItem.Item.DETAIL.getValue()) {

        ValueSettingItem v = (ValueSettingItem)view;
        v.titleLabel.setText(AndroidUtils.getStringSafe(context, R.string.write_a_review));
        // The review row shows only its title, so its detail text is set empty.
        v.detailLabel.setText("");
        v.active = true;
      }

      else if (type == HJSettingItem.Item.SNS.getValue()) {

        SocialSettingItem s = (SocialSettingItem)view;

        // Listeners are reattached on every bind, and each setOnClickListener call replaces the
        // previous one.
        for (SizedImageView icon : s.iconViews) {
          icon.setOnClickListener(linkClickListener);
        }
      }

      return view;
    }
  }



  public SupportPage(Context context, SettingsPage page) {
    super(context, page);

    adapter = new SupportAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);
    listView.setOnTouchListener(touchListener);

  }

  @Override
  public int getGroupHeight() {
    // Sum of the three row heights: two standard bars plus one large bar, e.g. bars of 100 and 160
    // px give 360 px.
    return ScreenLayout.getBarHeight(context) * 2 + ScreenLayout.getLargeBarHeight(context);
  }

  // Social icons use their view id (0, 1, 2) to pick the page to open
  @SuppressLint("ResourceType")
  private View.OnClickListener linkClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      String url = null;

           if (view.getId() == 0) url = "http://facebook.com/exampleapp";
      else if (view.getId() == 1) url = "http://www.instagram.com/exampleapp";
      else if (view.getId() == 2) url = "http://twitter.com/exampleappofficial";

      // Ids other than 0, 1 and 2 leave url null, so the tap does nothing.
      if (url != null) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
      }
    }
  };

  public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (position == 1) {
        page.showReviewDetail();
      }
    }
  };

}
