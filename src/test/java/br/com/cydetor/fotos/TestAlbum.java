package br.com.cydetor.fotos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import br.com.cydetor.fotos.gallery.Gallery;
import br.com.cydetor.fotos.settings.ExtrasNames;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Albums of real JPEGs on a mounted external storage, as the app finds them on a phone. */
public class TestAlbum {

    /** Mounts the storage, grants the app's permissions and writes the named photos (20x10 px each) into the album. */
    public static File create(String name, String... photos) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each album is the directory AA/<name> under external storage, and the gallery is then
        // opened by name alone.
        File album = new File(Environment.getExternalStorageDirectory(), "AA/" + name);
        // An existing album directory is kept along with its files.
        album.mkdirs();
        for (String photo : photos) {
            jpeg(new File(album, photo), 20, 10);
        }
        return album;
    }

    public static File jpeg(File file, int width, int height) throws Exception {
        // A new BufferedImage is all black, so test photos differ only in width and height.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    public static Intent galleryIntent(String name) {
        // Only the pattern name is set; every other extra keeps the gallery's default.
        return new Intent(RuntimeEnvironment.getApplication(), Gallery.class)
                .putExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME, name);
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    public static void waitForTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order. When this empty task is done, every
        // task queued before it is done.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        // Runs the results those tasks posted to the main thread, such as onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
