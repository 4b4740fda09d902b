/*
 * Checks what follows a lost device link. connected boots from SplashActivity to MainActivity with
 * Stage.device linked and records every activity created, and dialogs counts the
 * ConnectFailedDialogActivity instances among them, so a test can prove the dialog opens only
 * once. Stage.device.drop cuts the link and mute stops heartbeat answers. down unmutes before
 * Stage.reset so the next test starts with a device that answers.
 */
package cc.eldano.rtv.device.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.common.activity.SplashActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.ConnectActivity;
import cc.eldano.rtv.device.activity.ConnectFailedDialogActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A lost device connection shows ConnectFailedDialogActivity, whose button connects again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class DeviceServiceTest {
    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
    }

    @After
    public void down() throws Exception {
        Stage.device.mute(false);
        Stage.reset();
    }

    /**
     * Per test instance, filled by the lifecycle callbacks that connected registers on the
     * application.
     */
    private final List<Activity> created = new ArrayList<>();

    private Host connected() {
        Host host = new Host();
        // Creation is all that is recorded; a second dialog would be counted here even if it
        // replaced the first on top.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        host.launch(SplashActivity.class);
        assertTrue(Stage.await(host, MainActivity.class, 25000) instanceof MainActivity);
        return host;
    }

    private int dialogs() {
        int n = 0;
        for (Activity a : created) if (a instanceof ConnectFailedDialogActivity) n++;
        return n;
    }

    @Test
    public void aDroppedConnectionShowsTheDialogWhoseButtonCancelsTheDownloadAndConnectsAgain() {
        Host host = connected();
        Stage.device.drop();
        assertTrue(Stage.await(host, ConnectFailedDialogActivity.class, 3000) instanceof ConnectFailedDialogActivity);
        // The extra second gives a duplicate dialog time to appear before the count is checked.
        host.waitMs(1000);
        assertEquals(1, dialogs());
        // Marks a download as running so the click can be seen to clear it.
        BookManager.getInstance().setIsloading(true);
        host.click(R.id.btn_search);
        assertFalse(BookManager.getInstance().getIsloading());
        assertTrue(host.top() instanceof ConnectActivity);
        assertTrue(Stage.await(host, MainActivity.class, 15000) instanceof MainActivity);
        assertTrue(Stage.device.connected());
    }

    /** Answered heartbeats keep the connection; without answers SocketHelper closes it after some 6-7 s. */
    @Test
    public void unansweredHeartbeatsDisconnect() {
        Host host = connected();
        // Eight seconds with answers must keep MainActivity on top and see more than 5 heartbeats.
        host.waitMs(8000);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(Stage.device.heartbeats > 5);
        Stage.device.mute(true);
        long muted = System.currentTimeMillis();
        assertTrue(Stage.await(host, ConnectFailedDialogActivity.class, 9000) instanceof ConnectFailedDialogActivity);
        // More than 5 s between mute and dialog shows the link is not closed at the first missed
        // answer.
        assertTrue(System.currentTimeMillis() - muted > 5000);
        host.waitMs(1000);
        assertEquals(1, dialogs());
    }
}
