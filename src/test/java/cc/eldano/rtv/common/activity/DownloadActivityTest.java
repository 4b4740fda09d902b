/*
 * Follows a video book on the download screen: recognising page 1 plays its 1000 ms movie in the
 * video panel. The panel stops when the movie ends and shows the replay button; the centre key and
 * a click on that button each replay it. Recognising page 2 of the same book then switches to its
 * 2000 ms movie. The catalogue is filled once for the class, and the app's static managers are
 * dropped after the test.
 */
package cc.eldano.rtv.common.activity;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.device.activity.ConnectActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A recognised page of a video book plays its movie in the video panel; the replay button replays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class DownloadActivityTest {
    static final String VIDEO = "2400000000001";

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
        Stage.book(VIDEO, "会动的书", 2);
        // Only page 2's movie is lengthened to 2000 ms, so the duration asserted after the second
        // recognition tells the two pages apart.
        Stage.write("books/" + VIDEO + "/movie/2.mp4", Stage.mp4(2000));
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    @Test
    public void aVideoPagePlaysInThePanelAndReplays() {
        Host host = new Host();
        host.launch(ConnectActivity.class);
        Stage.await(host, MainActivity.class, 15000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        DownloadActivity download = (DownloadActivity) host.top();
        Stage.device.recognise(VIDEO + "_1"); // downloaded, unpacked, then played
        // The wait ends as soon as playback starts, or after 5 s; the assertions that follow then
        // fail if it never started.
        Stage.until(host, () -> download.ijkVideoManager.isPlaying(), 5000);
        assertEquals(View.VISIBLE, download.clVudio.getVisibility());
        assertTrue(download.ijkVideoManager.isPlaying());
        assertEquals(1000, download.ijkVideoManager.getDuration());
        // 1100 ms is just past the 1000 ms movie, so playback has ended and the replay button
        // should be showing.
        host.waitMs(1100);
        assertFalse(download.ijkVideoManager.isPlaying());
        assertTrue(download.ivIjkResetPlay.isShown());

        // With the replay button shown, the centre key alone replays the movie and hides the
        // button again.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(download.ijkVideoManager.isPlaying());
        assertFalse(download.ivIjkResetPlay.isShown());
        // The movie runs out once more, so the click on ijk_reset_play starts it from a stopped
        // state.
        host.waitMs(1100);
        host.click(R.id.ijk_reset_play);
        assertTrue(download.ijkVideoManager.isPlaying());

        Stage.device.recognise(VIDEO + "_2"); // the same book's next page
        host.waitMs(300);
        assertTrue(download.ijkVideoManager.isPlaying());
        assertEquals(2000, download.ijkVideoManager.getDuration());
    }
}
