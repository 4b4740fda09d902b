/*
 * Calls ArUtils directly on files in a JUnit temporary folder. It builds targets.json from a
 * folder's images, copies assets to storage, and unzips a book or the u3d resources from zips made
 * by zip(). The shared callback sets finished when a progress report reaches its total and sets
 * failed on onFailed, so each unzip test reads its outcome from those two flags. Entries that
 * resolve outside the target folder must not be written, the run must be reported failed and the
 * zip removed.
 */
package cc.eldano.rtv.device;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cc.eldano.utils.Constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ArUtils' public calls that no screen uses, and the zip-slip refusal of both unzips. */
@RunWith(RobolectricTestRunner.class)
public class ArUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One-element arrays let the anonymous callback set flags that the test methods read; each
     * test gets a new instance, so both start false.
     */
    private final boolean[] failed = {false}, finished = {false};
    private final ArUtils.FileProcessCallback callback = new ArUtils.FileProcessCallback() {
        @Override
        public void onCompress(String processPath, int total, int process) {
            // finished is overwritten on every report, so it ends true only if the last report had
            // process equal to total.
            finished[0] = process == total;
        }

        @Override
        public void onFailed() {
            failed[0] = true;
        }
    };

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void targetsJsonListsTheJpgImagesOfAFolder() throws Exception {
        File dir = tmp.newFolder("targets");
        // The .JPG name checks that the extension test ignores case, and notes.txt checks that
        // other files are left out.
        for (String name : new String[]{"9787_1.jpg", "9787_2.JPG", "notes.txt"}) new File(dir, name).createNewFile();
        ArUtils.createTargetJson(dir.getPath());
        Map<?, ?> json = new Gson().fromJson(new String(read(new File(dir, "targets.json")), "UTF-8"), Map.class);
        Set<String> images = new HashSet<>();
        // Each image is keyed as image=name, so the set comparison ignores order; the name is the
        // file name without its extension.
        for (Object o : (List<?>) json.get("images")) images.add(((Map<?, ?>) o).get("image") + "=" + ((Map<?, ?>) o).get("name"));
        assertEquals(new HashSet<>(Arrays.asList("9787_1.jpg=9787_1", "9787_2.JPG=9787_2")), images);
    }

    @Test
    public void copiesAnAssetFolderWholeAndAnAssetFileToStorage() throws Exception {
        // The expected bytes are read from the source tree, relative to the directory the tests
        // run in.
        byte[] font = read(new File("src/main/assets/fonts/fz.ttf"));
        File to = new File(tmp.getRoot(), "copy");
        ArUtils.copyFilesFromAssets(app, "fonts", to.getPath());
        assertArrayEquals(new String[]{"fz.ttf"}, to.list());
        assertArrayEquals(font, read(new File(to, "fz.ttf")));

        // The test makes FILE_PATH/fonts before the copy, which then lands at FILE_PATH followed
        // by the asset path.
        new File(Constants.FILE_PATH, "fonts").mkdirs();
        ArUtils.copyFileToSD(app, "fonts/fz.ttf");
        assertArrayEquals(font, read(new File(Constants.FILE_PATH + "fonts/fz.ttf")));
    }

    private File zip(String... entries) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                // Every entry, including directory entries, gets one byte.
                out.write(1);
            }
        }
        return zip;
    }

    /** "../" that leads to a sibling whose name starts with the target folder's name is refused too. */
    @Test
    public void bookUnzipRefusesAnEntryOutsideTheBookFolder() throws Exception {
        String books = tmp.newFolder("books").getPath() + "/";
        // "9787/../9787x/evil.jpg" resolves to books/9787x, which starts with the text
        // "books/9787", yet it must still be refused.
        File zip = zip("9787/img/9787_1.jpg", "9787/../9787x/evil.jpg");
        ArUtils.decompress(zip.getPath(), "9787", books, callback);
        assertTrue(new File(books, "9787/img/9787_1.jpg").exists());
        assertFalse(new File(books, "9787x/evil.jpg").exists());
        assertTrue(failed[0]);
        // The zip is deleted even though the run failed.
        assertFalse(zip.exists());
    }

    /** Directory entries, as most zip tools write them, make their folders and count toward the end. */
    @Test
    public void bookUnzipMakesTheFoldersOfDirectoryEntriesAndFinishes() throws Exception {
        String books = tmp.newFolder("books").getPath() + "/";
        // Two directory entries and one file; finished is true only if the folders count toward
        // the total.
        ArUtils.decompress(zip("9787/", "9787/img/", "9787/img/9787_1.jpg").getPath(), "9787", books, callback);
        assertTrue(new File(books, "9787/img/9787_1.jpg").isFile());
        assertFalse(failed[0]);
        assertTrue(finished[0]);
    }

    @Test
    public void unityUnzipRefusesAnEntryOutsideTheTargetFolder() throws Exception {
        File files = tmp.newFolder("files");
        // "../filesx/evil.json" resolves to a sibling of files whose name begins with "files".
        File zip = zip("u3d/2200000000002/res.json", "../filesx/evil.json");
        ArUtils.decompress3DSrc(zip.getPath(), files.getPath(), callback);
        assertTrue(new File(files, "u3d/2200000000002/res.json").exists());
        assertFalse(new File(tmp.getRoot(), "filesx/evil.json").exists());
        assertTrue(failed[0]);
        assertFalse(zip.exists());
    }
}
