package cc.eldano.rtv.audio;

import android.view.KeyEvent;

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
import static org.junit.Assert.assertTrue;

/** The download screen's tv_test opens MyAudioActivity, and recognised video pages play in it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class MyAudioActivityTest {
    static final String VIDEO = "2400000000001";

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
        Stage.book(VIDEO, "会动的书", 2);
        // Page 2's movie is rewritten to last 2000 ms, so the duration read in MyAudioActivity can
        // only come from page 2 and not from the 1000 ms movies that Stage.book writes.
        Stage.write("books/" + VIDEO + "/movie/2.mp4", Stage.mp4(2000));
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    @Test
    public void theTestScreenPlaysRecognisedVideoPages() {
        Host host = new Host();
        host.launch(ConnectActivity.class);
        Stage.await(host, MainActivity.class, 15000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Stage.device.recognise(VIDEO + "_1"); // the book is downloaded on the download screen
        host.waitMs(3000);

        host.click(R.id.tv_test);
        MyAudioActivity audio = (MyAudioActivity) host.top();
        Stage.device.recognise(VIDEO + "_2");
        host.waitMs(500);
        assertTrue(host.top() == audio && audio.ijkVideoManager.isPlaying());
        assertEquals(2000, audio.ijkVideoManager.getDuration());
        // Pausing and then resuming must restart playback, which is checked after one 100 ms step.
        audio.ijkVideoManager.pause();
        audio.ijkVideoManager.resume();
        host.waitMs(100);
        assertTrue(audio.ijkVideoManager.isPlaying());
    }
}
