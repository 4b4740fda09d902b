/*
 * Goes from the splash screen into u3d mode, fails once on a target that has no resource, then
 * opens Unity for one that has. It checks that later targets and keys reach Unity in order, and
 * that an up-to-date resource on disk opens Unity without a new fetch.
 */
package cc.eldano.rtv.u3d;

import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.common.activity.SplashActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** In u3d mode a recognised target fetches its Unity resource and opens UnityPlayerActivity; targets and keys reach Unity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class UnityPlayerActivityTest {
    /**
     * RES gets a Unity resource through Stage.u3d; MISSING gets only a config.
     */
    static final String RES = "2200000000002", MISSING = "2200000000003";

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
        Stage.u3d(RES, "1");
        for (String isbn : new String[]{RES, MISSING}) { // MISSING: the server knows it but has no resource zip
            Stage.write("books/" + isbn + "/config.json", ("{\"baseInfo\":{\"isbn\":\"" + isbn
                    + "\",\"bookName\":\"恐龙\",\"faceImg\":\"covers/" + isbn + ".jpg\",\"version\":\"1\"}}").getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    @Test
    public void targetsAndKeysReachUnity() {
        UnityPlayer.sent.clear();
        Host host = new Host();
        host.launch(SplashActivity.class);
        // Starting from the splash screen allows up to 30 s to reach MainActivity.
        Stage.await(host, MainActivity.class, 30000);
        // Three Rights then OK enter the mode entry this test relies on.
        for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // a failed fetch leaves the download screen ready for the next target
        Stage.device.recognise(MISSING + "_1");
        String failed = "下载失败，请检查网络和存储空间";
        // The toast is waited for up to 5 s, since the failed fetch reports asynchronously.
        Stage.until(host, () -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof DownloadActivity);

        DownloadActivity down = (DownloadActivity) host.top();
        Stage.device.recognise(RES + "_1");
        Stage.await(host, UnityPlayerActivity.class, 8000);
        // The download screen kept from before shows the finished fetch at 100.
        assertEquals(100, ((ProgressBar) down.findViewById(R.id.down_book_progress)).getProgress());
        Stage.device.recognise(RES + "_2");
        // Both track messages must reach Unity before the keys, so the logged order is fixed.
        Stage.until(host, () -> UnityPlayer.sent.size() >= 2, 3000);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Keys arrive as raw key codes: Left is 21 and OK is 23.
        assertEquals(Arrays.asList("AndroidManager.OnTrack(" + RES + "_1)", "AndroidManager.OnTrack(" + RES + "_2)",
                "AndroidManager.OnKey(21)", "AndroidManager.OnKey(23)"), UnityPlayer.sent);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof DownloadActivity);

        // the resource is current on disk: Unity opens without fetching it again
        assertTrue(new File(Stage.catalogue, "u3d/" + RES).renameTo(new File(Stage.catalogue, "gone")));
        Stage.device.recognise(RES + "_3");
        Stage.await(host, UnityPlayerActivity.class, 3000);
        // Index 4, because the four earlier messages are still in sent.
        assertEquals("AndroidManager.OnTrack(" + RES + "_3)", UnityPlayer.sent.get(4));
    }
}
