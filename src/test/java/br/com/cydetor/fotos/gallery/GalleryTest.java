package br.com.cydetor.fotos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.cydetor.fotos.R;
import br.com.cydetor.fotos.TestAlbum;
import br.com.cydetor.fotos.settings.ExtrasNames;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void listsTheAlbumInNameOrderAndReturnsItOnBack() throws Exception {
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
        assertEquals(Arrays.asList(names), Arrays.asList(shadowOf(gallery).getResultIntent().getStringArrayExtra(ExtrasNames.EXTRA_IMAGES_LIST)));
    }

    @Test
    public void showsTheEmptyTextForAnEmptyAlbum() throws Exception {
        TestAlbum.create("vazio");
        Gallery gallery = Robolectric.buildActivity(Gallery.class, TestAlbum.galleryIntent("vazio")).setup().get();

        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.rvImages).getVisibility());
    }

    @Test
    public void finishesWithoutAPatternName() throws Exception {
        TestAlbum.create("casa", "casa_a.jpg");
        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent()).setup().get();

        assertTrue(gallery.isFinishing());
    }
}
