/*
 * Shows a live camera preview and saves each JPEG it takes, either into an album directory or over
 * one file that is being remade. onCreate reads the intent extras and wires the capture button.
 * onResume opens camera 0, orients it and tries to start the preview. onPause stops and releases
 * the camera, so it is held only while the activity is in front. The preview starts from onResume
 * or surfaceCreated, whichever finds both an open camera and a valid surface. A shot runs
 * takePhoto, then Camera.takePicture, then onPictureTaken, which writes the file and counts the
 * album's .jpg files to decide whether to finish or to refresh the text and restart the preview.
 */
package br.com.cydetor.fotos.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cydetor.fotos.R;
import br.com.cydetor.fotos.settings.DefaultValues;
import br.com.cydetor.fotos.settings.ExtrasNames;
import br.com.cydetor.fotos.settings.PhotoAlbumHandler;
import br.com.cydetor.fotos.util.FileSystemHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Câmera do álbum. No modo álbum cada foto é salva no diretório do álbum como
 * padrão_data-hora.jpg, até o álbum ter o número máximo de fotos; no modo refazer
 * (EXTRA_REMAKE) uma única foto sobrescreve o arquivo de EXTRA_REMAKE_IMAGE_PATH.
 *
 * A pré-visualização e a foto salva seguem a rotação da tela.
 */
