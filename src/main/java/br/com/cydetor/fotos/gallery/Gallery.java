/*
 * Lists an album's JPEG files as a two-column grid of draggable thumbnails and lets the user take
 * more photos, import one from the system picker, open the full-screen viewer, or reorder the
 * grid. A pattern-name extra is required; the album directory is read by getPhotos only after
 * storage permission is granted. getPhotos rebuilds the thumbnail list and adapter after that
 * grant, on onRestart, and after viewer or import results, and stores the photo count that is
 * passed to the camera. Dragging swaps adapter items and shows the confirm button; confirming
 * renames the files in the background. Confirming and pressing back both end in closeGallery,
 * which returns the current absolute paths with RESULT_OK.
 */
package br.com.cydetor.fotos.gallery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cydetor.fotos.R;
import br.com.cydetor.fotos.camera.CameraViewer;
import br.com.cydetor.fotos.settings.DefaultValues;
import br.com.cydetor.fotos.settings.ExtrasNames;
import br.com.cydetor.fotos.settings.PhotoAlbumHandler;
import br.com.cydetor.fotos.util.Dialogs;
import br.com.cydetor.fotos.util.FileSystemHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/*
    As imagens podem ser reordenadas arrastando as miniaturas. Ao confirmar, a TaskSaveFilesByPosition
    renomeia os arquivos na nova ordem, usando a data e hora atuais no nome de cada arquivo.
*/

public class Gallery extends AppCompatActivity implements ThumbnailClickListener {

    /**
     * Codes 1 and 2 go to onRequestPermissionsResult, codes 3 and 4 to onActivityResult, so each
     * callback handles its own pair.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private static final int REQUEST_VIEW_GALLERY_FULLSCREEN = 3;
    private static final int REQUEST_IMAGE_FROM_GALLERY = 4;

    private String patternName;
    /**
     * Starts empty so the camera always receives a list, even when the intent has no collection
     * names.
     */
    private ArrayList<String> photoCollectionNames = new ArrayList<>();
    private Integer maxImages;
    /**
     * Seeded from the intent, then overwritten by getPhotos with the number of files actually
     * found.
     */
    private Integer amountOfExistingImages = 0;

