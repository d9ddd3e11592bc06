/*
 * Puts an equal gap on all four sides of every grid item, so neighbouring items end up two margins
 * apart.
 */
package br.com.cydetor.fotos.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Margem em volta de cada miniatura da grade (4dp).
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(Context context) {
        // Converts 4dp to pixels. A density of 2.0 gives 8 px, and 1.5 gives 6, since the cast
        // truncates.
        margin = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
