/*
 * Supplies the four fixed groups of the settings page, one per position: the date/format group,
 * save options, extra options and the support page. Each position is its own view type. getView
 * builds a new group on every call and ignores the recycled view, so each notifyDataSetChanged
 * from SettingsPage rebuilds the groups, which then re-read the settings. getItemAt returns the
 * on-screen view for a position, or null when that position is scrolled away.
 */
package app.settings.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.settings.group.DateFormatSettingsGroup;
import app.settings.group.SaveOptionsGroup;
import app.settings.group.ExtraOptionsGroup;
import app.settings.group.SettingsGroupView;
import app.settings.group.SupportPage;

public class SettingsPageAdapter extends BaseAdapter {
    private Context context; SettingsPage page;

    SettingsPageAdapter(Context context, SettingsPage page) { this.context = context; this.page = page; }

    private int toChildPosition(ListView listView, int position) { return position - listView.getFirstVisiblePosition(); }
    SettingsGroupView getItemAt(ListView listView, int position) { return(SettingsGroupView)listView.getChildAt(toChildPosition(listView, position)); }

    @Override public int getCount() { return 4; }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return position; }

    /**
     * Each position is its own type, so ListView never reuses one group's view for another. The
     * count of 4 matches getCount.
     */
    @Override public int getItemViewType(int position) { return position; }
    @Override public int getViewTypeCount() { return 4; }

    @Override public View getView(int position, View v, ViewGroup parent) {
        View view = v;

        // A position outside 0 to 3 returns v unchanged.
        if(position == 0) { view = new DateFormatSettingsGroup(context, page); }
        else if(position == 1) { view = new SaveOptionsGroup(context, page); }
        else if(position == 2) { view = new ExtraOptionsGroup(context, page); }
        else if(position == 3) { view = new SupportPage(context, page); }

        return view;
    }
}
