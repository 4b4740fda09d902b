/*
 * Drives read mode end to end through Host and Stage. readMode launches ConnectActivity, waits for
 * MainActivity and presses OK to reach DownloadActivity. read then has Stage.device recognise a
 * page, waits for ReadActivity and records segment ends from BookManager's play listener for 1.3
 * s. up serves two books for the whole class, BOOK with three pages and CUT with one, and
 * Stage.reset runs after each test. The sounds list collects every MediaPlayer created, so played
 * can count how often a raw tip sound was loaded.
 */
package cc.eldano.rtv.device;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.litepal.LitePal;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.db.BooksData;
import cc.eldano.rtv.device.activity.ConnectActivity;
import cc.eldano.rtv.device.db.DbHelper;
import cc.eldano.rtv.device.manager.FileManager;
import cc.eldano.rtv.device.manager.media.MediaPlayListener;
import cc.eldano.rtv.read.ReadActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read mode — a recognised page downloads, unpacks and plays its segment; the book then opens from disk. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BookManagerTest {
    /**
     * These are the names Stage.book registers; a page is named by the book, an underscore and its
     * number, e.g. BOOK + "_2".
     */
    static final String BOOK = "9787111111111", CUT = "9787111111112";
    /**
     * Filled by the create listener set in listen; JUnit builds a new instance per test, so it
     * starts empty each time.
     */
    private final List<MediaPlayer> sounds = new ArrayList<>();
    private final List<Long> segmentEnds = new ArrayList<>();
    private final Host host = new Host();

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
        Stage.book(BOOK, "小熊读书", 3);
        Stage.book(CUT, "断书", 1);
    }

    @Before
    public void listen() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    private DownloadActivity readMode() {
        host.launch(ConnectActivity.class);
        Stage.await(host, MainActivity.class, 15000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        return (DownloadActivity) host.top();
    }

    /** Shows the page and waits out its segment, noting the segment ends that the player reports. */
    private void read(String target) {
        Stage.device.recognise(target);
        Stage.await(host, ReadActivity.class, 5000);
        // Cleared before the new listener is set, so the list holds only ends heard from this page
        // on.
        segmentEnds.clear();
        BookManager.getInstance().setMediaPlayListener(new MediaPlayListener() {
            @Override
            public void onPlaying(long pos, long total) {
                // Worked: pos 2040 gives 2039 / 1000 * 1000 = 2000, while pos 2000 itself gives
                // 1000, so a tick landing just after an end reports that end.
                segmentEnds.add((pos - 1) / 1000 * 1000); // the segment's end, passed by less than a tick
            }
        });
        host.waitMs(1300);
    }

    private int played(int raw) {
        // Builds an android.resource data source for the raw id and counts the created players
        // whose data source equals it.
        DataSource tip = DataSource.toDataSource("android.resource://cc.eldano.rtv/" + raw);
        return (int) sounds.stream().filter(p -> tip.equals(shadowOf(p).getDataSource())).count();
    }

    @Test
    public void aPageDownloadsPlaysItsSegmentAndLaterOpensFromDisk() throws Exception {
        DownloadActivity download = readMode();
        read(BOOK + "_1");
        assertEquals("《小熊读书》", ((TextView) download.findViewById(R.id.down_book_name_tv)).getText().toString());
        assertNotNull(((ImageView) download.findViewById(R.id.down_book_cover_iv)).getDrawable());
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.down_book_progress)).getProgress());
        File book = new File(BookManager.getInstance().getBooksPath(BOOK), BOOK);
        // Both the audio and the image of the last page (_3, as BOOK has three pages) must exist
        // once the download is done.
        assertTrue(new File(book, "book.mp3").exists() && new File(book, "img/" + BOOK + "_3.jpg").exists());
        assertEquals(1, played(R.raw.tip_page_end));

        Stage.device.recognise(BOOK + "_2");
        host.waitMs(1300);
        // read cleared the list only before page 1, so page 2's end is appended to page 1's,
        // giving [1000, 2000].
        assertEquals(Arrays.asList(1000L, 2000L), segmentEnds);
        assertEquals(2, played(R.raw.tip_page_end));

        // The server forgets the book: the cached reply and the book on disk open it again.
        File served = new File(Stage.catalogue, "books/" + BOOK), gone = new File(Stage.catalogue, "gone");
        // Renaming the served folder makes the server lose the book; the finally puts it back so
        // the later steps can find it.
        assertTrue(served.renameTo(gone));
        try {
            host.key(KeyEvent.KEYCODE_BACK);
            read(BOOK + "_1");
            assertEquals(Arrays.asList(1000L), segmentEnds);
            // Only the encrypted archive is left: it is unpacked again.
            host.key(KeyEvent.KEYCODE_BACK);
            // Deletes the unpacked book folder but leaves the archive under getOriginPath, so
            // reading page 2 must unpack it again, which config.json reappearing shows.
            FileManager.getInstance().deleteDirectory(book);
            read(BOOK + "_2");
            assertTrue(new File(book, "config.json").exists());
            assertEquals(Arrays.asList(2000L), segmentEnds);
        } finally {
            gone.renameTo(served);
        }
        // A day later the server has version 2: the reply is asked for again and the book downloaded anew.
        BooksData cached = LitePal.where("bookIsbn = ?", BOOK).find(BooksData.class).get(0);
        // 25 * 3600 * 1000 = 90,000,000 ms, i.e. 25 hours, moves the cached reply's time back past
        // a day so it counts as stale.
        cached.setBookTime(cached.getBookTime() - 25 * 3600 * 1000L);
        cached.saveOrUpdate("bookIsbn = ?", BOOK);
        File config = new File(served, "config.json"), archive = new File(BookManager.getInstance().getOriginPath(BOOK), BOOK + ".mocn");
        // Rewrites the served config.json from version 1 to 2 by plain text replacement, which
        // matches only while the file holds exactly "version":"1".
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), "UTF-8").replace("\"version\":\"1\"", "\"version\":\"2\"").getBytes("UTF-8"));
        long before = archive.lastModified();
        host.key(KeyEvent.KEYCODE_BACK);
        read(BOOK + "_1");
        assertEquals("2", DbHelper.getInstance().books().load(BOOK).getVersion());
        // A newer modification time shows the archive was fetched again rather than reused.
        assertTrue(archive.lastModified() > before);
    }

    /** A page that no segment lists, such as the cover, opens the book; its pages then play. */
    @Test
    public void aPageWithoutASegmentOpensTheBook() {
        readMode();
        read(BOOK + "_0");
        // Page _0 is named by no segment; clearing here leaves only page 2's end, 2000, to check.
        segmentEnds.clear();
        Stage.device.recognise(BOOK + "_2");
        host.waitMs(1300);
        assertEquals(Arrays.asList(2000L), segmentEnds);
    }

    @Test
    public void aFailedDownloadShowsTheToastAndThePromptAgain() throws Exception {
        // Fetches CUT's full archive through OkHttp and serves only its first half under the same
        // name, so its download breaks part way.
        byte[] archive = new OkHttpClient().newCall(new Request.Builder().url("https://pgc.bookar.example/files/" + CUT + ".mocn")
                .build()).execute().body().bytes();
        Stage.write("books/" + CUT + ".mocn", Arrays.copyOf(archive, archive.length / 2));
        DownloadActivity download = readMode();
        String[] failing = {"9787000000000", CUT}; // not on the server; its archive cut short
        for (int n = 0; n < failing.length; n++) {
            Stage.device.recognise(failing[n] + "_1");
            host.waitMs(1500);
            // Toasts add up across the loop: one after the first failure, two after the second.
            assertEquals(n + 1, ShadowToast.shownToastCount());
            assertEquals("下载失败，请检查网络和存储空间", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, download.findViewById(R.id.cl_prompt).getVisibility());
            assertEquals(View.GONE, download.findViewById(R.id.cl_download).getVisibility());
        }
        // A failed download must leave neither a cached reply nor a book folder for CUT.
        assertTrue(LitePal.where("bookIsbn = ?", CUT).find(BooksData.class).isEmpty());
        assertFalse(new File(BookManager.getInstance().getBooksPath(CUT), CUT).exists());
        Stage.device.recognise(BOOK + "_1"); // the next book still loads
        assertTrue(Stage.await(host, ReadActivity.class, 5000) instanceof ReadActivity);
    }
}
