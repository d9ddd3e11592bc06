/*
 * Checks two settings helpers under Robolectric, with the screen qualifier fixing a 360 px-wide
 * mdpi display. One test checks how a thumbnail is sized inside a grid. The other checks that the
 * album folder is created only when external storage is mounted.
 */
package br.com.cydetor.fotos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.util.Size;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsTest {

    @Test
    public void thumbnailFillsItsColumnInTheAspectRatio() {
        Context context = RuntimeEnvironment.getApplication();
        // (360 - 20) / 2 columns = 170 wide
        assertEquals(new Size(170, 127), ThumbnailCalculator.calcThumbnailSizeToShowInsideGrid(context, 10, 10, 0, 0, 2, AspectRatioFormat.RATIO_4x3));
        assertEquals(new Size(170, 95), ThumbnailCalculator.calcThumbnailSizeToShowInsideGrid(context, 10, 10, 0, 0, 2, AspectRatioFormat.RATIO_16x9));
        // A null aspect ratio is not defaulted and throws.
        assertThrows(NullPointerException.class, () -> ThumbnailCalculator.calcThumbnailSizeToShowInsideGrid(context, 0, 0, 0, 0, 2, null));
    }

    @Test
    public void albumFolderIsMadeOnMountedStorageOnly() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the album directory is created on disk under the external storage
        // root.
        File album = new PhotoAlbumHandler("casa").getPhotoAlbumDirectory();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AA/casa"), album);
        assertTrue(album.isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The same call fails with IOException once the storage state reports it removed.
        assertThrows(IOException.class, () -> new PhotoAlbumHandler("casa").getPhotoAlbumDirectory());
    }
}
