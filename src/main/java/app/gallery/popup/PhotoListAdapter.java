/*
 * Feeds album rows to the popup's ListView, taking the count and row data from a DataSource that
 * is set after construction. Until that data source is set, the list reports zero rows. getView
 * fills recycled PhotoItemView rows with the album title, its image count and a Glide-loaded
 * thumbnail of its first image. getItemViewAt maps an adapter position back to the row currently
 * on screen, which PhotoPopupView uses to highlight a touched row.
 */
package app.gallery.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.album.picker.AlbumAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class PhotoListAdapter extends BaseAdapter {

    private Context context;
    DataSource dataSource;

    public interface DataSource {
        int getItemCount();
        AlbumAdapter.Album getItemData(int i);
    }

    PhotoListAdapter(Context context, PhotoPopupView popup) {
        this.context = context;
    }

    /**
     * ListView keeps children only for visible rows, so the child index is the position minus the
     * first visible one: position 12 with row 10 at the top is child 2.
     */
    private int toChildIndex(ListView listView, int position) {
        return position - listView.getFirstVisiblePosition();
    }

    PhotoItemView getItemViewAt(ListView listView, int position) {
        // ViewGroup.getChildAt returns null for an index outside the visible children, so callers
        // must check for null.
        return (PhotoItemView) listView.getChildAt(toChildIndex(listView, position));
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return (dataSource != null) ? dataSource.getItemCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row's id is simply its position.
        return position;
    }

    @SuppressLint("CheckResult")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new PhotoItemView(context);
        }

        PhotoItemView itemView = (PhotoItemView) convertView;
        // Without a data source the row keeps whatever text it already shows.
        if (dataSource == null)
            return convertView;

        AlbumAdapter.Album album = dataSource.getItemData(position);
        itemView.titleView.setText(album.title);
        // The subtitle shows the album's image count as text, e.g. "23".
        itemView.subtitleView.setText("" + album.items.size());
        if (album.items.size() > 0) {
            AlbumAdapter.ImageItem firstImage = album.items.get(0);

            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            options.skipMemoryCache(false);
            options.centerCrop();
            // Asks for a 100x100 px decode, which center crop fits to the square thumbnail; the
            // ALL strategy keeps both the source and the resized result in the disk cache.
            options.override(100);
            options.dontAnimate();
            // The first image's MediaStore id is appended to the external images content URI to
            // form the URI that Glide loads.
            final Uri itemUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, firstImage.id);
            Glide.with(context).setDefaultRequestOptions(options).load(itemUri).transition(DrawableTransitionOptions.withCrossFade()).into(itemView.thumbnail);
        }
        else {
            // An empty album cancels a pending load and clears the image, so a reused row doesn't
            // keep or later get the previous album's thumbnail.
            Glide.with(context).clear(itemView.thumbnail);
            itemView.thumbnail.setImageBitmap(null);
        }
        return convertView;
    }
}
