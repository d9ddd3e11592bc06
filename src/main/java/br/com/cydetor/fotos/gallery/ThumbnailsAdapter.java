/*
 * Feeds a RecyclerView from a list of Image objects. Each row inflates the camera2_card_thumbnail
 * layout into a ThumbnailViewHolder that shares the one click listener, and binding loads the
 * image file into that row's thumbnail. The list passed in is kept by reference and returned as-is
 * by getItems, so changes made by the caller appear only after the adapter is notified.
 */
package br.com.cydetor.fotos.gallery;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.cydetor.fotos.R;

import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
    private List<Image> images;
    private ThumbnailClickListener listener;

    public ThumbnailsAdapter(List<Image> imagesList, ThumbnailClickListener listener) {
        this.images = imagesList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public Image getItem(int position) {
        return images.get(position);
    }

    public List<Image> getItems() {
        return images;
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are inserted or removed before
        // them.
        return position;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        Image image = this.images.get(position);
        // Only the image is bound here; the holder's position label is not set by this method.
        holder.ivThumbnail.setImageURI(Uri.fromFile(image.getImageFile()));
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view to the parent itself.
        View itemView= LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.camera2_card_thumbnail, viewGroup, false);
        return new ThumbnailViewHolder(itemView, this.listener);
    }
}
