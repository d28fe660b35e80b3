/*
 * Queries the device's JPEG and PNG images on a background thread and groups them by MediaStore
 * bucket into albums, with an all-photos album placed first. It then feeds the items of one
 * selected album to a GridView as thumbnail cells. loadAlbums starts LoadAlbumsTask, whose
 * onPostExecute swaps in the new album list, resets the selection to the first album, refreshes
 * the grid and notifies the registered OnAlbumsLoadedListener. getView loads each cell through
 * Glide, by content URI when scoped storage is on (API 29+) and by file path otherwise. getItemAt,
 * getImageId and getItemData read from the album at selectedIndex, so they assume a finished load
 * and a position below getCount().
 */
package app.album.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.media.AndroidUtils;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private GridView gridView;
    /**
     * Index into albums of the album whose items the grid shows; -1 means none, and each load
     * resets it to 0, the all-photos album.
     */
    private int selectedIndex;

    /**
     * Only ever replaced as a whole, in LoadAlbumsTask.onPostExecute on the main thread, never
     * appended to here.
     */
    private ArrayList<Album> albums = new ArrayList<>();
    OnAlbumsLoadedListener loadListener;

    /**
     * A titled list of images; the loader sets title after constructing it, using the bucket name
     * or the all-photos string.
     */
    public class Album {
        public String title;
        public ArrayList<ImageItem> items = new ArrayList<>();

        Album() {}

        Album(String bucketId) {}

        public void addItem(ImageItem imageItem) {
            items.add(imageItem);
        }

        String getImageId(int index) {
            return items.get(index).id;
        }

        String getItemData(int index) {
            return items.get(index).data;
        }
    }

    public class ImageItem {
        /**
         * path falls back to data when the separate path column is null, e.g. path null and data
         * "/a.jpg" give path "/a.jpg", so the file load in getView has a value whenever data does.
         */
        ImageItem(String id, String data, String path) {
            this.id = id;
            this.data = data;
            this.path = (path != null) ? path : data;
        }

        public String id;
        public String data;
        public String path;
    }

    AlbumAdapter(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    private int getColumnIndex(Cursor cursor, String name) {
        return cursor.getColumnIndex(name);
    }

    /**
     * Maps a requested album index to one selectAlbum can store: -1 when there are no albums or -1
     * is passed, and 0 for an index past the end (e.g. 7 with 3 albums). Any other index,
     * including other negatives, comes back unchanged.
     */
    private int clampPosition(int index) {
        if (albums.size() == 0) {
            return -1;
        } else if (index == -1) {
            return -1;
        } else if (index >= albums.size()) {
            return 0;
        }
        return index;
    }

    /**
     * The GridView only holds child views for visible cells, so the adapter position is shifted by
     * the first visible one; e.g. position 14 with first visible 9 gives child 5.
     */
    private int toChildIndex(int index) {
        return (index - gridView.getFirstVisiblePosition());
    }

    public Album getAlbum(int position){
        return albums.get(position);
    }

    @Override
    public int getCount() {
        // Counts only the selected album's items, so selectAlbum changes the grid's size; before
        // the first load finishes the list is empty and the count is 0.
        if (albums.size() > 0) {
            Album selectedAlbum = albums.get(selectedIndex);
            if (selectedAlbum != null) {
                return selectedAlbum.items.size();
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("CheckResult")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailView thumbView;
        // Every view this adapter returns is a ThumbnailView, so a recycled convertView can be
        // cast directly.
        if (convertView == null) {
            thumbView = new ThumbnailView(context);
        } else {
            thumbView = (ThumbnailView) convertView;
        }

        /** padding **/
        int onePx = ScreenLayout.getOnePixel(context);
        // Padding leaves a one-pixel gutter on inner edges only and two pixels below each row;
        // e.g. with 4 columns, position 7 is column 3, the last, and gets left padding only. With
        // a single column, the first branch wins.
        int column = (position % gridView.getNumColumns());
        if (column == 0) {
            thumbView.setPadding(0,0, onePx,onePx*2);
        } else if (column == (gridView.getNumColumns() - 1)) {
            thumbView.setPadding(onePx,0, 0,onePx*2);
        } else {
            thumbView.setPadding(onePx,0, onePx,onePx*2);
        }

        ImageItem item = AlbumAdapter.this.getItemAt(position);
        // Asks Glide for a 100-pixel, center-cropped thumbnail that uses both the disk and memory
        // caches and appears without a fade.
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.skipMemoryCache(false);
        options.centerCrop();
        options.clone();
        options.override(100);
        options.dontAnimate();

        RequestBuilder<Drawable> reqBuilder;
        // With scoped storage the image is addressed by its MediaStore id appended to the external
        // images URI instead of by ImageItem.path.
        if (AndroidUtils.isScopedStorageEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.id);

            RequestManager glide = Glide.with(context);
            glide.setDefaultRequestOptions(options);
            reqBuilder = glide.load(imageUri);

        } else {
            RequestManager glide = Glide.with(context);
            glide.setDefaultRequestOptions(options);
            reqBuilder = glide.load(new File(item.path));
        }

        reqBuilder
                .into(thumbView.image);

        return thumbView;
    }

    public void loadAlbums() {
        // Each call starts a new task; whichever task finishes last sets albums and resets the
        // selection.
        new LoadAlbumsTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {
        // Filled on the background thread and handed to the adapter in onPostExecute, so the grid
        // on the main thread never reads a list that is still being filled.
        private final ArrayList<Album> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.MediaColumns.DATA};
            // The selection matches rows whose MIME type equals any of the three looked-up types;
            // jpeg and jpg both resolve to the JPEG type.
            String jpeg = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg");
            String jpg = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
            String png = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
            // Rows come newest first by DATE_ADDED, and items are appended as they are read, so
            // every album lists its images newest first.
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{jpeg, jpg, png}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            ArrayList<String> bucketIds = new ArrayList<>();
            Album allAlbum = new Album();
            allAlbum.title = AndroidUtils.getStringSafe(context, R.string.all_photos);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Album album;
                    String bucket_id = cursor.getString(getColumnIndex(cursor, MediaStore.Images.Media.BUCKET_ID));
                    // Each row goes into its bucket's album, created on first sight, and also into
                    // the all-photos album. bucketIds and loaded share indexes until the insert
                    // below.
                    if (!bucketIds.contains(bucket_id)) {
                        album = new Album(bucket_id);
                        album.title = cursor.getString(getColumnIndex(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        loaded.add(album);
                        bucketIds.add(bucket_id);
                    } else {
                        int albumIndex = bucketIds.indexOf(bucket_id);
                        album = loaded.get(albumIndex);
                    }

                    int idIdx = getColumnIndex(cursor, MediaStore.Images.Media._ID);
                    int dataIdx = getColumnIndex(cursor, MediaStore.Images.Media.DATA);
                    int dataIdxQ = getColumnIndex(cursor, MediaStore.MediaColumns.DATA);
                    String id = cursor.getString(idIdx);
                    String data = cursor.getString(dataIdx);
                    String dataQ = cursor.getString(dataIdxQ);
                    if (album != null) {
                        album.addItem(new ImageItem(id, data, dataQ));
                    }
                    // The same image gets a second, separate ImageItem in the all-photos album, so
                    // that album holds every row the query returned.
                    allAlbum.addItem(new ImageItem(id, data, dataQ));
                }
                cursor.close();
            }

            // Inserted after the loop so bucket indexes stay aligned during it. loaded always ends
            // up with at least this entry, so selectedIndex becomes 0. A null cursor leaves only an
            // empty all-photos album.
            loaded.add(0, allAlbum);

            return null;
        }

        /**
         * Runs on the main thread, so the list swap, the selection reset and notifyDataSetChanged
         * all happen before the listener reads getSelectedTitle.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            albums = loaded;
            selectedIndex = (albums.size() > 0) ? 0 : -1;
            notifyDataSetChanged();

            if(loadListener !=null){
                loadListener.onAlbumsLoaded();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Positions are relative to the selected album, the same indexing that getView and the
     * picker's grid clicks use.
     */
    public ImageItem getItemAt(int index) {
        return albums.get(selectedIndex).items.get(index);
    }

    public String getImageId(int index) {
        return albums.get(selectedIndex).getImageId(index);
    }

    public String getItemData(int index) {
        return albums.get(selectedIndex).getItemData(index);
    }

    /**
     * getChildAt returns null for a position scrolled out of view, so the result can be null, and
     * callers check for that.
     */
    public ThumbnailView getChildView(int index) {
        return (ThumbnailView) gridView.getChildAt(toChildIndex(index));
    }

    public String getSelectedTitle() {
        // A null title makes AlbumTitleBar.setAlbumTitle hide its arrow and clear the text.
        if (selectedIndex == -1) return null;
        return albums.get(selectedIndex).title;
    }

    public int getAlbumCount() {
        return albums.size();
    }

    public void setLoadListener(OnAlbumsLoadedListener listener){
        loadListener = listener;
    }

    public void selectAlbum(int index) {
        // An index past the end falls back to album 0; the grid then redraws from the newly
        // selected album's items.
        selectedIndex = clampPosition(index);
        notifyDataSetChanged();
    }

    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded();
    }
}
