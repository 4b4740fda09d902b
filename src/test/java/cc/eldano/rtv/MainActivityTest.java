/*
 * Drives MainActivity through Host and Stage under Robolectric, asserting on background resources,
 * recorded prompt sounds, focus, the activities started and the frames Stage.device received. Each
 * test builds its Host with host(), which records every media source the app plays. connected()
 * goes through ConnectActivity and waits for the main screen. Stage is set up once for the class
 * and reset after each test.
 */
package cc.eldano.rtv;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cc.eldano.easyar.remotecamera.bean.SocketFrame;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.device.activity.ConnectActivity;
import cc.eldano.rtv.device.service.DeviceService;
import cc.eldano.rtv.look.ui.BookListActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main menu — four modes on the D-pad with their prompts, the reconnect button, the icons, Back twice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class MainActivityTest {
    /**
     * Filled by the media info provider set in host(); JUnit creates a new instance per test, so
     * the list starts empty each time.
     */
    final List<DataSource> played = new ArrayList<>();

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    /** The host, with the sounds that the app plays recorded; storage granted as the user did on the splash screen. */
    private Host host() {
        Host host = new Host();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            // Gives every sound a 200 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return host;
    }

    private MainActivity connected(Host host) {
        host.launch(ConnectActivity.class);
        // Waits, with a limit of 12000, for MainActivity to appear after ConnectActivity.
        return Stage.await(host, MainActivity.class, 12000);
    }

    private static int bg(View v) {
        // Compares backgrounds by the drawable resource they were created from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void prompt(int raw) {
        // Only the latest sound is checked, so the expected prompt must be the last one played.
        assertEquals(DataSource.toDataSource("android.resource://cc.eldano.rtv/" + raw), played.get(played.size() - 1));
    }

    @Test
    public void dpadMovesThroughTheModesAndOkOpensTheChosenOne() {
        Host host = host();
        MainActivity main = connected(host);
        // Allows time for the opening prompt before checking that the read mode starts
        // highlighted.
        host.waitMs(1200);
        assertEquals(R.drawable.main_reading, bg(main.ivListen));
        prompt(R.raw.tip_part_read);
        // Mode order from left to right is animal, read, look, yjsb; each move swaps the
        // highlighted drawable and plays that mode's prompt.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(R.drawable.main_animals, bg(main.ivAnimal));
        assertEquals(R.drawable.main_read, bg(main.ivListen));
        prompt(R.raw.tip_part_animal);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        prompt(R.raw.tip_part_read);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.drawable.main_looking, bg(main.ivLook));
        prompt(R.raw.tip_part_look);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.drawable.main_yjsb_d, bg(main.ivYjsb));
        prompt(R.raw.tip_part_yjsb);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on the highlighted mode must open the download screen.
        assertTrue(host.top() instanceof DownloadActivity);
        host.waitMs(300);
        SocketFrame mode = null;
        // Keeps the last frame of message type 5, which must carry the YJSB byte; if none arrived,
        // mode stays null and the test fails.
        for (SocketFrame f : Stage.device.received) if (f.messageType == 5) mode = f;
        assertArrayEquals(new byte[]{AppContants.YJSB}, mode.messageData);
    }

    @Test
    public void downGoesToReconnectWhichConnectsAgainAndTheIconsFollow() {
        Host host = host();
        MainActivity main = connected(host);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(main.ibReconnet.isFocused());
        // Moving focus down to reconnect drops the read highlight, and moving back up restores
        // focus and highlight.
        assertEquals(R.drawable.main_read, bg(main.ivListen));
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(main.ivListen.isFocused());
        assertEquals(R.drawable.main_reading, bg(main.ivListen));
        host.network(-1);
        host.settle();
        assertEquals(R.drawable.wifi_no, bg(main.ivWifi));
        host.network(android.net.ConnectivityManager.TYPE_WIFI);
        host.settle();
        assertEquals(R.drawable.wifi_yes, bg(main.ivWifi));
        DeviceService service = host.service(DeviceService.class);
        // Down then OK activates reconnect, which must finish this screen and open
        // ConnectActivity.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof ConnectActivity);
        assertTrue(main.isFinishing());
        assertNotSame(service, host.service(DeviceService.class)); // stopped, then started anew by ConnectActivity
        MainActivity again = Stage.await(host, MainActivity.class, 12000);
        assertNotSame(main, again);
        // Dropping the device link must show the disconnected icon on the new main screen within a
        // second.
        Stage.device.drop();
        host.waitMs(1000);
        assertEquals(R.drawable.device_no, bg(again.ivDevice));
    }

    @Test
    public void aClickOnLookOpensTheBookList() {
        Host host = host();
        // Launched directly, without connecting, so opening the book list must not depend on the
        // device.
        host.launch(MainActivity.class);
        host.click(R.id.main_look_iv);
        assertTrue(host.top() instanceof BookListActivity);
    }

    /** exit() ends the JVM (System.exit): a security manager turns that into an exception for the test to see. */
    @Test
    public void backTwiceWithinFourSecondsExits() {
        Host host = host();
        MainActivity main = host.launch(MainActivity.class);
        SecurityManager was = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so only exit is blocked while this
        // manager is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the assertion can check that 0 was passed.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.key(KeyEvent.KEYCODE_BACK);
            assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
            // Waiting 4100 ms passes the four-second window, so the next Back starts over with the
            // toast.
            host.waitMs(4100);
            // Clears the first toast so the next assertion proves that a second toast was shown.
            ShadowToast.reset();
            host.key(KeyEvent.KEYCODE_BACK); // more than 4 s later: the toast again
            assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
            try {
                host.key(KeyEvent.KEYCODE_BACK);
                fail("no exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // Restores the previous manager even when an assertion fails, so later tests run
            // without the exit block.
            System.setSecurityManager(was);
        }
        // The activity must also be finishing once exit has been attempted.
        assertTrue(main.isFinishing());
    }
}
