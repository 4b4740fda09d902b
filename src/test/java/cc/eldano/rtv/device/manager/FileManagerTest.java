/*
 * Checks FileManager's eviction. read creates a book's three files (config.json under the books
 * path, the cover jpg and the .mocn archive) and tells FileManager about the book through
 * onBookChange, passing a BookData that holds only its isbn. kept counts how many of the three
 * still exist.
 */
package cc.eldano.rtv.device.manager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cc.eldano.rtv.device.BookManager;
import cc.eldano.utils.beans.BookData;

import static org.junit.Assert.assertEquals;

/** FileManager keeps the five books read last and deletes the files (book, cover, archive) of the one it evicts. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private static File[] files(String isbn) {
        BookManager bm = BookManager.getInstance();
        // Paths are joined as strings, so each path getter's result serves as a directory prefix
        // ending in a separator.
        return new File[]{new File(bm.getBooksPath(isbn) + isbn + "/config.json"), new File(bm.getFacesPath(isbn) + isbn + ".jpg"),
                new File(bm.getOriginPath(isbn) + isbn + ".mocn")};
    }

    private static void read(String isbn) throws Exception {
        for (File f : files(isbn)) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        FileManager.getInstance().onBookChange(new Gson().fromJson("{\"baseInfo\":{\"isbn\":\"" + isbn + "\"}}", BookData.class));
    }

    private static int kept(String isbn) {
        int n = 0;
        for (File f : files(isbn)) n += f.exists() ? 1 : 0;
        return n;
    }

    @Test
    public void theLeastRecentlyReadSixthBookIsDeleted() throws Exception {
        // Trace: books 0 to 4 fill five places; reading 0 again orders them 1, 2, 3, 4, 0; reading
        // 5 makes six and evicts 1, the oldest.
        for (int n = 0; n < 5; n++) read("978700000000" + n);
        read("9787000000000"); // read again: now 9787000000001 is the oldest
        read("9787000000005");
        assertEquals(0, kept("9787000000001"));
        for (int n : new int[]{0, 2, 3, 4, 5}) assertEquals(3, kept("978700000000" + n));
    }
}
