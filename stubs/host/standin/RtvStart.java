package standin;

import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import cc.eldano.rtv.common.activity.SplashActivity;

/**
 * The start: the app under Robolectric (its host) with the book server and device stand-ins running. Run through
 * surefire, which gives it the project's JVM settings:
 * mvn -B -q test -Dtest=RtvStart -Dactions=stubs/example/actions.txt -Dcatalogue=stubs/example/catalogue [-Ddevices=N]
 * Actions, one a line: wait <ms>, key <KEYCODE_… name>, click <view id name>, device <target> (the device that the
 * app is connected to recognises it), drop (that device drops the connection), network wifi|mobile|none, screen; after
 * each the top screen and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class RtvStart {
    static BookServer server;
    static final List<DeviceStandIn> devices = new ArrayList<>();

    /** Before the app is created, so that its first https client trusts the server's certificate. */
    @BeforeClass
    public static void stands() throws Exception {
        server = BookServer.start(new File(System.getProperty("catalogue", "stubs/example/catalogue")));
        for (int n = 1; n <= Integer.getInteger("devices", 1); n++) {
            devices.add(DeviceStandIn.start("RTV-" + n, "127.0.0." + n, "AA:BB:CC:DD:EE:0" + n));
        }
    }

    @Test
    public void start() throws Exception {
        String actions = System.getProperty("actions");
        if (actions == null) return;
        Host host = new Host();
        host.launch(SplashActivity.class);
        System.out.println("start -> " + host.screen());
        for (String line : Files.readAllLines(Paths.get(actions))) {
            String[] w = line.trim().split("\\s+", 2);
            if (w[0].equals("wait")) {
                host.waitMs(Long.parseLong(w[1]));
            } else if (w[0].equals("key")) {
                host.key(KeyEvent.keyCodeFromString(w[1]));
            } else if (w[0].equals("click")) {
                host.click(host.top().getResources().getIdentifier(w[1], "id", host.top().getPackageName()));
            } else if (w[0].equals("device")) {
                connected().recognise(w[1]);
                host.waitMs(100);
            } else if (w[0].equals("drop")) {
                connected().drop();
                host.waitMs(100);
            } else if (w[0].equals("network")) {
                host.network(w[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI
                        : w[1].equals("mobile") ? ConnectivityManager.TYPE_MOBILE : -1);
            } else if (!w[0].equals("screen")) {
                continue;
            }
            System.out.println(line.trim() + " -> " + host.screen());
        }
        for (DeviceStandIn d : devices) d.stop();
        server.stop();
    }

    /** The device stand-in that the app is connected to; the first while it is connected to none. */
    private static DeviceStandIn connected() {
        for (DeviceStandIn d : devices) {
            if (d.connected()) return d;
        }
        return devices.get(0);
    }
}
