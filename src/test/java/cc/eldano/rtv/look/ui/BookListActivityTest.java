/*
 * Checks the book list screen reached from MainActivity. list opens it with right and OK. shows
 * waits until Host.screen's text contains the given text, then returns the whole screen text,
 * which names the activity and each visible book in brackets. Seven books are served, so page one
 * holds books 1 to 6 and page two only book 7.
 */
package cc.eldano.rtv.look.ui;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.device.BookManager;
import standin.BookServer;
import standin.Host;
import standin.RealSleepClock;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;

/** The e-book list: six books a page, left/right move the choice and turn the page at its ends; a failed request leaves it usable. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BookListActivityTest {
    private static final String PAGE1 = "BookListActivity: [书1] [书2] [书3] [书4] [书5] [书6]";
    private final Host host = new Host();

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
        // i from 1 to 7 gives 2100000000001 to 2100000000007, with titles that match their last
        // digit.
        for (int i = 1; i <= 7; i++) Stage.book("210000000000" + i, "书" + i, 1);
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    private void list() {
        host.launch(MainActivity.class);
        host.key(KEYCODE_DPAD_RIGHT);
        host.key(KEYCODE_DPAD_CENTER);
    }

    /** The screen once it shows the text (at most 10 s). */
    private String shows(String text) {
        Stage.until(host, () -> host.screen().contains(text), 10000);
        return host.screen();
    }

    @Test
    public void rightAndLeftTurnThePageAtItsEndsAndOkPicksTheChosenBook() {
        list();
        assertEquals(PAGE1, shows("[书1]"));
        // Six rights from book 1 go past book 6 and turn to page two, where book 7 is chosen.
        for (int i = 0; i < 6; i++) host.key(KEYCODE_DPAD_RIGHT);
        assertEquals("BookListActivity: [书7]", shows("[书7]"));
        host.key(KEYCODE_DPAD_RIGHT);
        host.waitMs(500);
        // A right on the last item of the last page changes nothing, even after 500 ms.
        assertEquals("BookListActivity: [书7]", host.screen());
        host.key(KEYCODE_DPAD_LEFT);
        // Left from book 7 turns back to page one; OK then opens book 6, so the choice lands on
        // the previous page's last book.
        assertEquals(PAGE1, shows("[书1]"));
        host.key(KEYCODE_DPAD_CENTER);
        Stage.await(host, LookActivity.class, 10000);
        assertEquals("2100000000006", BookManager.getInstance().getEbookIsbn());
    }

    @Test
    public void aFailedRequestShowsAToastAndOkAsksAgain() throws Exception {
        Stage.server.stop();
        list();
        host.waitMs(1000);
        assertEquals("获取绘本列表失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // A new server on the same catalogue replaces the stopped one, and OK must ask for the
        // list again.
        Stage.server = BookServer.start(Stage.catalogue);
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(PAGE1, shows("[书1]"));
    }
}
