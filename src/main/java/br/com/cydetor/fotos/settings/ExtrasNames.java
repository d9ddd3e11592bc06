package br.com.cydetor.fotos.settings;

public class ExtrasNames {

    /**
     * These keys are not final, so any code can reassign them; the sender and the receiver of an
     * extra must read the same value.
     */
    public static String EXTRA_ALBUM_NAME = "albumName";
    public static String EXTRA_PHOTO_PATTERN_NAME = "photoPatternName";
    public static String EXTRA_MAX_PHOTO_NUMBERS = "maxPhotoNumbers";
    public static String EXTRA_COLLECTION_PHOTO_NAMES = "photoCollectionNames";
    public static String EXTRA_SAVED_PHOTOS = "savedPhotos";
    public static String EXTRA_POSITION = "position";
    public static String EXTRA_REMAKE = "remake";
    public static String EXTRA_REMAKE_IMAGE_PATH = "imagePathRemake";
    public static String EXTRA_IMAGES_LIST = "imagesList";

}
