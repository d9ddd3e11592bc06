/*
 * Shows the album's JPEG files full-screen in a swipeable pager, opening on the item whose index
 * came in the intent, with a "n de total" counter. The activity needs both the pattern-name and
 * the position extras, and closes at once without either. TaskLoadImagesFromFS reads the album
 * directory in the background and then installs a new adapter on the UI thread. Deleting the
 * current file (TaskDeleteImage) and returning from a camera remake both rerun that load. The
 * position field links these steps: it holds the starting index, is set to the current page before
 * a delete or remake, and the reload reopens the pager there.
 */
package br.com.cydetor.fotos.gallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.cydetor.fotos.R;
import br.com.cydetor.fotos.camera.CameraViewer;
import br.com.cydetor.fotos.settings.ExtrasNames;
import br.com.cydetor.fotos.settings.PhotoAlbumHandler;
import br.com.cydetor.fotos.util.FileSystemHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Classe responsável por carregar as imagens em tela cheia, com funcionalidade
 * de arrastar as imagens anteriores e posteriores (como se fosse um carrossel ou
 * uma apresentação fotográfica).
 *
 * A barra de notificação é ocultada com <code>getWindow().setFlags()</code>
 * usando <code>WindowManager.LayoutParams.FLAG_FULLSCREEN</code>.
 */

public class FullscreenImageViewer extends AppCompatActivity implements View.OnClickListener {
    /**
     * onActivityResult reloads the album for this code whatever the result code, so a remade photo
     * shows even if the camera reports no success.
     */
    private static final Integer REQUEST_REMAKE_PHOTO = 1;

    private PhotoAlbumHandler photoAlbumHandler;
    /**
     * Replaced by a new list in each load's onPreExecute and filled in doInBackground before
     * onPostExecute reads it.
     */
    private ArrayList<String> bitmapsPath; /* local onde serao salvos os caminhos das imagens do album */
    private ViewPager viewPager;
    private FullScreenImageAdapter adapter;
    /**
     * Index into bitmapsPath. It starts from the intent, is overwritten with the pager's current
     * item before a delete or remake, and is restored by setCurrentItem on the next load.
     */
    private Integer position;
    private TextView tvImagemNumero;
    private FloatingActionButton fabDelete;
    private FloatingActionButton fabRemake;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, so these window calls stay above
        // the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera2_activity_gallery_full_screen);

        if(getIntent().hasExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME) && getIntent().hasExtra(ExtrasNames.EXTRA_POSITION)) {
            photoAlbumHandler = new PhotoAlbumHandler(getIntent().getStringExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME));
            position = getIntent().getIntExtra(ExtrasNames.EXTRA_POSITION, 0);

            fabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);
            fabDelete.setOnClickListener(this);

            fabRemake = (FloatingActionButton) findViewById(R.id.fabRemake);
            fabRemake.setOnClickListener(this);

            tvImagemNumero = (TextView) findViewById(R.id.tvImagemNumero);
            // Loading is asynchronous, so adapter and viewPager remain null until onPostExecute
            // runs; onClick relies on that adapter check.
            loadGaleria();
        } else {
            finish();
        }
    }

    private void loadGaleria() {
        new TaskLoadImagesFromFS().execute();
    }

    /**
     * Shows a one-based index over the adapter's count; page 0 of 5 reads "1 de 5".
     */
    private void showPhotoNumber(int position) {
        if(adapter != null) {
            tvImagemNumero.setText(String.format(Locale.getDefault(),"%d de %d", position +1, adapter.getCount()));
        }
    }

    @Override
    public void onClick(View view) {
        // Until a load has filled the pager there is no photo to delete or remake.
        if(adapter == null) {
            return;
        }
        switch(view.getId()) {
            case R.id.fabRemake:
                // The current page is stored before the camera opens so the reload in
                // onActivityResult returns to the same photo.
                position = viewPager.getCurrentItem();
                openCameraToRemakePhoto();
                break;
            case R.id.fabDelete:
                position = viewPager.getCurrentItem();
                new TaskDeleteImage().execute(adapter.getItem(position));
                break;
        }
    }

    private void openCameraToRemakePhoto() {
        // The path string of the shown page goes to the camera, which receives it together with
        // the remake flag.
        String filePathToRemake = adapter.getItem(position);

        Intent iCameraRemake = new Intent(this, CameraViewer.class);
        iCameraRemake.putExtra(ExtrasNames.EXTRA_REMAKE, true);
        iCameraRemake.putExtra(ExtrasNames.EXTRA_REMAKE_IMAGE_PATH, filePathToRemake);
        startActivityForResult(iCameraRemake, REQUEST_REMAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_REMAKE_PHOTO) {
            loadGaleria();
        }
    }

    class TaskDeleteImage extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... pathImage) {
            Boolean success = false;

            // A null path leaves success false, so nothing is removed from the list or reloaded.
            if(pathImage[0] != null) {
                success = FileSystemHandler.deleteFileFromPath(pathImage[0]);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if(res) {
                // intValue() makes this List.remove(int), which removes by index; passing the
                // Integer would call remove(Object) and search for a matching element.
                bitmapsPath.remove(position.intValue());
                 adapter.notifyDataSetChanged();
                // The reload rereads the directory; if the deleted file was the last one, the load
                // finds none and ends the activity with RESULT_OK.
                loadGaleria();
            }
        }
    }

    class TaskLoadImagesFromFS extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bitmapsPath = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = true;
            FileSystemHandler fileUtil;
            try {
                fileUtil = new FileSystemHandler();
                // Only names ending in ".jpg" are listed, in whatever order getListOfFiles returns
                // them.
                ArrayList<File> files = fileUtil.getListOfFiles(photoAlbumHandler.getPhotoAlbumDirectory().getAbsolutePath(), ".jpg");
                Iterator<File> itBitmapFiles = files.iterator();
                while(itBitmapFiles.hasNext()) {
                    bitmapsPath.add(itBitmapFiles.next().getAbsolutePath());
                }
            } catch (IOException e) {
                // A failed listing makes onPostExecute close the activity without setting a
                // result.
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean) {
                // An empty album returns RESULT_OK, which the gallery takes as a signal to reload
                // its thumbnails.
                if(bitmapsPath.size() > 0) {
                    viewPager = (ViewPager) findViewById(R.id.viewPagerImagens);
                    adapter = new FullScreenImageAdapter(FullscreenImageViewer.this, bitmapsPath);
                    viewPager.setAdapter(adapter);
                    // Reopens on the stored index, so after a delete the pager shows the file that
                    // took the deleted one's place.
                    viewPager.setCurrentItem(position);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            showPhotoNumber(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // The listener is registered after setCurrentItem, so it never saw the first
                    // page; the counter for that page is set here directly.
                    showPhotoNumber(viewPager.getCurrentItem());
                } else {
                    Intent iOk = new Intent();
                    setResult(RESULT_OK, iOk);
                    finish();
                }
            } else {
                finish();
            }
        }
    }

}
