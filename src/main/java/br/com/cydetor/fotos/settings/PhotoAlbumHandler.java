/*
 * Resolves the folder for one named album under the app's base directory on external storage and
 * creates it on demand. getPhotoAlbumDirectory first checks that storage is mounted, then creates
 * any missing directories, and throws IOException if either step fails.
 */
package br.com.cydetor.fotos.settings;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class PhotoAlbumHandler {
    private static final String TAG = "CameraAlbum";
    private String albumName;

    public PhotoAlbumHandler(String albumName) {
        this.setAlbumName(albumName);
    }

    private File getStorageAlbumLocation(){
        // For example, album "x" gives <external root>/AA/x/, because BASE_ALBUM_DIRECTORY_APP
        // supplies the slashes on both sides; a null name puts "null" in the path.
        return new File(
                Environment.getExternalStorageDirectory() +
                        DefaultValues.BASE_ALBUM_DIRECTORY_APP + this.albumName  +
                        File.separator
        );
    }

    public File getPhotoAlbumDirectory() throws IOException {
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            throw new IOException("O sdcard ou memória interna não estão disponíveis");
        }
        File storageDir = this.getStorageAlbumLocation();
        // mkdirs returns false when the folder already exists, so exists is checked after it, and
        // the error is raised only when the folder could not be created and is still absent.
        if(null != storageDir && ! storageDir.mkdirs() && !storageDir.exists()){
            throw new IOException("Sem permissões de escrita para o diretório");
        }
        return storageDir;
    }

    private String getAlbumName() {
        return albumName;
    }

    private void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
}
