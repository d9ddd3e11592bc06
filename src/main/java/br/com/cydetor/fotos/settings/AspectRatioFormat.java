/*
 * Thumbnail shapes; ThumbnailCalculator divides the thumbnail width by 16/9 or 4/3.
 */
package br.com.cydetor.fotos.settings;

public enum AspectRatioFormat {
    RATIO_16x9,
    RATIO_4x3
}
