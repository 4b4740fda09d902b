/*
 * Drives look mode end to end through Host. Each test starts from the main screen or a directly
 * launched activity, sends key codes, and advances time with waitMs. It then asserts on the page
 * index, the media state, the sounds played and the top activity. The catalogue is set up once for
 * the class and reset after each test.
 */
package cc.eldano.rtv.look.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.ConnectActivity;
import cc.eldano.rtv.look.view.PageWidget;
import standin.Host;
import standin.RealSleepClock;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Look mode — a book picked from the e-book list downloads, reads itself page by page and returns to the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class LookActivityTest {
    /**
     * JUnit makes a new instance per test, so this list starts empty each time and holds, in
     * creation order, only the MediaPlayers that the current test's app code created.
     */
    private final List<MediaPlayer> sounds = new ArrayList<>();
    private final Host host = new Host();

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
        // Stage.book sets up the look book that the tests walk through as pages 0 to 2; its third
        // image is checked on disk after the download.
        Stage.book("2100000000001", "小兔看书", 3);
    }

    @Before
    public void listen() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
    }

    @After
    public void down() throws Exception {
        // Undone after every test, while Stage.up runs only once for the whole class.
        Stage.reset();
    }

    /** Look mode on the main screen, OK on the first book of the list once it shows. */
    private void pick() {
        // With nothing on screen the main screen is launched, and Right then OK enter look mode
        // from it; a later pick made from the book list after Back skips straight to the wait.
        if (host.top() == null) host.launch(MainActivity.class);
        if (host.top() instanceof MainActivity) {
            host.key(KEYCODE_DPAD_RIGHT);
            host.key(KEYCODE_DPAD_CENTER);
        }
        // The list fills asynchronously, so OK is sent only once book_list_ll has a child, waiting
        // at most 10 s.
        Stage.until(host, () -> ((ViewGroup) host.top().findViewById(R.id.book_list_ll)).getChildCount() > 0, 10000);
        host.key(KEYCODE_DPAD_CENTER);
    }

    /** The picked book, downloaded and unpacked, open on its first page. */
    private LookActivity look() {
        pick();
        // The first pick downloads and unpacks the book before LookActivity reaches the top, hence
        // the 10 s limit.
        return Stage.await(host, LookActivity.class, 10000);
    }

    private static int page(LookActivity look) throws Exception {
        // PageWidget keeps its current page index in a private field, read here by reflection; the
        // first page is 0.
        Field f = PageWidget.class.getDeclaredField("page");
        f.setAccessible(true);
        return f.getInt(look.findViewById(R.id.look_pageWidget));
    }

    private boolean played(int... res) {
        // True when any collected player was given any of the listed raw resources, matched by the
        // source resource id that Robolectric records.
        for (MediaPlayer p : sounds) for (int r : res) if (shadowOf(p).getSourceResId() == r) return true;
        return false;
    }

    @Test
    public void aPickedBookReadsItselfPageByPageThenTheEndTipAndBackToTheList() throws Exception {
        LookActivity look = look();
        assertTrue(new File(BookManager.getInstance().getLookPath(), "books/2100000000001/img/2100000000001_3.jpg").exists());
        assertEquals(0, page(look));
        // getMediaMangerState is true while reading plays, so the book starts on its own.
        assertTrue(BookManager.getInstance().getMediaMangerState());
        // With no keys the pages turn by time: index 1 after 3000 ms, index 2 after 2000 ms more.
        host.waitMs(3000);
        assertEquals(1, page(look));
        host.waitMs(2000);
        assertEquals(2, page(look));
        // The end tip may be any of three prompts, so any one counts; none has played before the
        // last 1500 ms.
        int[] tips = {R.raw.tip_look_over_prompt1, R.raw.tip_look_over_prompt2, R.raw.tip_look_over_prompt3};
        assertFalse(played(tips));
        host.waitMs(1500);
        assertTrue(played(tips));
        // After the tip the activity stays for 9000 ms and is back on the book list within 1500 ms
        // more.
        host.waitMs(9000);
        assertSame(look, host.top());
        host.waitMs(1500);
        assertTrue(host.top() instanceof BookListActivity);
    }

    @Test
    public void keysTurnAtOnceOkPausesAndResumesLeftStopsTheReturnBackGoesToTheList() throws Exception {
        LookActivity look = look();
        // Left on the first page does nothing, while Right turns at once without waiting for the
        // timer.
        host.key(KEYCODE_DPAD_LEFT);
        assertEquals(0, page(look));
        host.key(KEYCODE_DPAD_RIGHT);
        assertEquals(1, page(look));
        // OK pauses: the media state goes false, the playing icon shows, and 2500 ms pass with no
        // turn.
        host.key(KEYCODE_DPAD_CENTER);
        assertFalse(BookManager.getInstance().getMediaMangerState());
        assertEquals(View.VISIBLE, look.findViewById(R.id.iv_playing).getVisibility());
        host.waitMs(2500);
        assertEquals(1, page(look));
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(BookManager.getInstance().getMediaMangerState());
        host.waitMs(2800);
        assertEquals(2, page(look));
        // Right on the last page stays put, yet the end tip still plays within 2000 ms.
        host.key(KEYCODE_DPAD_RIGHT);
        assertEquals(2, page(look));
        host.waitMs(2000);
        assertTrue(played(R.raw.tip_look_over_prompt1, R.raw.tip_look_over_prompt2, R.raw.tip_look_over_prompt3));
        host.key(KEYCODE_DPAD_LEFT);
        assertEquals(1, page(look));
        // Left turned back from the end, and 10500 ms later the activity is still on top, past the
        // window in which the first test returns.
        host.waitMs(10500);
        assertSame(look, host.top());
        host.key(KEYCODE_BACK);
        assertTrue(host.top() instanceof BookListActivity);
    }

    @Test
    public void aBookOnDiskOpensFromTheDownloadScreenAndReadsFromItsFirstPage() throws Exception {
        look();
        host.key(KEYCODE_BACK);
        // The book is now on disk, so picking it again lands on DownloadActivity without a fetch,
        // which is why its progress bar is gone.
        pick();
        DownloadActivity down = (DownloadActivity) host.top();
        assertEquals("《小兔看书》", ((TextView) down.findViewById(R.id.down_book_name_tv)).getText().toString());
        assertEquals(View.GONE, down.findViewById(R.id.down_book_progress).getVisibility());
        host.waitMs(1500);
        host.key(KEYCODE_DPAD_CENTER);
        LookActivity look = (LookActivity) host.top();
        assertEquals(0, page(look));
        assertTrue(BookManager.getInstance().getMediaMangerState());
        // Reading starts over at page 0 and turns within 2500 ms.
        host.waitMs(2500);
        assertEquals(1, page(look));
    }

    /** A book whose image folder is missing, then one whose file names differ in length, opens without crashing. */
    @Test
    public void aMissingImageFolderOrMixedNamesOpenTheBook() throws Exception {
        BookManager.getInstance().setEbookIsbn("2100000000009");
        // This isbn has no folder on disk; the direct launch must leave LookActivity on top
        // instead of finishing.
        assertSame(host.launch(LookActivity.class), host.top());
        host.key(KEYCODE_BACK);
        // Only the img folder is made, with three short names and one in isbn_page form, so the
        // name lengths differ.
        File img = new File(BookManager.getInstance().getLookPath(), "books/2100000000009/img");
        img.mkdirs();
        for (String n : new String[]{"a.jpg", "b.jpg", "c.jpg", "2100000000009_2.jpg"}) { // sorted in the folder's order
            Files.write(new File(img, n).toPath(), Stage.jpg());
        }
        BookManager.getInstance().setEbookIsbn("2100000000009");
        assertSame(host.launch(LookActivity.class), host.top());
    }

    @Test
    public void theExplanationCardPlaysItsTip() {
        host.launch(ConnectActivity.class);
        // Waiting for MainActivity after ConnectActivity gives the app its device connection,
        // without which recognise delivers nothing.
        Stage.await(host, MainActivity.class, 8000);
        look();
        // This target is the explanation card; its tip must start within 500 ms while the book is
        // open.
        Stage.device.recognise("2100000000000_1");
        host.waitMs(500);
        assertTrue(played(R.raw.tip_look_book_explain));
    }
}
