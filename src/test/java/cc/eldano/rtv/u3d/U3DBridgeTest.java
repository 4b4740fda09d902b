/*
 * Checks the ordered log of messages sent to Unity, each written as Object.Method(argument).
 * Before any callback is set, targets and keys go to AndroidManager.OnTrack and OnKey.
 */
package cc.eldano.rtv.u3d;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** setTrackCallback / setKeyCallback change, each on its own, where onTrack / onKey send to Unity. */
@RunWith(RobolectricTestRunner.class)
public class U3DBridgeTest {
    @Test
    public void callbacksChangeWhereTargetsAndKeysGo() {
        // UnityPlayer.sent is static, so it is cleared to hold just these five messages.
        UnityPlayer.sent.clear();
        U3DBridge.onTrack("2200000000002_1");
        U3DBridge.setTrackCallback("Book", "Show");
        U3DBridge.onTrack("2200000000002_2");
        U3DBridge.onKey(21);
        U3DBridge.setKeyCallback("Remote", "Press");
        U3DBridge.onKey(22);
        U3DBridge.onTrack("2200000000002_3");
        assertEquals(Arrays.asList("AndroidManager.OnTrack(2200000000002_1)", "Book.Show(2200000000002_2)",
                "AndroidManager.OnKey(21)", "Remote.Press(22)", "Book.Show(2200000000002_3)"), UnityPlayer.sent);
    }
}
