/*
 * Sizes grid thumbnails to fill the screen width. The display size minus the margins is split
 * evenly across the columns, and the height is derived from that width using the chosen aspect
 * ratio.
 */
package br.com.cydetor.fotos.settings;

import android.content.Context;
import android.util.Size;

public class ThumbnailCalculator {

    public static Size calcThumbnailSizeToShowInsideGrid(
            Context context,
            int marginLeft,
            int marginRight,
            int marginTop,
            int marginBottom,
            int columns,
            AspectRatioFormat aspectRatioFormat) throws IllegalArgumentException {

        if(context == null){
            throw new NullPointerException("Context is null");
        }

        // Margins are pixel counts, since they are subtracted from the display size in pixels.
        Size totalSizeOfDisplay = (new DisplayCharacteristics(context)).getDisplaySizeInPixels();
        Size availableToPrintThumbs = new Size(
                totalSizeOfDisplay.getWidth()  - (marginLeft + marginRight),
                totalSizeOfDisplay.getHeight() - (marginTop + marginBottom)
        );

        // Integer division floors the width: a 1080 px screen with 16 + 16 margins and 3 columns
        // gives 1048 / 3 = 349, and zero columns throws ArithmeticException before the aspect
        // ratio is checked.
        Integer finalWidth = availableToPrintThumbs.getWidth() / columns;

        Double factorByAspectRatio;

        if(aspectRatioFormat == null){
            throw new NullPointerException("Aspect Ratio format is null");
        }
        if(aspectRatioFormat.equals(AspectRatioFormat.RATIO_4x3)){
            factorByAspectRatio = 1.3333333;
        } else if (aspectRatioFormat.equals(AspectRatioFormat.RATIO_16x9)){
            factorByAspectRatio = 1.7777777;
        } else {
            throw new IllegalArgumentException("Aspect ratio format invalid or null");
        }
        // The height is width over ratio, truncated: 349 / 1.3333333 = 261.75 becomes 261 for 4x3,
        // and 349 / 1.7777777 = 196.3 becomes 196 for 16x9.
        Integer finalHeight = Double.valueOf(finalWidth/factorByAspectRatio).intValue();
        // [STAND BY] adicionar aqui para verificar se o height não seria maior que o display height
        return new Size(finalWidth, finalHeight);
    }
}
