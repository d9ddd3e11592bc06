/*
 * Holds one thumbnail card's image and position views and forwards taps on the image to the
 * listener shared by all cards, passing itself and its current adapter position.
 */
package br.com.cydetor.fotos.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cydetor.fotos.R;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ThumbnailClickListener listener;
    final ImageView ivThumbnail;
    final TextView tvPosition;

    public ThumbnailViewHolder(View v, ThumbnailClickListener listener) {
        super(v);
        this.listener = listener;
        ivThumbnail = ((ImageView) v.findViewById(R.id.ivThumbnail));
        tvPosition = ((TextView) v.findViewById(R.id.tvPosition));
        // Only the image view is clickable, so taps on the position label are not forwarded.
        ivThumbnail.setOnClickListener(this);

    }

    public void setTvPositionText(Integer position){
        this.tvPosition.setText(String.valueOf(position));
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it reflects moves since binding, and it can be
        // RecyclerView.NO_POSITION (-1) while the item is being removed.
        listener.onThumbnailClick(this, getAdapterPosition());
    }
}
