/*
 * Exercises the file helper against a fresh temporary folder filled by the file helper method. The
 * tests cover listing by extension, handling of empty and missing folders, finding media in nested
 * folders, and copy, rename, delete and size operations.
 */
package br.com.cydetor.fotos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemHandlerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final FileSystemHandler handler = new FileSystemHandler();

    /**
     * Creates any missing parent folders, then writes a file of the given size filled with zero
     * bytes.
     */
    private File file(String path, int bytes) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    @Test
    public void listsByExtensionWithoutCaseInNameOrder() throws Exception {
        // The files are created out of name order and with mixed-case extensions, so the expected
        // lists prove sorting and case-insensitive matching.
        File b = file("b.JPG", 1), a = file("a.jpg", 1);
        file("c.png", 1);
        // A directory whose name ends in .jpg must not be listed as a file.
        new File(tmp.getRoot(), "pasta.jpg").mkdir();
        String root = tmp.getRoot().getPath();

        // The extension works both with a leading dot and without one.
        assertEquals(Arrays.asList(a, b), handler.getListOfFiles(root, ".jpg"));
        assertEquals(Arrays.asList(a, b), handler.getListOfSubFilesByType(tmp.getRoot(), "jpg"));
        assertEquals(Arrays.asList(a), handler.getListOfFilesHasPartOfName(root, "a", "jpg"));
        assertEquals(2, handler.countFiles(root, "JPG"));
    }

    @Test
    public void emptyOrMissingFoldersGiveNullOrAnEmptyList() throws Exception {
        File empty = tmp.newFolder("vazia");
        // An existing empty folder gives null rather than an empty list.
        assertNull(handler.getListOfSubFiles(empty));
        assertNull(handler.getListOfSubFilesByType(empty, "jpg"));
        // A path that does not exist gives an empty list rather than null.
        assertTrue(handler.getListOfFiles(new File(empty, "nada").getPath(), ".jpg").isEmpty());
        assertTrue(handler.createDirectoryIfNotExists(new File(empty, "nova")));
        // The method returns false when the directory already exists.
        assertFalse(handler.createDirectoryIfNotExists(empty));
    }

    @Test
    public void findsMediaInSubfoldersAtAnyDepth() throws Exception {
        file("b/1/2/foto.jpg", 1);
        file("a/foto.jpg", 1);
        file("c/nota.txt", 1);
        File root = tmp.getRoot();

        // Only direct subfolders are returned, and b is included because of a file three levels
        // down; c holds only text and is left out.
        assertEquals(Arrays.asList(new File(root, "a"), new File(root, "b")), handler.getListOfSubdirectoriesWithFiles(root, "jpg"));
        assertEquals(2, handler.countSubdirectoriesWithMedia(root.getPath(), "jpg"));
        assertFalse(handler.containsSupportedMediaFiles(new File(root, "c"), "jpg"));
    }

    @Test
    public void copiesRenamesDeletesAndMeasuresFiles() throws Exception {
        File a = file("a.jpg", 3000), b = new File(tmp.getRoot(), "b.jpg"), c = new File(tmp.getRoot(), "c.jpg");
        file("sub/d.jpg", 100);
        assertTrue(FileSystemHandler.copyfile(a.getPath(), b.getPath()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        // The size sums files recursively: 3000 + 3000 + 100 = 6100.
        assertEquals(6100, FileSystemHandler.getFolderSize(tmp.getRoot()));

        assertTrue(FileSystemHandler.renameFile(b.getPath(), c.getPath()));
        assertFalse(b.exists());
        // The source is gone after the first rename, so a second rename fails.
        assertFalse(FileSystemHandler.renameFile(b.getPath(), c.getPath()));

        // A non-empty directory is not deleted.
        assertFalse(FileSystemHandler.deleteFile(new File(tmp.getRoot(), "sub").getPath()));
        assertTrue(FileSystemHandler.deleteFileFromPath(c.getPath()));
        // Only a is deleted: c was already removed and sub still holds d.jpg, so the count is 1.
        assertEquals(Integer.valueOf(1), FileSystemHandler.deleteFiles(Arrays.asList(a, c, new File(tmp.getRoot(), "sub"))));
        // Deletes recursively, including the root folder itself.
        FileSystemHandler.deleteDirectory(tmp.getRoot().getPath());
        assertFalse(tmp.getRoot().exists());
    }
}
