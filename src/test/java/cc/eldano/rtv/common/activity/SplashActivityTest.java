package cc.eldano.rtv.common.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cc.eldano.rtv.R;
import cc.eldano.rtv.RTVApplication;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.ConnectActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up checks the two Unity resources against the server, then opens ConnectActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SplashActivityTest {
    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    @Test
    public void fetchesTheUnityResourcesThenConnects() throws Exception {
        // Rewriting resource 2200000000001 at version 1 restores the version file that the failure
        // test deletes, so the tests pass in either order.
        Stage.u3d("2200000000001", "1");
        Host host = new Host();
        SplashActivity splash = host.launch(SplashActivity.class);
        assertNotNull(((RTVApplication) RuntimeEnvironment.getApplication()).mFzTypeFace);
        assertEquals(View.VISIBLE, splash.imLogo.getVisibility());
        Stage.await(host, ConnectActivity.class, 8000);
        assertTrue(host.top() instanceof ConnectActivity);
        // A res.json under U3D_FILE_PATH shows that the resource was fetched into the app's
        // folder; the other resource's version is read back from tv_sp.
        assertTrue(new File(RTVApplication.U3D_FILE_PATH, "2200000000001/res.json").exists());
        assertEquals("1", splash.getSharedPreferences("tv_sp", Context.MODE_PRIVATE).getString("2200000000000", null));
    }

    @Test
    public void aFailedFetchDeletesTheResourceAndTheDialogRetries() throws Exception {
        // Without its version file on the server, the fetch of 2200000000001 fails: the dialog
        // must appear and the resource's folder must be gone.
        new File(Stage.catalogue, "u3d/2200000000001/version").delete();
        Host host = new Host();
        SplashActivity splash = host.launch(SplashActivity.class);
        assertTrue(Stage.until(host, () -> ShadowDialog.getLatestDialog() != null, 8000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!new File(RTVApplication.U3D_FILE_PATH, "2200000000001").exists());
        host.key(KeyEvent.KEYCODE_BACK); // only the button closes it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The resource comes back at version 2, so a stored "2" proves that the retry fetched it
        // anew.
        Stage.u3d("2200000000001", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_reupdate).performClick();
        Stage.await(host, ConnectActivity.class, 8000);
        assertEquals("2", splash.getSharedPreferences("tv_sp", Context.MODE_PRIVATE).getString("2200000000001", null));
    }

    /**
     * First launch as on a device, with both resources current: the fade ends while the system asks for the storage
     * permissions; the grant runs the checks and the resume after the system's screen runs them again.
     */
    @Test
    public void aGrantAfterTheFadeStartsConnectActivityOnce() throws Exception {
        new Host();
        Application app = RuntimeEnvironment.getApplication();
        // Both resources are made current on both sides (server version 1, the same version in
        // tv_sp, and a res.json in the app's u3d folder), so start-up has nothing to fetch.
        for (String id : new String[]{"2200000000000", "2200000000001"}) {
            Stage.u3d(id, "1");
            app.getSharedPreferences("tv_sp", Context.MODE_PRIVATE).edit().putString(id, "1").commit();
            new File(BookManager.getInstance().getU3dPath(), id).mkdirs();
            new File(BookManager.getInstance().getU3dPath(), id + "/res.json").createNewFile();
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity.PermissionsRequest r = shadowOf(splash.get()).getLastRequestedPermission();
        // 2.5 s lets the fade finish while the permission request is still unanswered.
        idle(2500);
        // Pause and resume stand for the system's permission screen covering the splash and then
        // leaving it.
        splash.pause();
        shadowOf(app).grantPermissions(r.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        splash.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        splash.resume();
        idle(5000);
        int connects = 0;
        // Drains every intent the shadow application recorded and counts those naming
        // ConnectActivity; a start from each of the two check runs would make the count 2.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ConnectActivity.class.getName())) connects++;
        }
        assertEquals(1, connects);
    }

    @Test
    public void aRefusedPermissionIsTold() {
        new Host();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[r.requestedPermissions.length];
        // A new array would mean granted, so every entry is set to PERMISSION_DENIED.
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, denied);
        assertNotNull(ShadowToast.getLatestToast());
    }

    /** Moves the clock in steps of real time, as Host.waitMs does, leaving the started screens unopened. */
    private static void idle(long ms) throws InterruptedException {
        // Each 20 ms step sleeps for real, so the app's own threads keep pace, and idleFor then
        // runs the main-looper tasks due within that same 20 ms; 5000 ms is 250 steps.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
