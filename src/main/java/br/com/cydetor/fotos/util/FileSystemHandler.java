package br.com.cydetor.fotos.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Helpers that walk and change the file system; most list methods match names by suffix without
 * case.
 */
public class FileSystemHandler{

    public FileSystemHandler(){
    }

    /**
     * Cria uma lista com todos os subdiretórios do diretório informado, desde que contenham mídia com a extensão informada
     * @param base diretório onde procurar
     * @param extension extensão da mídia a ser considerada na busca pelo conteúdo
     * @return ArrayList<File> com todos os subdiretórios encontrados, ordenados pelo nome
     */
    public ArrayList<File> getListOfSubdirectoriesWithFiles(
            File base, String extension)
    {
        ArrayList<File> filelist = new ArrayList<File>();
        if (base.isDirectory()) {
            // listFiles returns null on an I/O error; the list is then empty.
            final File[] files = base.listFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.isDirectory()
                            && containsSupportedMediaFiles(file, extension)) {
                        filelist.add(file);
                    }
                }
            }
        }
        // Sorted by plain name, which compares case-sensitively.
        Collections.sort(filelist, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        return filelist;
    }

    /**
     * Precisa ser RECURSIVA!!! O objetivo é encontrar pelo menos um arquivo do tipo especificado,
     * onde quer que seja, porém, que seja encontrado
     * */
    public boolean containsSupportedMediaFiles(File directory, String extension) {
        // Depth-first search that stops at the first match, so a hit in the directory itself
        // avoids scanning subfolders.
        boolean containsSupportedFile = false;
        if (directory != null && directory.isDirectory()) {
            // primeiro, procura no pŕoprio diretório.. se houver algum (que possa ser visto como arquivo)
            // isso já é satisfatório.. se encontrá-lo, não será necessário procurar mais,
            // do contrário, procurará nos sub-diretórios
            GenericExtFilter filter = new GenericExtFilter(extension);
            File[] files = directory.listFiles(filter);
            if (files != null && files.length > 0) {
                containsSupportedFile = true;
            } else {
                // quando não encontrar arquivos no próprio diretório, então deve-se procurar nos subdiretórios,
                // se houver... vai descendo recursivamente...
                final File[] dirs = directory.listFiles(new GenericDirFilter());
                if (dirs != null && dirs.length > 0) {
                    int i = 0;
                    containsSupportedFile = false;
                    while (!containsSupportedFile && i < dirs.length) {
                        File file = dirs[i];
                        if (containsSupportedMediaFiles(file, extension)) {
                            containsSupportedFile = true;
                        }
                        i++;
                    }
                }
            }
        }
        return containsSupportedFile;
    }

    /**
     * Cria uma lista com todos os arquivos em um dado diretório, independente do tipo
     * @param base representa o diretório a ser verificado
     * @return ArrayList<File> com todos os arquivos encontrados ou null, se nenhum for encontrado
     * */
    public ArrayList<File> getListOfSubFiles(File base) {
        if(base != null && base.isDirectory()) {
            final ArrayList<File> list = new ArrayList<>();
            final File[] subFiles = base.listFiles();
            if (subFiles != null) {
                for (final File file : subFiles) {
                    if (file.isFile()) {
                        list.add(file);
                    }
                }
            }
            // An empty directory returns null rather than an empty list, so callers must check for
            // null.
            return (list.size() > 0) ? list : null;
        }
        return null;
    }

    /**
     * Cria uma lista com todos os arquivos em um dado diretório, consideranddo a extensão informada
     * @param base representa o diretório a ser verificado
     * @param ext extensão do arquivo a ser considerada (exemplo: "psd")
     * @return ArrayList<File> com todos os arquivos encontrados do tipo informado ou null, se nenhum for encontrado
     * @see GenericExtFilter
     */
    public ArrayList<File> getListOfSubFilesByType(File base, String ext){
        if(base != null && base.isDirectory()) {
            final ArrayList<File> list = new ArrayList<>();
            GenericExtFilter filter = new GenericExtFilter(ext);
            final File[] subFile = base.listFiles(filter);
            if (subFile != null && subFile.length > 0) {
                for (final File file : subFile) {
                    if (file.isFile()) {
                        list.add(file);
                    }
                }
                if (list.size() > 0) {
                    Collections.sort(list, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            return f1.getName().compareTo(f2.getName());
                        }
                    });
                    return list;
                }
            }
        }
        // Null is returned both for a missing directory and when no file matches.
        return null;
    }

    public ArrayList<File> getListOfFiles(String folder, String ext) {
        final ArrayList<File> filelist = new ArrayList<>();
        GenericExtFilter filter = new GenericExtFilter(ext);
        File base = new File(folder);
        File[] files = base.listFiles(filter);
        // Unlike the methods above, a missing folder gives an empty list here, not null.
        if (files == null) {
            return filelist;
        }
        Arrays.sort(files);
        filelist.clear();
        for (final File file : files) {
            if(file.isFile())
                filelist.add(file);
        }
        return filelist;
    }

    public ArrayList<File> getListOfFilesHasPartOfName(String folder, String contains, String ext){
        final ArrayList<File> filelist = new ArrayList<>();
        GenericExtFilter filter = new GenericExtFilter(ext);
        File base = new File(folder);
        File[] files = base.listFiles(filter);
        if (files != null){
            // The array sort orders by full path and the list is sorted again below; both give the
            // same order within one folder.
            Arrays.sort(files);
            filelist.clear();
            for(final File file : files){
                if(file.isFile()) {
                    // Name fragment matching is case-sensitive, unlike the extension match.
                    if((file.getName().contains(contains))){
                        filelist.add(file);
                    }
                }
            }
        }
        Collections.sort(filelist);
        return filelist;
    }

    public Boolean createDirectoryIfNotExists(File dir){
        // Returns false both when the folder existed and when creation failed.
        Boolean created = false;
        if(!dir.exists()){
            created = dir.mkdirs();
        }
        return created;
    }

    public int countFiles(String folder, String ext){
        int countfiles = 0;
        GenericExtFilter filter = new GenericExtFilter(ext);
        File base = new File(folder);
        File[] files = base.listFiles(filter);
        if(files != null) {
            for (final File file : files) {
                if (file.isFile()) {
                    countfiles++;
                }
            }
        }
        return countfiles;
    }

    public int countSubdirectoriesWithMedia(String folder, String extension){
        int countDirs = 0;
        File base = new File(folder);
        File[] files = base.listFiles(new GenericDirFilter());
        if(files != null){
            for(File file : files){
                // The filter already keeps only directories; only those holding a matching file at
                // any depth are counted.
                if(file.isDirectory() && containsSupportedMediaFiles(file, extension)){
                    countDirs ++;
                }
            }
        }
        return countDirs;
    }

    public static boolean copyfile(
            String srFile,
            String dtFile)
    {
        boolean success = false;
        // Any IOException yields false; the streams are closed on every path.
        File f1 = new File(srFile);
        File f2 = new File(dtFile);
        try (InputStream in = new FileInputStream(f1);
             // sobrescreve o arquivo de destino
             OutputStream out = new FileOutputStream(f2)) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, ending the copy in 1024-byte chunks.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
        }
        return success;
    }

    public static boolean renameFile(String oldpath, String newpath){
        boolean success = false;
        File f1 = new File(oldpath);
        File f2 = new File(newpath);
        if(f1.exists() && f1.isFile()){
            // renameTo may fail across file systems and then returns false.
            success = f1.renameTo(f2);
        }
        return success;
    }

    /**
     * Returns how many were deleted; directories and failed deletes are skipped without error.
     */
    public static Integer deleteFiles(List<File> fileList) {
        Integer deletedFiles = 0;
        for(File f : fileList) {
            if(f.isFile()) {
                if (f.delete())
                    deletedFiles += 1;
            }
        }
        return deletedFiles;
    }

    public static boolean deleteFile(final String completepath) {
        boolean deleted = false;
        File file = new File(completepath);
        if(file.exists() && file.isFile()){
            deleted = file.delete();
        }
        return deleted;
    }

    public static void writeFile(byte[] data, String fileName) throws IOException {
        // Truncates an existing file; the stream is closed even if write throws.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(data);
        }
    }

    public static void deleteDirectory(final String absolutePath) {
        File dir = new File(absolutePath);

        // Children are deleted first because a directory must be empty before delete succeeds;
        // failures are ignored.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File aFile : files) {
                    deleteDirectory(aFile.getAbsolutePath());
                }
            }
            dir.delete();
        } else {
            dir.delete();
        }
    }

    /**
     *
     * Recursively compute the size of a folder or a fie.
     *
     * @param f the File to compute size of
     * @return the size, in bytes, of the File.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            // listFiles can be null for unreadable directories, which then add nothing.
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += getFolderSize(file);
                }
            }
        } else {
            size = f.length();
        }
        return size;
    }

    public static boolean deleteFileFromPath(String path) {
        boolean success = false;
        File f1 = new File(path);
        if(f1.exists() && f1.isFile()){
            success = f1.delete();
        }
        return success;
    }

    // filter to list only sub-directories
    public class GenericDirFilter implements FileFilter {

        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }

    }

    /**
     * Suffix match ignoring case in Locale.US, so "jpg" also matches "photo.JPG" and any name
     * merely ending in those letters.
     */
    public class GenericExtFilter implements FilenameFilter {

        private String ext;

        public GenericExtFilter(String ext){
            this.ext = ext;
        }

        public boolean accept(File dir, String name){
            return (name.toLowerCase(Locale.US).endsWith(this.ext.toLowerCase(Locale.US)));
        }

    }
}
