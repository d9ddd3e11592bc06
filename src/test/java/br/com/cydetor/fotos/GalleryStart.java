/*
 * A Robolectric run used as a viewer for real photos. It copies the .jpg files of the folder named
 * by the album property into a fresh album with that folder's name. It then starts Gallery on that
 * album, prints how many items the grid holds, and renders the whole window into
 * target/gallery.png.
 */
package br.com.cydetor.fotos;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.cydetor.fotos.gallery.Gallery;
import br.com.cydetor.fotos.util.FileSystemHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Gallery in its host, Robolectric, on the JPEGs of a folder (the album takes the folder's
 * name), and draws the screen to target/gallery.png:
 * mvn test -Dtest=GalleryStart -Dalbum=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryStart {

    @Test
    public void start() throws Exception {
        File photos = new File(System.getProperty("album", ""));
        // Stops with the usage message when the property does not name an existing directory.
        assertTrue("-Dalbum=<pasta com fotos .jpg>", photos.isDirectory());
        // Called with no photo names, it only mounts storage, grants the permissions and makes the
        // empty album directory.
        File album = TestAlbum.create(photos.getName());
        for (File photo : new FileSystemHandler().getListOfFiles(photos.getPath(), ".jpg")) {
            // Copies keep their file names, so Gallery sees the same names as the source folder.
            Files.copy(photo.toPath(), new File(album, photo.getName()).toPath());
        }
        // setup() takes the activity through create, start and resume, so the grid is filled
        // before it is measured and drawn.
        Gallery gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent(photos.getName())).setup().get();

        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rvImages);
        System.out.println("Galeria " + photos.getName() + ": " + grid.getAdapter().getItemCount() + " fotos");
        View screen = gallery.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            // PNG is lossless, so the quality argument has no effect. The relative path resolves
            // against the working directory, where target must already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
