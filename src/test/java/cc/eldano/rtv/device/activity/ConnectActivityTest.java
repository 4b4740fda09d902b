package cc.eldano.rtv.device.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cc.eldano.easyar.TrackerListener;
import cc.eldano.easyar.WebArManager;
import cc.eldano.easyar.remotecamera.RemoteCamera;
import cc.eldano.easyar.remotecamera.StateListener;
import cc.eldano.easyar.remotecamera.UDPUtils;
import cc.eldano.easyar.remotecamera.bean.DeviceInfo;
import cc.eldano.easyar.remotecamera.bean.SocketFrame;
import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.common.activity.SplashActivity;
import cc.eldano.rtv.device.service.DeviceService;
import standin.DeviceStandIn;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Device search over UDP and connection over TCP, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class ConnectActivityTest {
    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    @Test
    public void theOnlyDeviceIsConnectedWithoutAskingAndMainOpens() {
        Host host = new Host();
        host.launch(SplashActivity.class);
        // Waits up to 25 s: with a single device found no choice is shown and the connection is
        // made on its own, ending on MainActivity.
        assertTrue(Stage.await(host, MainActivity.class, 25000) instanceof MainActivity);
        assertTrue(Stage.device.connected());
        assertEquals(StateListener.STATE_CONNECT_SUCCESS, WebArManager.getInstance().getState());
        assertNotNull(host.service(DeviceService.class));
    }

    @Test
    public void twoDevicesAreListedRefreshSearchesAgainAndThePickedOneIsConnected() throws Exception {
        DeviceStandIn second = DeviceStandIn.start("RTV-2", "127.0.0.2", "AA:BB:CC:DD:EE:02");
        try {
            Host host = new Host();
            ConnectActivity a = host.launch(ConnectActivity.class);
            host.waitMs(7000);
            // Each row reads the uid, a colon and the last two MAC bytes without their separator,
            // e.g. AA:BB:CC:DD:EE:02 gives RTV-2:EE02.
            assertEquals(Arrays.asList("RTV-1:EE01", "RTV-2:EE02"), names(a));
            host.click(R.id.bt_refresh);
            // Refresh hides the list at once; after another 7 s wait the new search has shown it
            // again with the same two rows.
            assertEquals(View.GONE, a.rvDevice.getVisibility());
            host.waitMs(7000);
            assertEquals(View.VISIBLE, a.rvDevice.getVisibility());
            assertEquals(Arrays.asList("RTV-1:EE01", "RTV-2:EE02"), names(a));
            // Row 1 is RTV-2, so only the second device may end up connected.
            a.rvDevice.getChildAt(1).performClick();
            assertTrue(Stage.await(host, MainActivity.class, 5000) instanceof MainActivity);
            assertTrue(second.connected());
            assertFalse(Stage.device.connected());
        } finally {
            second.stop();
        }
    }

    private static List<String> names(ConnectActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.rvDevice.getChildCount(); i++) names.add(((TextView) a.rvDevice.getChildAt(i)).getText().toString());
        return names;
    }

    @Test
    public void noDeviceShowsNotFoundWithItsSoundAndSearchAgainFindsOne() throws Exception {
        Host host = new Host();
        List<DataSource> sounds = new ArrayList<>();
        // Records every data source a MediaPlayer opens and gives each a 200 ms duration with no
        // preparation delay, so the last entry is the latest sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.add(ds);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        // With the device stopped the search during the 7 s wait finds nothing; the finally starts
        // a fresh RTV-1 even if launch throws, so Search again can find it.
        Stage.device.stop();
        ConnectActivity a;
        try {
            a = host.launch(ConnectActivity.class);
            host.waitMs(7000);
        } finally {
            Stage.device = DeviceStandIn.start("RTV-1", "127.0.0.1", "AA:BB:CC:DD:EE:01");
        }
        assertEquals(View.VISIBLE, a.btnResearch.getVisibility());
        assertEquals(DataSource.toDataSource("android.resource://cc.eldano.rtv/" + R.raw.tip_device_found_fail), sounds.get(sounds.size() - 1));
        host.click(R.id.btn_research);
        assertTrue(Stage.await(host, MainActivity.class, 15000) instanceof MainActivity);
        assertTrue(Stage.device.connected());
    }

    /** A search that gets no reply in any of its rounds ends with STATE_FOUND_FINISH, as a scan does. */
    @Test
    public void aConnectSearchWithNoReplyEnds() throws Exception {
        Host host = new Host();
        Stage.device.stop();
        try {
            // Calls connect on RemoteCamera directly rather than through a screen, then polls the
            // state for up to 70 s, since every search round must first run out.
            RemoteCamera.getInstance().connect();
            assertTrue(Stage.until(host, () -> WebArManager.getInstance().getState() == StateListener.STATE_FOUND_FINISH, 70000));
        } finally {
            Stage.device = DeviceStandIn.start("RTV-1", "127.0.0.1", "AA:BB:CC:DD:EE:01");
        }
    }

    /** Each UDP reply is read by its own length: a shorter one after a longer one comes back as sent. */
    @Test
    public void aShorterReplyAfterALongerOneIsReadAsSent() throws Exception {
        // The first reply is 17 bytes and the second 15, so a read that kept the first length
        // would show two extra bytes on the second.
        List<String> replies = Arrays.asList("RTV-10@127.0.0.10", "RTV-2@127.0.0.2");
        try (MulticastSocket app = new MulticastSocket(new InetSocketAddress("127.0.0.1", 0)); DatagramSocket device = new DatagramSocket()) {
            // Round 0 checks listenBrocast and round 1 listenMulticast on the same socket; both
            // replies are sent again before each round, and each call listens for 500 ms.
            for (int listen = 0; listen < 2; listen++) {
                // r.length() serves as the byte count because the replies are plain ASCII.
                for (String r : replies) device.send(new DatagramPacket(r.getBytes(), r.length(), app.getLocalSocketAddress()));
                assertEquals(replies, listen == 0 ? UDPUtils.listenBrocast(RuntimeEnvironment.getApplication(), app, 500)
                        : UDPUtils.listenMulticast(RuntimeEnvironment.getApplication(), app, 500));
            }
        }
    }

    /** Frames are cut at their end marker: two in one read are two, one split over two reads is one. */
    @Test
    public void framesSharingAReadOrSplitOverTwoArriveWhole() throws Exception {
        Host host = new Host();
        List<String> names = new CopyOnWriteArrayList<>();
        WebArManager.getInstance().registTrackerListener("test", new TrackerListener() {
            public void onTracked(String name) { names.add(name); }
            public void onFailed() { names.add(""); }
        });
        DeviceInfo info = new DeviceInfo();
        info.setUid("RTV-3");
        info.setIp("127.0.0.3");
        info.setdevicetype("0");
        try (ServerSocket device = new ServerSocket(DeviceInfo.socketport, 1, InetAddress.getByName("127.0.0.3"))) {
            WebArManager.getInstance().connectDevice(info);
            OutputStream out = device.accept().getOutputStream();
            byte[] one = frame("9787111111111_1"), two = frame("9787111111111_2"), three = frame("9787111111111_3");
            // one and two go out in a single write; three is then sent as its first 5 bytes and,
            // 300 ms later, the rest.
            byte[] both = Arrays.copyOf(one, one.length + two.length);
            System.arraycopy(two, 0, both, one.length, two.length);
            out.write(both);
            out.write(three, 0, 5);
            host.waitMs(300);
            out.write(three, 5, three.length - 5);
            // Waits up to 3 s for three names; the assert then checks their order and that no
            // empty name from onFailed came in.
            Stage.until(host, () -> names.size() >= 3, 3000);
            assertEquals(Arrays.asList("9787111111111_1", "9787111111111_2", "9787111111111_3"), names);
        }
    }

    private static byte[] frame(String target) {
        ByteBuffer b = SocketFrame.getSendFrame((byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 1, target.getBytes(StandardCharsets.UTF_8));
        // Only the bytes before the buffer's position belong to the frame, so the copy stops there
        // rather than at the array's end.
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Skipping stops the device service, so the main screen's unconnected start shows no disconnect dialog. */
    @Test
    public void skipOpensMainWithoutTheDeviceService() {
        Host host = new Host();
        host.launch(ConnectActivity.class);
        // bt_jump skips the search; after 500 ms MainActivity must be on top with no DeviceService
        // running.
        host.click(R.id.bt_jump);
        host.waitMs(500);
        assertTrue(host.top() instanceof MainActivity);
        assertNull(host.service(DeviceService.class));
    }

    /** Back finishes every screen and stops the service before System.exit(0), which a security manager turns down here. */
    @Test
    public void backExits() {
        Host host = new Host();
        host.launch(ConnectActivity.class);
        SecurityManager old = System.getSecurityManager();
        // Grants every permission so the test keeps running, but turns each exit into a
        // SecurityException carrying its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.key(KeyEvent.KEYCODE_BACK);
            fail("no exit");
        } catch (SecurityException e) {
            // The message shows exit was asked for with status 0; the finally restores the old
            // manager either way.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // settle lets the finishing screens and the service stop run, after which no activity is
        // left on top.
        host.settle();
        assertNull(host.top());
        assertNull(host.service(DeviceService.class));
    }
}
