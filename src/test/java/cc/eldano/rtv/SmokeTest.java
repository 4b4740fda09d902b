package cc.eldano.rtv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cc.eldano.rtv.common.activity.SplashActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SmokeTest {
    @Test
    public void splashStarts() {
        Host host = new Host();
        SplashActivity a = host.launch(SplashActivity.class);
        System.out.println(host.screen());
        host.waitMs(500);
        System.out.println(host.screen());
        assertNotNull(a);
    }
}
