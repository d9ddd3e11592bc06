/*
 * Callback fired by ThumbnailViewHolder with itself and its adapter position on tap.
 */
package br.com.cydetor.fotos.gallery;

import android.support.v7.widget.RecyclerView;

public interface ThumbnailClickListener {
    void onThumbnailClick(RecyclerView.ViewHolder viewholder, Integer position);
}
