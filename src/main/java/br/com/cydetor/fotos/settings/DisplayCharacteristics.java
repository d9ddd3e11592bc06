/*
 * Reads the context's display metrics and reports the screen density in dpi and the width and
 * height in pixels, which ThumbnailCalculator uses to size grid thumbnails.
 */
package br.com.cydetor.fotos.settings;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

public class DisplayCharacteristics {
    private DisplayMetrics displayMetrics;

    public DisplayCharacteristics(Context context) {
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    public Integer getDisplayDensity() {
        return this.displayMetrics.densityDpi;
    }

    public Size getDisplaySizeInPixels() {
        return new Size(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels);
    }


}
