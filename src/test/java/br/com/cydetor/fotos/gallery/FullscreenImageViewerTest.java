/*
 * Tests FullscreenImageViewer as Gallery opens it. They check the "n de m" page counter, deleting
 * until the album is empty, and ignoring delete and remake taps made before the photos have
 * loaded. The viewer loads its photos on AsyncTask, so the tests drain the serial executor and the
 * main looper through TestAlbum.waitForTasks before asserting.
 */
package br.com.cydetor.fotos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.cydetor.fotos.R;
import br.com.cydetor.fotos.TestAlbum;
import br.com.cydetor.fotos.settings.ExtrasNames;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageViewerTest {

    /** Taps the thumbnail at that position in the album's gallery and starts the viewer it asks for. */
    public static FullscreenImageViewer openFromGallery(String album, int position) throws Exception {
        Gallery gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent(album)).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rvImages);
        // The tap goes to ivThumbnail inside the item view, and the view holder exists because
        // setup has laid out the grid.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumbnail).performClick();
        // Gallery starts the viewer for a result, so the intent is read from the for-result queue.
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        FullscreenImageViewer viewer = Robolectric.buildActivity(FullscreenImageViewer.class, intent).setup().get();
        // Waits for the viewer's loading task before anyone inspects its pages.
        TestAlbum.waitForTasks();
        return viewer;
    }

    static String counter(Activity viewer) {
        // The counter is one-based: position 1 of 3 photos reads "2 de 3".
        return ((TextView) viewer.findViewById(R.id.tvImagemNumero)).getText().toString();
    }

    @Test
    public void opensOnTheTappedPhotoAndCountsThePages() throws Exception {
        TestAlbum.create("casa", "casa_a.jpg", "casa_b.jpg", "casa_c.jpg");
        FullscreenImageViewer viewer = openFromGallery("casa", 1);
        assertEquals("2 de 3", counter(viewer));

        ((ViewPager) viewer.findViewById(R.id.viewPagerImagens)).setCurrentItem(2);
        // After moving to page index 2 the counter reads "3 de 3".
        assertEquals("3 de 3", counter(viewer));
    }

    @Test
    public void deletesTheShownPhotoAndClosesWhenTheAlbumIsEmpty() throws Exception {
        File album = TestAlbum.create("casa", "casa_a.jpg", "casa_b.jpg");
        FullscreenImageViewer viewer = openFromGallery("casa", 1);

        viewer.findViewById(R.id.fabDelete).performClick();
        TestAlbum.waitForTasks();
        // The second wait also drains any task queued while the first wait's posted results ran.
        TestAlbum.waitForTasks();
        assertFalse(new File(album, "casa_b.jpg").exists());
        assertTrue(new File(album, "casa_a.jpg").exists());
        // Only casa_a.jpg remains, and the counter follows it.
        assertEquals("1 de 1", counter(viewer));

        viewer.findViewById(R.id.fabDelete).performClick();
        TestAlbum.waitForTasks();
        TestAlbum.waitForTasks();
        assertEquals(0, album.list().length);
        assertTrue(viewer.isFinishing());
        // Deleting the last photo closes the viewer with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void ignoresDeleteAndRemakeTappedWhileThePhotosLoad() throws Exception {
        File album = TestAlbum.create("casa", "casa_a.jpg", "casa_b.jpg");
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the shared serial executor on the latch, so the viewer's loading task queues
        // behind it and stays pending while the buttons are tapped.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { busy.await(); } catch (InterruptedException e) { }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenImageViewer.class)
                .putExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME, "casa").putExtra(ExtrasNames.EXTRA_POSITION, 0);
        FullscreenImageViewer viewer;
        try {
            viewer = Robolectric.buildActivity(FullscreenImageViewer.class, intent).setup().get();
            viewer.findViewById(R.id.fabDelete).performClick();
            viewer.findViewById(R.id.fabRemake).performClick();
        } finally {
            // Released in finally so a failure in setup or in a click does not leave the executor
            // thread blocked.
            busy.countDown();
        }
        // Only now does the loading task run.
        TestAlbum.waitForTasks();

        assertEquals(2, album.list().length);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // Nothing was deleted, no camera was started, and the viewer still shows the first of two
        // photos.
        assertEquals("1 de 2", counter(viewer));
    }
}
