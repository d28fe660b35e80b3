/*
 * The row count and the row styling are read from HJApp.settings on every call, with nothing
 * cached, so a stored index shows as soon as rows are rebuilt. DATE and FORMAT rows are
 * ThumbnailRows, created or reused, labelled from the options array and styled as selected or not.
 * REVIEW yields one ReviewPanel. getChildItem lets HJSettingDetail reach the attached row view for
 * an adapter position.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.d_details;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

/**
 * One row per date or format option from HJApp.settings, or a single ReviewPanel for REVIEW.
 */
public class OptionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Fixed at construction. It decides both the row count and the kind of view built.
     */
    private HJSettingDetail.Type type;

    OptionAdapter(Context context, HJSettingDetail.Type type) {
        this.context = context;
        this.type = type;
    }

    // BaseAdapter
    // --------------------------------------------------------------------------------

    @Override
    public int getCount() {
        if (type == HJSettingDetail.Type.DATE) {
            return HJApp.settings.getDateOptions().length;
        } else if (type == HJSettingDetail.Type.FORMAT) {
            return HJApp.settings.getFormatOptions().length;
        } else if (type == HJSettingDetail.Type.REVIEW) {
            // REVIEW always shows exactly one panel.
            return 1;
        }
        // Reached only when type is null, which makes the list empty.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows read their data from HJApp.settings directly, so there is no item object to return.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (type == HJSettingDetail.Type.DATE) {
            ThumbnailRow row;
            if (convertView == null) {
                row = new ThumbnailRow(context);
            } else {
                // The cast relies on the list recycling only views this adapter built, and each
                // page uses a single type.
                row = (ThumbnailRow)convertView;
            }

            String[] dateOptions = HJApp.settings.getDateOptions();
            // The position is below the array length because getCount reads the same array, as
            // long as the options do not change between the two calls.
            row.label.setText(dateOptions[position]);

            // Both branches set colour and visibility, because a recycled row keeps the last row's
            // styling. INVISIBLE keeps the check mark's space so labels don't shift.
            if (HJApp.settings.getDateIndex() == position) {
                row.label.setTextColor(ScreenLayout.colorBlue);
                row.checkMark.setVisibility(View.VISIBLE);
            } else {
                row.label.setTextColor(Color.WHITE);
                row.checkMark.setVisibility(View.INVISIBLE);
            }

            return row;
        }

        else if (type == HJSettingDetail.Type.FORMAT) {
            ThumbnailRow row;
            if (convertView == null) {
                row = new ThumbnailRow(context);
            } else {
                row = (ThumbnailRow)convertView;
            }

            String[] formatOptions = HJApp.settings.getFormatOptions();
            row.label.setText(formatOptions[position]);

            // Same styling rule as the DATE branch: the stored index decides which row is blue and
            // checked.
            if (HJApp.settings.getFormatIndex() == position) {
                row.label.setTextColor(ScreenLayout.colorBlue);
                row.checkMark.setVisibility(View.VISIBLE);
            } else {
                row.label.setTextColor(Color.WHITE);
                row.checkMark.setVisibility(View.INVISIBLE);
            }

            return row;
        }

        else if (type == HJSettingDetail.Type.REVIEW) {
            // A recycled view is returned as it is, since the panel has no per-position data.
            if (convertView == null ) {
                convertView = new ReviewPanel(this.context);
            }
            return convertView;
        }

        // Only reached when type is null.
        return convertView;
    }

    /** 어댑터의 position을 ListView의 child index로 변경 */
    private int toChildIndex(ListView listView, int position) {
        // For example, with first visible position 3, position 5 maps to child 2. Positions above
        // the first visible one give a negative index.
        return position - listView.getFirstVisiblePosition();
    }

    /** 어댑터의 position에 해당하는 ListView의 child 반환 */
    CheckableOptionItem getChildItem(ListView listView, int position) {
        // getChildAt returns null for an index outside the attached children, so off-screen
        // positions yield null.
        return (CheckableOptionItem)listView.getChildAt(toChildIndex(listView, position));
    }
}
