/*
 * Tests Gallery against albums of real JPEG files. They cover name-order listing and the back
 * result, the empty-album text, finishing without a pattern name, and when a denied permission is
 * asked for again. They also cover confirming a dragged order by renaming, and importing a picked
 * image through a stub content provider with downscaling and rejection of a non-image.
 */
package br.com.cydetor.fotos.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.cydetor.fotos.R;
import br.com.cydetor.fotos.TestAlbum;
import br.com.cydetor.fotos.settings.ExtrasNames;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void listsTheAlbumInNameOrderAndReturnsItOnBack() throws Exception {
        // The files are written out of order to show that Gallery sorts them by name.
        File album = TestAlbum.create("casa", "casa_b.jpg", "casa_a.jpg", "casa_c.jpg");
        Gallery gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("casa")).setup().get();

        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rvImages);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        String[] names = {album + "/casa_a.jpg", album + "/casa_b.jpg", album + "/casa_c.jpg"};
        // Back returns RESULT_OK with the full paths in name order under EXTRA_IMAGES_LIST. The
        // File becomes its path through string concatenation.
        assertEquals(Arrays.asList(names), Arrays.asList(shadowOf(gallery).getResultIntent().getStringArrayExtra(ExtrasNames.EXTRA_IMAGES_LIST)));
    }

    @Test
    public void showsTheEmptyTextForAnEmptyAlbum() throws Exception {
        // The album directory exists but holds no files.
        TestAlbum.create("vazio");
        Gallery gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("vazio")).setup().get();

        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.rvImages).getVisibility());
    }

    @Test
    public void finishesWithoutAPatternName() throws Exception {
        TestAlbum.create("casa", "casa_a.jpg");
        // The empty intent carries no EXTRA_PHOTO_PATTERN_NAME.
        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent()).setup().get();

        assertTrue(gallery.isFinishing());
    }

    /** Answers the gallery's permission dialog as the system does when the user denies. */
    static void deny(Gallery gallery) {
        // Activity.requestPermissions goes through startActivityForResult with the system's
        // request intent, so the asked permission names are read from that intent.
        ShadowActivity.IntentForResult dialog = shadowOf(gallery).getNextStartedActivityForResult();
        String[] names = dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Sends back a single denied result, so it only fits a request for one permission.
        shadowOf(gallery).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void asksAgainForADeniedPermissionOnlyWhileTheSystemMayAsk() throws Exception {
        TestAlbum.create("casa", "casa_a.jpg");
        // TestAlbum.create granted both permissions, so only CAMERA ends up denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Gallery gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("casa")).setup().get();

        gallery.findViewById(R.id.fabFotografar).performClick();
        deny(gallery);
        // After the denial Gallery neither starts the camera nor asks again.
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A rationale of true means the system may still show the dialog, and the new Gallery asks
        // for storage as soon as it starts.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("casa")).setup().get();
        deny(gallery);
        // The second deny below reads a fresh request, so Gallery stayed open and asked again.
        assertFalse(gallery.isFinishing());
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        deny(gallery);
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());
        // With the rationale false, a denial leads to no new request, and Gallery finishes.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void confirmsADraggedOrderByRenamingAndReturnsTheRenamedFiles() throws Exception {
        File album = TestAlbum.create("casa", "casa_a.jpg");
        // At 30x10, casa_b.jpg's bytes differ from casa_a.jpg's 20x10 bytes.
        TestAlbum.jpeg(new File(album, "casa_b.jpg"), 30, 10);
        // Kept so the test can check which file's content ends up first after renaming.
        byte[] b = Files.readAllBytes(new File(album, "casa_b.jpg").toPath());
        Gallery gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("casa")).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rvImages);

        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        gallery._ithCallback.onMove(grid, second, first);
        // onMove and then onMoved imitate ItemTouchHelper dragging the item at position 1 onto
        // position 0.
        gallery._ithCallback.onMoved(grid, second, 1, first, 0, 0, 0);
        View confirm = gallery.findViewById(R.id.fabConfirmar);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // The renaming runs on an AsyncTask, so the result exists only after the wait.
        TestAlbum.waitForTasks();

        assertTrue(gallery.isFinishing());
        String[] result = shadowOf(gallery).getResultIntent().getStringArrayExtra(ExtrasNames.EXTRA_IMAGES_LIST);
        String[] names = album.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList(album + "/" + names[0], album + "/" + names[1]), Arrays.asList(result));
        assertTrue(names[0].matches("casa_\\d{4}-.*\\.jpg"));
        // The first renamed file holds casa_b's bytes under a timestamped name, so the dragged
        // order was written into the file names.
        assertArrayEquals(b, Files.readAllBytes(new File(result[0]).toPath()));
    }

    /** The phone's gallery app: answers the picked image's Uri with its file path. */
    public static class PhoneGallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void importsAnImageFromThePhonesGalleryAndListsIt() throws Exception {
        File album = TestAlbum.create("casa", "casa_a.jpg", "casa_b.jpg");
        // A 2000x1500 source, larger than what Gallery keeps.
        PhoneGallery.path = TestAlbum.jpeg(File.createTempFile("importada", ".jpg"), 2000, 1500).getPath();
        // Registers the stub under the authority used in the content Uris below.
        Robolectric.setupContentProvider(PhoneGallery.class, "fotos.teste");
        ActivityController<Gallery> controller = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("casa")).setup();
        Gallery gallery = controller.get();

        shadowOf(gallery).clickMenuItem(R.id.menuImportImage);
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result arrives while Gallery is stopped and restarted but not yet resumed, as
        // happens when the phone's gallery app was in front.
        controller.pause().stop().restart();
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://fotos.teste/1")));
        controller.resume();

        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.rvImages)).getAdapter().getItemCount());
        String[] names = album.list();
        Arrays.sort(names);
        BufferedImage imported = ImageIO.read(new File(album, names[0]));
        assertEquals(1024, imported.getWidth());
        // The test expects the imported file to sort first and to be scaled to 1024x768, which
        // keeps the 4:3 ratio.
        assertEquals(768, imported.getHeight());

        // A text file with a .jpg name that does not decode as an image.
        PhoneGallery.path = Files.write(File.createTempFile("texto", ".jpg").toPath(), "não é imagem".getBytes()).toString();
        shadowOf(gallery).clickMenuItem(R.id.menuImportImage);
        pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://fotos.teste/2")));
        assertEquals(3, album.list().length);
        // The import is rejected: no file is added, and the grid still shows three items.
        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.rvImages)).getAdapter().getItemCount());
    }
}