    /**
     * Fixed-width, zero-padded fields down to milliseconds, so names with the same pattern prefix
     * sort by text in the same order as their timestamps.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US);

    private FloatingActionButton fabCamera;
    private FloatingActionButton fabConfirmar;
    private RecyclerView recyclerView;
    private ThumbnailsAdapter thumbnailsAdapter;
    private PhotoAlbumHandler photoAlbumHandler;
    private FileSystemHandler fileSystemHandler;

    private List<Image> listOfThumbnails;

    private TextView tvEmpty;

    private AlertDialog dialogEnableAutoRotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME)) {
            setContentView(R.layout.camera2_activity_gallery);
            // Keeps the screen awake while this activity is in front.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setToolbar();

            fileSystemHandler = new FileSystemHandler();

            patternName = getIntent().getStringExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME);

            if(getIntent().hasExtra(ExtrasNames.EXTRA_COLLECTION_PHOTO_NAMES)) {
                photoCollectionNames = getIntent().getStringArrayListExtra(ExtrasNames.EXTRA_COLLECTION_PHOTO_NAMES);
            }

            if(getIntent().hasExtra(ExtrasNames.EXTRA_MAX_PHOTO_NUMBERS)) {
                maxImages = getIntent().getIntExtra(ExtrasNames.EXTRA_MAX_PHOTO_NUMBERS, DefaultValues.MAX_IMAGES);
            } else {
                maxImages = DefaultValues.MAX_IMAGES;
            }

            if(getIntent().hasExtra(ExtrasNames.EXTRA_SAVED_PHOTOS)) {
                amountOfExistingImages = getIntent().getIntExtra(ExtrasNames.EXTRA_SAVED_PHOTOS, 0);
            }

            photoAlbumHandler = new PhotoAlbumHandler(patternName);

            recyclerView = (RecyclerView) findViewById(R.id.rvImages);
            tvEmpty = (TextView) findViewById(R.id.tvEmpty);

            recyclerView.addItemDecoration(new MarginDecoration(this));
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

            // Attaches the drag callback defined below; the grid gets its item order from
            // thumbnailsAdapter.getItems().
            ItemTouchHelper ith = new ItemTouchHelper(_ithCallback);
            ith.attachToRecyclerView(recyclerView);

            fabCamera = (FloatingActionButton) findViewById(R.id.fabFotografar);
            fabCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestCameraPermission();
                }
            });

            fabConfirmar = (FloatingActionButton) findViewById(R.id.fabConfirmar);
            fabConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TaskSaveFilesByPosition().execute();
                }
            });
            // The album is read only after this permission is held; if it is refused and the
            // system may not ask again, the activity finishes.
            requestWriteExternalStoragePermission();
        } else {
            finish();
        }
    }

    private Boolean isAutoRotateEnabled() {
        Boolean enabled = false;
        // A value of 1 means auto-rotate is on; a missing setting falls back to 0 and is treated
        // as off.
        if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            enabled = true;
        }
        return enabled;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        setTitle("Galeria");
    }

    private void requestCameraPermission() {
        // Without the camera permission the request goes out and the camera opens from
        // onRequestPermissionsResult; with it, the camera opens directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    private void requestWriteExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            getPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // A denied permission is requested again while the system can still ask for it;
                // after "never ask again" the camera is not opened.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        requestCameraPermission();
                    }
                } else {
                    openCamera();
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // The gallery cannot proceed without storage, so it closes once it may not ask
                // again.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestWriteExternalStoragePermission();
                    } else {
                        finish();
                    }
                } else {
                    getPhotos();
                }
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        // Started without a result; returning from the camera triggers onRestart, which reloads
        // the album.
        Intent iCamera = new Intent(this, CameraViewer.class);
        iCamera.putExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME, patternName);
        iCamera.putExtra(ExtrasNames.EXTRA_MAX_PHOTO_NUMBERS, maxImages);
        iCamera.putExtra(ExtrasNames.EXTRA_SAVED_PHOTOS, amountOfExistingImages);
        // The pattern name serves both as the photo name pattern and as the album name.
        iCamera.putExtra(ExtrasNames.EXTRA_ALBUM_NAME, patternName);
        iCamera.putStringArrayListExtra(ExtrasNames.EXTRA_COLLECTION_PHOTO_NAMES, photoCollectionNames);
        startActivity(iCamera);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rereads the directory each time the activity returns to the foreground, so photos taken
        // or deleted elsewhere appear.
        getPhotos();
    }

    private void getPhotos() {
        try {
            // The adapter stays null while the list is rebuilt, and onThumbnailClick does nothing
            // in that state.
            thumbnailsAdapter = null;
            ArrayList<File> savedPhotos = fileSystemHandler.getListOfFiles(photoAlbumHandler.getPhotoAlbumDirectory().getAbsolutePath(), ".jpg");
            listOfThumbnails = new ArrayList<>();
            listOfThumbnails.clear();
            for (int i = 0; i < savedPhotos.size(); i++) {
                Image image = new Image();
                image.setImageFile(savedPhotos.get(i));
                // Records each file's index in listing order before any drag changes the adapter
                // order.
                image.setPositionInGallery(i);
                listOfThumbnails.add(image);
            }
            thumbnailsAdapter = new ThumbnailsAdapter(listOfThumbnails, this);
            recyclerView.setAdapter(thumbnailsAdapter);
            amountOfExistingImages = listOfThumbnails.size();
            if (amountOfExistingImages.equals(0)) {
                tvEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                tvEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Runs on every load, so the warning reappears after each return until auto-rotate is
            // switched on.
            if(!isAutoRotateEnabled()) {
                dialogEnableAutoRotate = Dialogs.getSimpleAlertDialog(this, "Atenção", "Habilite a rotação automática de tela para poder fotografar nos modos retrato e paisagem.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialogEnableAutoRotate.show();
            }
        } catch (IOException e) {
            // An unreadable album directory closes the gallery without setting a result.
            finish();
        }

    }

    @Override
    public void onThumbnailClick(RecyclerView.ViewHolder viewHolder, Integer adapterPosition) {
        if(thumbnailsAdapter != null) {
            thumbnailsAdapter.getItem(adapterPosition);
            Intent iViewImagesFullscreen = new Intent(this, FullscreenImageViewer.class);
            iViewImagesFullscreen.putExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME, patternName);
            // The grid index tells the viewer which page to open first, so the viewer's list is
            // assumed to be in the same order as this grid.
            iViewImagesFullscreen.putExtra(ExtrasNames.EXTRA_POSITION, adapterPosition);
            startActivityForResult(iViewImagesFullscreen, REQUEST_VIEW_GALLERY_FULLSCREEN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_VIEW_GALLERY_FULLSCREEN) {
            // The viewer sets RESULT_OK only when its reload finds the album empty, so this reload
            // runs only in that case.
            if(resultCode == RESULT_OK) {
                thumbnailsAdapter.notifyDataSetChanged();
                getPhotos();
            }
        } else if(requestCode == REQUEST_IMAGE_FROM_GALLERY && resultCode == RESULT_OK) {
            // The picker returns a content URI; its DATA column is read to get a file path for
            // decoding.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // The imported picture is scaled to fit inside 1024x768.
            handleImageFromGallery(picturePath, 1024, 768);
            // onRestart reloaded before this result arrived, so the album is reread to list the
            // import.
            getPhotos();
        }
    }

    private void handleImageFromGallery(String pathImageFromGallery, Integer dstWidth, Integer dstHeight) {
        try {
            // These locals hide the fields of the same names; they use the same format and pattern
            // name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US);
            PhotoAlbumHandler photoAlbumHandler = new PhotoAlbumHandler(patternName);
            InputStream in = new FileInputStream(pathImageFromGallery);
            // decode image size (decode metadata only, not the whole image)
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            // The bounds-only decode has consumed the stream, so a new stream is opened for the
            // full decode.
            in.close();
            // save width and height
            int inWidth = options.outWidth;
            int inHeight = options.outHeight;
            // decode full image pre-resized
            in = new FileInputStream(pathImageFromGallery);
            // Fresh options drop the bounds-only flag. The hint is the larger integer ratio: a
            // 4000x3000 source gives max(3, 3) = 3, and a source smaller than 1024x768 gives 0,
            // which the decoder treats as no subsampling.
            options = new BitmapFactory.Options();
            // calc rought re-size (this is no exact resize)
            options.inSampleSize = Math.max(inWidth/dstWidth, inHeight/dstHeight);
            // decode full image
            Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A file that is not an image decodes to null and is not imported.
            if(roughBitmap == null) {
                throw new IOException("Não é uma imagem: " + pathImageFromGallery);
            }
            // calc exact destination size
            Matrix matrix = new Matrix();
            RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
            RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
            // CENTER scales both axes by the same factor so the image fits inside the box and
            // keeps its aspect ratio, scaling up if it is small; values[0] and values[4] are the x
            // and y scale.
            matrix.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            // For a decoded 1333x1000 image the scale is min(1024/1333, 768/1000) ≈ 0.768, giving
            // about 1024x768; a 600x800 portrait gives min(1.71, 0.96) = 0.96, about 576x768.
            matrix.getValues(values);
            // resize bitmap
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]), (int) (roughBitmap.getHeight() * values[4]), true);
            // save image
            try
            {
                // Saved as JPEG at quality 80 in the album directory, named pattern, underscore
                // and the current timestamp, like the photos this gallery renames.
                FileOutputStream out = new FileOutputStream(photoAlbumHandler.getPhotoAlbumDirectory() + File.separator + patternName + "_" + simpleDateFormat.format(new Date(Calendar.getInstance().getTimeInMillis())) + ".jpg");
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            }
            catch (Exception e)
            {
                // A failed write shows the same toast as a failed read, so the user sees one
                // message either way.
                Log.e("Image", e.getMessage(), e);
                Toast.makeText(this, "Não foi possível importar a imagem.", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e)
        {
            Log.e("Image", e.getMessage(), e);
            Toast.makeText(this, "Não foi possível importar a imagem.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera2_menu_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the import item is consumed; any other item returns false.
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.menuImportImage:
                Toast.makeText(Gallery.this, "Importar imagem...", Toast.LENGTH_SHORT).show();
                openImageGallery();
                consumed = true;
                break;
        }
        return consumed;
    }

    private void openImageGallery() {
        // Opens the system picker over external images; the choice returns under
        // REQUEST_IMAGE_FROM_GALLERY.
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_IMAGE_FROM_GALLERY);
    }


    /**
     * Needs getPhotos to have built thumbnailsAdapter. The paths follow the adapter's current
     * order, including drags that were never confirmed, and are returned as a String array under
     * EXTRA_IMAGES_LIST.
     */
    private void closeGallery() {
        List<String> listaFinalImagem = new ArrayList<>();
        Iterator<Image> itImages = thumbnailsAdapter.getItems().iterator();
        while (itImages.hasNext()) {
            listaFinalImagem.add(itImages.next().getImageFile().getAbsolutePath());
        }

        String[] imagens = listaFinalImagem.toArray(new String[0]);
        Intent iDevolverImagens = new Intent();
        iDevolverImagens.putExtra(ExtrasNames.EXTRA_IMAGES_LIST, imagens);
        setResult(RESULT_OK, iDevolverImagens);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish; it always returns the current list with RESULT_OK through
        // closeGallery.
        closeGallery();
    }