public class CameraViewer extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * The same id is used to open the camera and to read its CameraInfo, so the orientation is
     * computed for the camera that is actually open.
     */
    private static final int CAMERA_ID = 0;

    /**
     * Milliseconds in the name keep two shots taken in the same second from overwriting each
     * other. Locale.US keeps the digits ASCII whatever the device language.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US);

    /**
     * Null before onResume, after onPause, and when opening failed. takePhoto and startPreview
     * check it before touching the camera.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private TextView tvFotoInfo;

    private boolean remake;
    private String imagePathRemake;
    private String patternName;
    /**
     * Compared with the Integer from countPhotos through <, which unboxes both sides.
     */
    private Integer maxImages;
    /**
     * Starts empty so the size check in showPhotoInfo works when the intent carries no names.
     */
    private ArrayList<String> photoCollectionNames = new ArrayList<>();
    /**
     * Its directory is where album-mode photos are both counted and written.
     */
    private PhotoAlbumHandler photoAlbumHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera2_activity_camera);
        // Keeps the display on while the user frames shots.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        remake = getIntent().getBooleanExtra(ExtrasNames.EXTRA_REMAKE, false);
        imagePathRemake = getIntent().getStringExtra(ExtrasNames.EXTRA_REMAKE_IMAGE_PATH);
        patternName = getIntent().getStringExtra(ExtrasNames.EXTRA_PHOTO_PATTERN_NAME);
        maxImages = getIntent().getIntExtra(ExtrasNames.EXTRA_MAX_PHOTO_NUMBERS, DefaultValues.MAX_IMAGES);
        if(getIntent().hasExtra(ExtrasNames.EXTRA_COLLECTION_PHOTO_NAMES)) {
            photoCollectionNames = getIntent().getStringArrayListExtra(ExtrasNames.EXTRA_COLLECTION_PHOTO_NAMES);
        }
        photoAlbumHandler = new PhotoAlbumHandler(getIntent().getStringExtra(ExtrasNames.EXTRA_ALBUM_NAME));

        tvFotoInfo = (TextView) findViewById(R.id.tvFotoInfo);
        surfaceHolder = ((SurfaceView) findViewById(R.id.svPreview)).getHolder();
        // Lets surfaceCreated start the preview once the surface exists, because onResume may run
        // before the surface is valid.
        surfaceHolder.addCallback(this);

        FloatingActionButton fabCapturar = (FloatingActionButton) findViewById(R.id.fabCapturar);
        fabCapturar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        // Runs before any camera is open. In remake mode it touches no files.
        showPhotoInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or missing. The catch
            // below closes the activity.
            camera = Camera.open(CAMERA_ID);
            // Repeated on every resume because the display rotation may have changed while the
            // activity was paused.
            setCameraOrientation();
            startPreview();
        } catch (RuntimeException e) {
            Log.e("CameraViewer", "Câmera indisponível", e);
            Toast.makeText(this, "Câmera indisponível.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps. Nulling it makes later clicks and
        // surface callbacks skip the camera.
        if(camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Ajusta a pré-visualização e a rotação da foto salva à rotação atual da tela.
     */
    private void setCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CAMERA_ID, info);
        // getRotation returns the Surface.ROTATION_* constants 0 to 3, so multiplying by 90 gives
        // 0, 90, 180 or 270 degrees.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Back camera with sensor orientation 90 on a display turned 90: (90 - 90 + 360) % 360 =
        // 0. Front camera with orientation 270 on an unturned display: (270 + 0) % 360 = 270, and
        // the preview then gets (360 - 270) % 360 = 90.
        int rotation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // a câmera frontal é espelhada na pré-visualização
        camera.setDisplayOrientation(front ? (360 - rotation) % 360 : rotation);
        Camera.Parameters parameters = camera.getParameters();
        // The saved JPEG uses the unmirrored rotation, even for the front camera.
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    private void startPreview() {
        // Both an open camera and a valid surface are required. Otherwise the call does nothing
        // and the other caller starts the preview later.
        if(camera != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e("CameraViewer", e.getMessage(), e);
            }
        }
    }

    private Integer countPhotos() throws IOException {
        // Every .jpg file in the album directory counts, however it got there. This number drives
        // the limit and the "x de y" text.
        return new FileSystemHandler().countFiles(photoAlbumHandler.getPhotoAlbumDirectory().getAbsolutePath(), ".jpg");
    }

    private void showPhotoInfo() {
        if(remake) {
            tvFotoInfo.setText("Refazer foto");
            return;
        }
        try {
            Integer photos = countPhotos();
            // With 3 photos and maxImages 10 the text is "3 de 10 fotos".
            String info = String.format(Locale.getDefault(), "%d de %d fotos", photos, maxImages);
            // o nome da próxima foto da coleção, quando houver
            if(photos < photoCollectionNames.size()) {
                info += " - " + photoCollectionNames.get(photos);
            }
            tvFotoInfo.setText(info);
        } catch (IOException e) {
            // Failing to count the album closes the activity.
            finish();
        }
    }

    private void takePhoto() {
        try {
            // Remake mode skips the limit, and because of the short-circuit it never counts. In
            // album mode, with maxImages 2 and 2 photos present, the click finishes the activity
            // instead of shooting.
            if(camera != null && (remake || countPhotos() < maxImages)) {
                // Only the JPEG callback is passed. The result arrives in onPictureTaken on this
                // activity.
                camera.takePicture(null, null, this);
            } else {
                finish();
            }
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            if(remake) {
                // Overwrites the remade file in place. RESULT_OK then tells the caller the file
                // changed.
                FileSystemHandler.writeFile(data, imagePathRemake);
                setResult(RESULT_OK);
                finish();
                return;
            }
            // For pattern "casa" the name is casa_ followed by the timestamp and .jpg. The File
            // turns into its path through string concatenation.
            FileSystemHandler.writeFile(data, photoAlbumHandler.getPhotoAlbumDirectory() + File.separator + patternName + "_" + simpleDateFormat.format(new Date()) + ".jpg");
            // Counted after the write, so the new photo is included. With maxImages 2 and 1 photo
            // already present, this shot makes 2 and closes the activity.
            if(countPhotos() >= maxImages) {
                Toast.makeText(this, "O álbum está completo.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            showPhotoInfo();
            // a pré-visualização para depois de cada foto
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraViewer", e.getMessage(), e);
            // A failed write or count leaves the activity open and only reports the error.
            Toast.makeText(this, "Não foi possível salvar a foto.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview when onResume has already opened the camera.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
