/*
 * Tests CameraViewer with the Camera class shadowed, so takePicture hands a prepared JPEG straight
 * to onPictureTaken. Each camera is opened from the intent that Gallery or FullscreenImageViewer
 * started, so it runs with the extras those screens really pass. The tests cover album shots that
 * Gallery lists afterwards, the photo limit, and a remake that overwrites the shown photo.
 */
package br.com.cydetor.fotos.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;

import br.com.cydetor.fotos.R;
import br.com.cydetor.fotos.TestAlbum;
import br.com.cydetor.fotos.gallery.FullscreenImageViewer;
import br.com.cydetor.fotos.gallery.FullscreenImageViewerTest;
import br.com.cydetor.fotos.gallery.Gallery;
import br.com.cydetor.fotos.settings.ExtrasNames;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The Config applies the shadow to every test in the class, so any Camera the activity opens uses
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraViewerTest.ShadowPhoneCamera.class)
public class CameraViewerTest {

    /** The phone's camera: each picture it takes is the JPEG the test made. */
    @Implements(Camera.class)
    public static class ShadowPhoneCamera extends ShadowCamera {
        static byte[] jpeg;
        /**
         * The real Camera this shadow wraps. It is passed to the callback, so onPictureTaken
         * restarts the preview on that camera.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Synchronous, so by the time the button click returns the photo is already written.
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    @Before
    public void addThePhonesCamera() throws Exception {
        // Registers camera id 0, so Camera.open(0) and getCameraInfo in CameraViewer find a
        // camera. The default CameraInfo faces back with orientation 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // At 40x30 its bytes differ from the 20x10 photos TestAlbum writes, so a copied or
        // overwritten file can be told apart.
        File picture = TestAlbum.jpeg(File.createTempFile("foto", ".jpg"), 40, 30);
        ShadowPhoneCamera.jpeg = Files.readAllBytes(picture.toPath());
    }

    static CameraViewer openFromGallery(Gallery gallery) {
        gallery.findViewById(R.id.fabFotografar).performClick();
        // Builds the camera from the intent Gallery started, so it gets Gallery's album and limit
        // extras.
        return Robolectric.buildActivity(CameraViewer.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    static void shoot(Activity camera) throws Exception {
        camera.findViewById(R.id.fabCapturar).performClick();
        // The 2 ms pause makes the next shot's millisecond timestamp differ, so two shots don't
        // get the same name.
        Thread.sleep(2);
    }

    @Test
    public void takesPhotosIntoTheAlbumThatTheGalleryThenLists() throws Exception {
        File album = TestAlbum.create("casa", "casa_0.jpg");
        ActivityController<Gallery> controller = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("casa")).setup();
        Gallery gallery = controller.get();
        CameraViewer camera = openFromGallery(gallery);
        // Sends Gallery to the background while the camera is in front. The later restart and
        // resume make it read the album again.
        controller.pause().stop();

        shoot(camera);
        shoot(camera);
        String[] names = album.list();
        // After sorting, casa_0.jpg comes before the timestamped names, so indexes 1 and 2 are the
        // two new shots.
        Arrays.sort(names);
        assertEquals(3, names.length);
        for (int i = 1; i < 3; i++) {
            assertTrue(names[i], names[i].matches("casa_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.jpg"));
            assertArrayEquals(ShadowPhoneCamera.jpeg, Files.readAllBytes(new File(album, names[i]).toPath()));
        }

        controller.restart().resume();
        // One existing photo plus two shots gives three grid items after Gallery resumes.
        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.rvImages)).getAdapter().getItemCount());
    }

    @Test
    public void takesNoMorePhotosThanTheMaximum() throws Exception {
        File album = TestAlbum.create("casa", "casa_a.jpg");
        // The limit is 2 and the album already holds one photo, so only one more shot fits.
        Intent intent = TestAlbum.galleryIntent("casa").putExtra(ExtrasNames.EXTRA_MAX_PHOTO_NUMBERS, 2).putExtra(ExtrasNames.EXTRA_SAVED_PHOTOS, 1);
        CameraViewer camera = openFromGallery(Robolectric.buildActivity(Gallery.class, intent).setup().get());

        shoot(camera);
        // The first shot brings the count to 2, which equals the limit, so onPictureTaken finishes
        // the activity.
        assertTrue(camera.isFinishing());
        shoot(camera);
        // The second click still reaches takePhoto, which counts 2 against the limit of 2 and
        // finishes again without shooting.
        assertEquals(2, album.list().length);
    }

    @Test
    public void remakesThePhotoShownInTheViewer() throws Exception {
        File album = TestAlbum.create("casa", "casa_a.jpg", "casa_b.jpg");
        // Position 1 in name order is casa_b.jpg.
        FullscreenImageViewer viewer = FullscreenImageViewerTest.openFromGallery("casa", 1);
        viewer.findViewById(R.id.fabRemake).performClick();
        // The viewer starts the camera for a result, which is where the remake extras come from.
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        CameraViewer camera = Robolectric.buildActivity(CameraViewer.class, intent).setup().get();

        shoot(camera);
        // The remake replaced casa_b.jpg's content with the camera's JPEG, added no file, and
        // returned RESULT_OK.
        assertArrayEquals(ShadowPhoneCamera.jpeg, Files.readAllBytes(new File(album, "casa_b.jpg").toPath()));
        assertEquals(2, album.list().length);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }
}
