package br.com.cydetor.fotos.settings;

/**
Classe usada para agrupar os valores padrão da aplicação.
 */

public class DefaultValues {
    // esse é o diretório base, onde todas as fotos serão salvas.. a partir do sdcard
    public final static String BASE_ALBUM_DIRECTORY_APP = "/AA/";
    /**
     * Upper bound on images kept per album.
     */
    public final static Integer MAX_IMAGES = 16;
}
