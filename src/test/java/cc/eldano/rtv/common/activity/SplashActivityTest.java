package cc.eldano.rtv.common.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cc.eldano.rtv.R;
import cc.eldano.rtv.RTVApplication;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.device.activity.ConnectActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: start-up checks the two Unity resources against the server, then opens ConnectActivity. */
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
    public void fetchesTheUnityResourcesThenConnects() {
        Host host = new Host();
        SplashActivity splash = host.launch(SplashActivity.class);
        assertNotNull(((RTVApplication) RuntimeEnvironment.getApplication()).mFzTypeFace);
        assertEquals(View.VISIBLE, splash.imLogo.getVisibility());
        Stage.await(host, ConnectActivity.class, 8000);
        assertTrue(host.top() instanceof ConnectActivity);
        assertTrue(new File(RTVApplication.U3D_FILE_PATH, "2200000000001/res.json").exists());
        assertEquals("1", splash.getSharedPreferences("tv_sp", Context.MODE_PRIVATE).getString("2200000000000", null));
    }

    @Test
    public void aFailedFetchDeletesTheResourceAndTheDialogRetries() throws Exception {
        new File(Stage.catalogue, "u3d/2200000000001/version").delete();
        Host host = new Host();
        SplashActivity splash = host.launch(SplashActivity.class);
        for (int t = 0; t < 8000 && ShadowDialog.getLatestDialog() == null; t += 200) host.waitMs(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!new File(RTVApplication.U3D_FILE_PATH, "2200000000001").exists());
        Stage.u3d("2200000000001", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_reupdate).performClick();
        Stage.await(host, ConnectActivity.class, 8000);
        assertEquals("2", splash.getSharedPreferences("tv_sp", Context.MODE_PRIVATE).getString("2200000000001", null));
    }
}