    ItemTouchHelper.Callback _ithCallback = new ItemTouchHelper.Callback() {
        private Handler h;

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // get the viewHolder's and target's positions in your adapter data, swap them
            Collections.swap(thumbnailsAdapter.getItems(), viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // and notify the adapter that the item has moved
            thumbnailsAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Returning true confirms the move to the helper. Each call swaps only the dragged
            // holder and its target, so a long drag becomes a chain of swaps.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag is allowed in all four directions and no swipe direction is given, so swiping
            // is disabled and onSwiped has nothing to handle.
            return this.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onMoved(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, int fromPos, final RecyclerView.ViewHolder target, final int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // The confirm button appears after the first completed move, because only a reorder
            // needs the files renamed.
            fabConfirmar.setVisibility(View.VISIBLE);
        }
    };

    class TaskSaveFilesByPosition extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Renaming and the short sleeps run off the UI thread; the result decides whether the
            // gallery closes.
            return confirmarGaleria();
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // An interrupted rename returns false, so the gallery stays open with no toast.
            if(res) {
                Toast.makeText(Gallery.this, "Fotos confirmadas.", Toast.LENGTH_LONG).show();
                closeGallery();
            }
        }

        private Boolean confirmarGaleria() {
            Boolean success = true;
            try {
                    // Files are renamed in adapter order with increasing timestamps; if the
                    // listing sorts by name, the next load shows the new order. Each renamed
                    // Image takes its new file, so closeGallery returns the files as they stand.
                    for (int i = 0; i < thumbnailsAdapter.getItems().size(); i++) {
                        // pausa para que cada arquivo receba um carimbo de tempo distinto
                        Thread.sleep(3);
                        // A new Date is taken after each sleep, so consecutive files differ at
                        // least in the millisecond field.
                        String dataHoraArquivo = simpleDateFormat.format(new Date());
                        String finalName = thumbnailsAdapter.getItem(i).getImageFile().getParent()+ File.separator+patternName+"_"+dataHoraArquivo+".jpg";
                        // If a rename fails, that Image keeps its old file, and closeGallery
                        // returns the old path for that position.
                        if(FileSystemHandler.renameFile(thumbnailsAdapter.getItem(i).getImageFile().getAbsolutePath(), finalName)) {
                            thumbnailsAdapter.getItem(i).setImageFile(new File(finalName));
                        }
                    }
            } catch (InterruptedException e) {
                success = false;
            }
            return success;
        }
    }

}
