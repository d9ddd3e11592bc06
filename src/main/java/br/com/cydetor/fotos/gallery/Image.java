/*
 * Mutable holder pairing a photo file with its Integer place in the gallery; both fields start
 * null until set, and ThumbnailsAdapter reads only the file.
 */
package br.com.cydetor.fotos.gallery;

import java.io.File;

public class Image {
    private File imageFile;
    private Integer positionInGallery;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public Integer getPositionInGallery() {
        return positionInGallery;
    }

    public void setPositionInGallery(Integer positionInGallery) {
        this.positionInGallery = positionInGallery;
    }
}
