/*
 * Feeds the horizontal photo pager. Each page is a ZoomPhotoView wired to the page view's
 * zoomListener, and each bind asks Glide to load the photo at that position from paths that
 * HJApp.settings derives from the photo's name. The item count and names are read from settings on
 * every call, so the page view has to notify this adapter whenever settings change, as it does
 * after a delete.
 */
package app.photo.viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;

import kr.co.zalreza.hujicam.a_Common.HJApp;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private Context context;
    private PhotoPageView pageView;

    /**
     * The page view is kept only so that new pages can reach its zoomListener.
     */
    PhotoAdapter(Context context, PhotoPageView pageView) {
        this.context = context;
        this.pageView = pageView;
    }

    // Inner class for viewHolder ---------------------------------------------------------------------------------------

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * The page itself; its photoView is the Glide target in onBindViewHolder.
         */
        ZoomPhotoView zoomView;

        PhotoViewHolder(ZoomPhotoView zoomView) {
            super(zoomView);
            this.zoomView = zoomView;
        }
    }

    // Override ---------------------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        // return photo count from settings
        return HJApp.settings.getPhotoCount();
    }

    /**
     * The thumbnail loads as a quick preview, and the full image cross-fades in over it.
     */
    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // get associated photo url from settings
        String imgName = HJApp.settings.getPhotoName(position);
        // The full photo and its thumbnail are both looked up from the same name, so they always
        // belong to the same position.
        String fullPath = HJApp.settings.getPhotoPath(imgName);
        File fullPhoto = new File(fullPath);
        File thumbPhoto = new File(HJApp.settings.getThumbnailPath(imgName));

        // request photo to glide
        RequestBuilder<Drawable> thumb = Glide.with(context).load(thumbPhoto);
        // Attaching the thumbnail request to the full one makes Glide show the small file first
        // and cross-fade to the full photo once it loads. Calling into() on a recycled holder
        // replaces the earlier request for that view.
        RequestBuilder<Drawable> full = Glide.with(context).load(fullPhoto);
        full.transition(DrawableTransitionOptions.withCrossFade());
        full.thumbnail(thumb);
        full.into(holder.zoomView.photoView);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every page shares the one zoomListener, so a tap or zoom on any page drives the same
        // pair of bars.
        ZoomPhotoView view = new ZoomPhotoView(context);
        view.setListener(pageView.zoomListener);
        return new PhotoViewHolder(view);
    }
}
